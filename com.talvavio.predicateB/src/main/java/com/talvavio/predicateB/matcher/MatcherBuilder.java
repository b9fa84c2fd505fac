/*
 * Turns an expression tree into a tree of matcher objects by walking it with visitor callbacks and
 * a stack of partial results. Mapping pairs are split: each operand leaves one matcher on the
 * stack, and exitMAPSTO combines the top two into a MappletMatcher. A bound identifier becomes a
 * FreeMatcher when its variable's name is in the caller's free-name list, and a SimpleMatcher
 * otherwise. Every other node kind handled here is handed whole to a PredicatBuilder, and the
 * builder's result is wrapped in a SimpleMatcher. createMatcher sets the table, builder and name
 * list before the walk and pops the finished matcher after it, so the callbacks depend on it
 * having run first.
 */
package com.talvavio.predicateB.matcher;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.builder.LocalIdentTable;
import com.talvavio.predicateB.builder.PredicatBuilder;
import com.talvavio.predicateB.expression.basic.IVariable;

import java.util.Stack;
import java.util.Vector;

import org.gallavan.core.ast.AssociativeExpression;
import org.gallavan.core.ast.AssociativePredicate;
import org.gallavan.core.ast.AtomicExpression;
import org.gallavan.core.ast.BinaryExpression;
import org.gallavan.core.ast.BinaryPredicate;
import org.gallavan.core.ast.BoolExpression;
import org.gallavan.core.ast.BoundIdentDecl;
import org.gallavan.core.ast.BoundIdentifier;
import org.gallavan.core.ast.DefaultVisitor;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.IntegerLiteral;
import org.gallavan.core.ast.LiteralPredicate;
import org.gallavan.core.ast.QuantifiedExpression;
import org.gallavan.core.ast.QuantifiedPredicate;
import org.gallavan.core.ast.RelationalPredicate;
import org.gallavan.core.ast.SetExtension;
import org.gallavan.core.ast.SimplePredicate;
import org.gallavan.core.ast.UnaryExpression;
import org.gallavan.core.ast.UnaryPredicate;

/**
 * Only the callbacks written below touch the stack, since it is private here; a node kind with no
 * callback in this class adds no matcher of its own.
 */
public class MatcherBuilder extends DefaultVisitor {

	/**
	 * Replaced on every createMatcher call, built over the caller's ident table and local table.
	 * Its result is read right after each accept, before any other node is passed to it.
	 */
	private PredicatBuilder builder = null;
	/**
	 * Holds finished sub-matchers in post-order: a child's matcher is pushed before its parent's.
	 * It is final and is never cleared, so entries left by a walk that returned false stay for the
	 * next call.
	 */
	private final Stack<IMatcher<?>> matcherStack = new Stack<IMatcher<?>>();
	/**
	 * Resolves the index stored in a BoundIdentifier to an IVariable. It is also the builder's
	 * local table, so both sides see the same bindings.
	 */
	private LocalIdentTable locTable = null;
	/**
	 * Names whose bound variables are to become FreeMatchers. Lookups use Vector.contains, which
	 * compares by equals, so names match by value, and duplicates do no harm.
	 */
	private Vector<String> freeIdents;

	/**
	 * Entry point, and it must run before any callback, because the callbacks use builder,
	 * locTable and freeIdents. A null freeIdents array fails in the copy loop before the walk
	 * starts. Returns null when the walk reports false.
	 */
	public IMatcher<?> createMatcher(Expression expr, IIdentTable<?> table,
			LocalIdentTable locTable, String[] freeIdents) {
		this.locTable = locTable;
		builder = new PredicatBuilder(table, locTable);
		this.freeIdents = new Vector<String>();
		// The array is copied into a new Vector, so later changes to the caller's array do not
		// affect this walk.
		for(int i = 0 ; i < freeIdents.length ; ++i)
			this.freeIdents.add(freeIdents[i]);
		
		IMatcher<?> matcher = null;
		// A true result from the walk means the root's matcher is on top of the stack; it is the
		// last one pushed, after all the ones it was built from.
		if (expr.accept(this)) {
			// Assertions are off unless the JVM enables them; without them, an empty stack here
			// makes pop throw EmptyStackException.
			assert matcherStack.size() >= 1 : matcherStack.size();
			matcher = matcherStack.pop();
		}
		// Stays null when accept returned false. In that case any matchers pushed for sub-nodes
		// are not popped.
		return matcher;

	}

