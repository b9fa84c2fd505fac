/*
 * Turns one parsed assignment into an animation action. The constructor gets a predicate builder
 * bound to the variable table and the integer range. build dispatches on the assignment's tag to
 * the matching method, which translates the right-hand side through that builder. Builder errors
 * are recorded in the shared result against origin, and the built action is kept for getResult. A
 * tag outside the three handled kinds leaves the result unset.
 */
package org.dranolix.core.internal.builder;

import com.talvavio.predicateB.builder.IPredicateBuilder;
import com.talvavio.predicateB.builder.LocalIdentTable;
import com.talvavio.predicateB.builder.PredicateBuilderError;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.dranolix.core.animation.AnimationBuilder;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.element.action.AnimationBecomesEqualTo;
import org.dranolix.core.internal.element.action.AnimationBecomesMenberOf;
import org.dranolix.core.internal.element.action.AnimationBecomesSuchThat;
import org.dranolix.core.internal.element.action.IAnimationAction;
import org.dranolix.core.result.commun.BuilderResult;
import org.dranolix.core.result.commun.IBuilderResultVisitor;
import org.gallavan.core.ast.Assignment;
import org.gallavan.core.ast.BecomesEqualTo;
import org.gallavan.core.ast.BecomesMemberOf;
import org.gallavan.core.ast.BecomesSuchThat;
import org.gallavan.core.ast.BoundIdentDecl;
import org.gallavan.core.ast.BoundIdentifier;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.Identifier;
import org.gallavan.core.ast.Predicate;

public class AssignmentBuilder<V extends IBuilderResultVisitor, E extends Exception> {
	private final Assignment act;
	private IAnimationAction result;
	/**
	 * Origin handed to each created action, unlike origin, which is only used when reporting
	 * builder errors.
	 */
	private final IOrigin action;
	private final IVarTable identTable;
	private final IOrigin origin;
	/**
	 * Shared result that collects builder errors; this class only adds to it.
	 */
	private final BuilderResult<E, V> res;
	private final IPredicateBuilder builder;

	public AssignmentBuilder(final IOrigin action, final Assignment act, final IVarTable identTable,
			final BuilderResult<E, V> res, final IOrigin origin, final int minInt, final int maxInt) {
		this.act = act;
		this.action = action;
		this.identTable = identTable;
		this.res = res;
		this.origin = origin;
		// One predicate builder per assignment, reused for every expression it translates; its
		// errors and result are read right after each createExpression call.
		this.builder = AnimationBuilder.getPredicateBuilder(identTable, minInt, maxInt);
	}

	public void build() {
		switch (act.getTag()) {
		case Formula.BECOMES_EQUAL_TO:
			buildBECOMES_EQUAL_TO((BecomesEqualTo) act);
			break;
		case Formula.BECOMES_MEMBER_OF:
			buildBECOMES_MEMBER_OF((BecomesMemberOf) act);
			break;
		case Formula.BECOMES_SUCH_THAT:
			buildBECOMES_SUCH_THAT((BecomesSuchThat) act);
			break;
		default:
			break;
		}
	}

	public boolean buildBECOMES_EQUAL_TO(final BecomesEqualTo assign) {
		final AnimationBecomesEqualTo becomesEqualTo = new AnimationBecomesEqualTo(action);
		// The result is set before the loop, so a multiple assignment still yields an action when
		// some expressions fail. Those targets are just left out, and the method still returns
		// true.
		result = becomesEqualTo;
		final Expression[] exprs = assign.getExpressions();
		final FreeIdentifier[] idents = assign.getAssignedIdentifiers();
		// Targets and expressions are paired by index, so x, y := a, b binds x' to a and y' to b;
		// each target is stored under its name with a prime appended.
		for (int i = 0; i < idents.length; i++) {
			builder.createExpression(exprs[i], identTable);
			final Vector<PredicateBuilderError> errors = builder.getErrors();
			if (errors.size() == 0) {
				becomesEqualTo.add(idents[i].getName() + "'", idents[i], builder.getExpressionResult());
			} else {
				res.addPredicateBuilderError(errors, origin);
			}
		}
		return true;
	}

	public boolean buildBECOMES_MEMBER_OF(final BecomesMemberOf assign) {
		final Expression set = assign.getSet();
		builder.createExpression(set, identTable);
		final Vector<PredicateBuilderError> errors = builder.getErrors();
		// Any error stops here, so this call sets no result and returns false.
		if (errors.size() != 0) {
			res.addPredicateBuilderError(errors, origin);
			return false;
		}
		final FreeIdentifier[] idents = assign.getAssignedIdentifiers();
		// One target is expected, but the loop primes every name it gets, turning x into x'.
		assert idents.length == 1;
		final ArrayList<String> names = new ArrayList<>();
		for (final FreeIdentifier ident : idents) {
			names.add(ident.getName() + "'");
		}
		result = new AnimationBecomesMenberOf(action, names.toArray(new String[names.size()]), builder.getExpressionResult());
		return true;

	}

	public boolean buildBECOMES_SUCH_THAT(final BecomesSuchThat assign) {
		final LocalIdentTable locTable = new LocalIdentTable();
		// Each primed identifier declared by the assignment becomes a local variable in locTable,
		// which is passed on to the iterators and the action.
		for (final BoundIdentDecl decl : assign.getPrimedIdents()) {
			locTable.createLocalVariable(decl.getName(), null);
		}
		final Predicate pred = assign.getCondition();

		// The condition's bound identifiers are the ones the orderer must produce values for; the
		// HashSet drops repeats.
		final Set<Identifier> iteratedIdent = new HashSet<>();
		for (final BoundIdentifier ident : pred.getBoundIdentifiers()) {
			iteratedIdent.add(ident);
		}
		final PredicateOrderer po = new PredicateOrderer(pred, iteratedIdent);
		po.build();
		final SimpleIteratorfactory fact = new SimpleIteratorfactory();
		// When ordering fails no action is built and result is not set, yet true is still
		// returned, so callers must check getResult rather than the return value.
		if (po.isSuccess()) {
			final FreeIdentifier[] idents = assign.getAssignedIdentifiers();
			final ArrayList<IAffectationIteratorProvider<?>> buildIterator = po.buildIterator(builder, identTable,
					locTable, fact, res, origin);
			// Unlike the other two kinds, target names here are passed without a prime, through
			// computeNameArray.
			result = new AnimationBecomesSuchThat(action, po.computeIteratorProvider(buildIterator, fact, false),
					computeNameArray(idents), locTable.getBoundVariables());
		}
		return true;
	}

	private String[] computeNameArray(final FreeIdentifier[] idents) {
		final ArrayList<String> names = new ArrayList<>(idents.length);
		for (final FreeIdentifier id : idents) {
			names.add(id.getName());
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Null until a build method has set an action, including after an unhandled tag.
	 */
	public IAnimationAction getResult() {
		return result;
	}
}
