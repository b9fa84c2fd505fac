/*
 * Stand-in for the platform's formula library, written from its callers:
 * a free or bound identifier occurrence.
 */
package org.gallavan.core.ast;

public abstract class Identifier extends Expression {

	private static final Formula<?>[] NONE = {};

	Identifier(int tag, SourceLocation location, Type type) {
		super(tag, location);
		setType(type);
	}

	@Override
	Formula<?>[] kids() {
		return NONE;
	}

	@Override
	Expression withKids(Formula<?>[] kids) {
		return this;
	}

	@Override
	void walk(Walker walker, int depth) {
		walker.visit(this, depth);
	}

	@Override
	Formula<?> mapIdents(IdentMap map, int depth) {
		return map.map(this, depth);
	}
}