	/**
	 * Runs after both operands of a pair have been visited. For a ↦ 5, with a bound and listed as
	 * free, the stack holds FreeMatcher(a) and then SimpleMatcher(5). This pops 5 as right and a
	 * as left and pushes MappletMatcher(a, 5). For (a ↦ b) ↦ c, the inner pair is already one
	 * MappletMatcher when the outer one exits.
	 */
	public boolean exitMAPSTO(BinaryExpression expr) {
		// Both operands were pushed in order: left first, then right
		assert !matcherStack.isEmpty();
		// The right operand was pushed last, so it comes off first; swapping these two pops would
		// swap the sides of the pair.
		final IMatcher right = matcherStack.pop();
		assert !matcherStack.isEmpty();
		final IMatcher left = matcherStack.pop();
		// Net effect on the stack is two popped and one pushed, so each pair leaves exactly one
		// entry for its parent.
		matcherStack.push(new MappletMatcher(left, right));
		return true;
	}
	
	/**
	 * The only callback that skips the builder. It builds a matcher straight from the variable,
	 * and it always returns true.
	 */
	public boolean visitBOUND_IDENT(BoundIdentifier ident){
		// The table is indexed by the number the node carries. A variable missing from the table
		// would surface as a failure in getName on the next line.
		IVariable var = locTable.getVariable(ident.getBoundIndex());
		// The choice depends on the variable's name, not on its index. For freeIdents {"x"}, a
		// bound x gets a FreeMatcher and a bound y gets a SimpleMatcher.
		if(freeIdents.contains(var.getName()))
			matcherStack.push(new FreeMatcher(var));
		else
			matcherStack.push(new SimpleMatcher(var));
		return true;
	}
	
	/**
	 * Free identifiers never become FreeMatchers, since only bound ones are checked against the
	 * list. When the builder rejects the node, nothing is pushed and the builder's false is
	 * returned to the walk.
	 */
	public boolean visitFREE_IDENT(FreeIdentifier ident){
		boolean in = ident.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}
	
	/**
	 * A declaration is translated by the builder like any other leaf. Its matcher is pushed onto
	 * the same stack as expression matchers.
	 */
	public boolean visitBOUND_IDENT_DECL(BoundIdentDecl ident){
		boolean in = ident.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}

	/**
	 * Literal values come from the builder, so this class never reads the literal's value itself.
	 */
	public boolean visitINTLIT(IntegerLiteral literal){
		boolean in = literal.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}

	/**
	 * The builder translates the whole set extension, members included, into one SimpleMatcher. So
	 * a mapping pair inside the braces is not split into a MappletMatcher.
	 */
	public boolean enterSETEXT(SetExtension set){
		boolean in =  set.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		// Unlike the visit callbacks for leaves, this returns false whatever the builder reported.
		// Whether a matcher was pushed depends only on the builder's flag.
		return false;
	}
	
