/*
 * Specializes the generic predicate builder so that the INTEGER, NATURAL and NATURAL1 atoms are
 * replaced by set expressions bounded by the minint and maxint given at construction. Each bounded
 * set is pushed onto the inherited expression stack when the visitor reaches that atom.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.builder.IPredicateBuilder;
import com.talvavio.predicateB.builder.PredicatBuilder;

import org.dranolix.core.internal.builder.INTEGER;
import org.dranolix.core.internal.builder.NATURAL;
import org.gallavan.core.ast.AtomicExpression;

public class DranoLixPredicatBuilder extends PredicatBuilder implements IPredicateBuilder {
	
	private final int minint;
	private final int maxint;
	
	public DranoLixPredicatBuilder(IIdentTable<?> table, int minint, int maxInt) {
		super(table);
		this.minint = minint;
		this.maxint = maxInt;
	}
	

	@Override
	public boolean visitINTEGER(AtomicExpression expr) {
		expressionStack.push(new INTEGER(minint, maxint));
		return true;
	}

	@Override
	public boolean visitNATURAL(AtomicExpression expr) {
		expressionStack.push(new NATURAL(minint, maxint, false));
		return true;
	}
	
	@Override
	public boolean visitNATURAL1(AtomicExpression expr) {
		// Builds the same bounded set as visitNATURAL, but with the flag set to true instead of
		// false; NATURAL gives that flag its meaning.
		expressionStack.push(new NATURAL(minint, maxint, true));
		return true;
	}

}