	/**
	 * Every relational predicate from here through NOTSUBSETEQ follows the same pattern. The
	 * builder translates the full predicate, both sides included, and one SimpleMatcher stands for
	 * it.
	 */
	@Override
	public boolean enterEQUAL(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterNOTEQUAL(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterLT(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterLE(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterGT(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterGE(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterIN(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterNOTIN(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterSUBSET(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterNOTSUBSET(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterSUBSETEQ(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterNOTSUBSETEQ(RelationalPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * The binary expression callbacks, from relation sets through RELIMAGE, share one rule: the
	 * whole node goes to the builder. Only MAPSTO among binary expressions is assembled from its
	 * operands' matchers.
	 */
	@Override
	public boolean enterREL(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterTREL(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterSREL(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterSTREL(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterPFUN(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterTFUN(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterPINJ(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterTINJ(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterPSUR(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterTSUR(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterTBIJ(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterSETMINUS(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterCPROD(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterDPROD(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterPPROD(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterDOMRES(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterDOMSUB(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterRANRES(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterRANSUB(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterUPTO(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterMINUS(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterDIV(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterMOD(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterEXPN(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * Function application is treated as an opaque value: the function and its argument both end
	 * up inside one SimpleMatcher.
	 */
	@Override
	public boolean enterFUNIMAGE(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterRELIMAGE(BinaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * Implication and equivalence are built whole by the builder, so their subpredicates add no
	 * entries to the stack.
	 */
	@Override
	public boolean enterLIMP(BinaryPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterLEQV(BinaryPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * Associative expressions are given to the builder with all their children at once, however
	 * many children there are. Each one yields a single SimpleMatcher.
	 */
	public boolean enterBUNION(AssociativeExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	public boolean enterBINTER(AssociativeExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterBCOMP(AssociativeExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	public boolean enterFCOMP(AssociativeExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	public boolean enterOVR(AssociativeExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterPLUS(AssociativeExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	public boolean enterMUL(AssociativeExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * Conjunctions and disjunctions go the same way as the other predicates: one matcher for the
	 * whole connective, pushed only when the builder succeeds.
	 */
	public boolean enterLAND(AssociativePredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}

	public boolean enterLOR(AssociativePredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * Atomic constants are leaves, so, like the identifier and literal callbacks, these return the
	 * builder's flag instead of false.
	 */
	public boolean visitINTEGER(AtomicExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}

	public boolean visitNATURAL(AtomicExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}

	public boolean visitNATURAL1(AtomicExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}
	public boolean visitBOOL(AtomicExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}
	public boolean visitTRUE(AtomicExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}
	public boolean visitFALSE(AtomicExpression expr){
		boolean in = expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}
	public boolean visitEMPTYSET(AtomicExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}
	public boolean visitKPRED(AtomicExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}
	public boolean visitKSUCC(AtomicExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}
	
	/**
	 * bool(P) is translated with its predicate inside and then wrapped as a single matcher.
	 */
	@Override
	public boolean enterKBOOL(BoolExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * Literal predicates are leaves, so this returns the builder's flag.
	 */
	public boolean visitBTRUE(LiteralPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}
	public boolean visitBFALSE(LiteralPredicate pred){
		boolean in = pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return in;
	}
	
	/**
	 * The set inside the finiteness predicate is translated by the builder as part of this one
	 * matcher.
	 */
	@Override
	public boolean enterKFINITE(SimplePredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * Negation is not taken apart here. The negated predicate is part of what the builder
	 * translates.
	 */
	@Override
	public boolean enterNOT(UnaryPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * The unary expression callbacks through UNMINUS all pass the node and its operand to the
	 * builder together. A pair inside, such as the argument of a projection, stays within that
	 * SimpleMatcher.
	 */
	@Override
	public boolean enterKCARD(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterPOW(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterPOW1(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	public boolean enterKUNION(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	public boolean enterKINTER(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterKDOM(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterKRAN(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterKPRJ1(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterKPRJ2(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterKID(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterKMIN(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterKMAX(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterCONVERSE(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterUNMINUS(UnaryExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * Quantified expressions, bound declarations included, go to the builder together with the
	 * shared local table. The declarations therefore do not reach visitBOUND_IDENT_DECL through
	 * this walk.
	 */
	public boolean enterQUNION(QuantifiedExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	@Override
	public boolean enterQINTER(QuantifiedExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}

	public boolean enterCSET(QuantifiedExpression expr){
		boolean in =  expr.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * Quantified predicates are handled like quantified expressions. Any bound identifiers in the
	 * body are resolved by the builder, so the free-name list is never checked for them.
	 */
	public boolean enterFORALL(QuantifiedPredicate pred){
		boolean in = pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}
	
	/**
	 * As in every enter callback here, a builder failure leaves the stack unchanged, and false is
	 * returned either way.
	 */
	public boolean enterEXISTS(QuantifiedPredicate pred){
		boolean in =  pred.accept(builder);
		if(in)
			matcherStack.push(new SimpleMatcher(builder.getExpressionResult()));
		return false;
	}	

}
