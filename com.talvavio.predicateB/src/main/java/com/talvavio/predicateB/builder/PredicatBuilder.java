/*
 * Turns a formula tree of predicates and expressions into evaluable predicate and expression
 * objects, building them bottom-up as a DefaultVisitor walks the tree. Leaves push onto
 * expressionStack, and each exit callback pops its operands (right first, then left) and pushes
 * the combined node; predicates go through predicateStack in the same way. Variadic operators push
 * a mark on entry, and popAllExpression or popAllPredicate collects everything above it on exit.
 * Quantified forms return false on entry and are built entirely in their exit callback: a fresh
 * LocalIdentTable is pushed, splitPredicate separates iterator atoms from body atoms, and
 * createAffectationIterator leaves an iterator provider and a free-identifier manager for the
 * caller to pop. Errors collect in builderErrors, each exit callback returns false as soon as one
 * exists, and every create method begins with clear().
 */
package com.talvavio.predicateB.builder;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.basic.MappletVariable;
import com.talvavio.predicateB.expression.bool.BOOL;
import com.talvavio.predicateB.expression.bool.False;
import com.talvavio.predicateB.expression.bool.Pbool;
import com.talvavio.predicateB.expression.bool.True;
import com.talvavio.predicateB.expression.number.Card;
import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.expression.number.Division;
import com.talvavio.predicateB.expression.number.Expn;
import com.talvavio.predicateB.expression.number.Max;
import com.talvavio.predicateB.expression.number.Min;
import com.talvavio.predicateB.expression.number.Minus;
import com.talvavio.predicateB.expression.number.Mod;
import com.talvavio.predicateB.expression.number.Multiplication;
import com.talvavio.predicateB.expression.number.Plus;
import com.talvavio.predicateB.expression.number.UnMinus;
import com.talvavio.predicateB.expression.relation.base.CartesianProduct;
import com.talvavio.predicateB.expression.relation.base.Lambda;
import com.talvavio.predicateB.expression.relation.operator.Closure1;
import com.talvavio.predicateB.expression.relation.operator.Composition;
import com.talvavio.predicateB.expression.relation.operator.Converse;
import com.talvavio.predicateB.expression.relation.operator.DirectProduct;
import com.talvavio.predicateB.expression.relation.operator.DomRes;
import com.talvavio.predicateB.expression.relation.operator.DomSub;
import com.talvavio.predicateB.expression.relation.operator.FuncImage;
import com.talvavio.predicateB.expression.relation.operator.Identity;
import com.talvavio.predicateB.expression.relation.operator.IdentityGen;
import com.talvavio.predicateB.expression.relation.operator.ImFnc;
import com.talvavio.predicateB.expression.relation.operator.ImPrj1;
import com.talvavio.predicateB.expression.relation.operator.ImPrj2;
import com.talvavio.predicateB.expression.relation.operator.ImRel;
import com.talvavio.predicateB.expression.relation.operator.Over;
import com.talvavio.predicateB.expression.relation.operator.ParalleleProduct;
import com.talvavio.predicateB.expression.relation.operator.RanRes;
import com.talvavio.predicateB.expression.relation.operator.RanSub;
import com.talvavio.predicateB.expression.relation.operator.RelImage;
import com.talvavio.predicateB.expression.set.abstractSet.IUpto;
import com.talvavio.predicateB.expression.set.concreteSet.ComprehensiveSet;
import com.talvavio.predicateB.expression.set.concreteSet.EmptySet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.expression.set.concreteSet.INTEGER;
import com.talvavio.predicateB.expression.set.concreteSet.MutableSet;
import com.talvavio.predicateB.expression.set.concreteSet.NATURAL;
import com.talvavio.predicateB.expression.set.concreteSet.PartialFunctionSet;
import com.talvavio.predicateB.expression.set.concreteSet.PartialInjectionFunctionSet;
import com.talvavio.predicateB.expression.set.concreteSet.PartialSurjectionFunctionSet;
import com.talvavio.predicateB.expression.set.concreteSet.RelationSet;
import com.talvavio.predicateB.expression.set.concreteSet.TotalBijectionSet;
import com.talvavio.predicateB.expression.set.concreteSet.TotalFunctionSet;
import com.talvavio.predicateB.expression.set.concreteSet.TotalInjectionFunctionSet;
import com.talvavio.predicateB.expression.set.concreteSet.TotalSurjectionFunctionSet;
import com.talvavio.predicateB.expression.set.operator.Dom;
import com.talvavio.predicateB.expression.set.operator.Intersection;
import com.talvavio.predicateB.expression.set.operator.KIntersection;
import com.talvavio.predicateB.expression.set.operator.KUnion;
import com.talvavio.predicateB.expression.set.operator.Pow;
import com.talvavio.predicateB.expression.set.operator.QUnion;
import com.talvavio.predicateB.expression.set.operator.Ran;
import com.talvavio.predicateB.expression.set.operator.SetMinus;
import com.talvavio.predicateB.expression.set.operator.Union;
import com.talvavio.predicateB.expression.set.upto.Upto;
import com.talvavio.predicateB.expression.set.upto.UptoIntersection;
import com.talvavio.predicateB.expression.set.upto.UptoMinus;
import com.talvavio.predicateB.iterator.ConstantIteratorProvider;
import com.talvavio.predicateB.iterator.ExistentialIteratorProvider;
import com.talvavio.predicateB.iterator.FreeIdentifierManager;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.IFreeIdentifierManager;
import com.talvavio.predicateB.iterator.MultiAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.MultiFreeIdentManager;
import com.talvavio.predicateB.iterator.PowAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.SimpleAffectationIteratorProvider;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MatcherBuilder;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.predicate.basic.Belong;
import com.talvavio.predicateB.predicate.basic.Equal;
import com.talvavio.predicateB.predicate.basic.Inclusion;
import com.talvavio.predicateB.predicate.basic.InclusionEq;
import com.talvavio.predicateB.predicate.basic.NotBelong;
import com.talvavio.predicateB.predicate.basic.NotEqual;
import com.talvavio.predicateB.predicate.basic.NotInclusion;
import com.talvavio.predicateB.predicate.basic.NotInclusionEq;
import com.talvavio.predicateB.predicate.litteral.BFalse;
import com.talvavio.predicateB.predicate.litteral.BTrue;
import com.talvavio.predicateB.predicate.num.GreaterEqual;
import com.talvavio.predicateB.predicate.num.GreaterThan;
import com.talvavio.predicateB.predicate.num.LessEqual;
import com.talvavio.predicateB.predicate.num.LessThan;
import com.talvavio.predicateB.predicate.propositionnal.Conjunction;
import com.talvavio.predicateB.predicate.propositionnal.Disjunction;
import com.talvavio.predicateB.predicate.propositionnal.Equivalence;
import com.talvavio.predicateB.predicate.propositionnal.Implication;
import com.talvavio.predicateB.predicate.propositionnal.Negation;
import com.talvavio.predicateB.predicate.quantification.Existential;
import com.talvavio.predicateB.predicate.quantification.Universal;
import com.talvavio.predicateB.predicate.specific.Partition;

import java.util.ArrayList;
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
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.IntegerLiteral;
import org.gallavan.core.ast.LiteralPredicate;
import org.gallavan.core.ast.MultiplePredicate;
import org.gallavan.core.ast.PowerSetType;
import org.gallavan.core.ast.Predicate;
import org.gallavan.core.ast.QuantifiedExpression;
import org.gallavan.core.ast.QuantifiedPredicate;
import org.gallavan.core.ast.RelationalPredicate;
import org.gallavan.core.ast.SetExtension;
import org.gallavan.core.ast.SimplePredicate;
import org.gallavan.core.ast.Type;
import org.gallavan.core.ast.UnaryExpression;
import org.gallavan.core.ast.UnaryPredicate;

/**
 * Visiteur de l'arbre de syntaxe abstraite EventB permettant la construction
 * d'une expression B ou d'un prédicat utilisé par la librairie Java. Le
 * résultat peut être obtenue par getPredicate() après la visite du prédicat
 * avec createPredicate(), ou par getExpressionResult() après la visite d'une
 * expression avec createExpression().
 */
public class PredicatBuilder extends DefaultVisitor implements IPredicateBuilder {

	/** Table des identificateurs ayant la portée la plus large */
	private IIdentTable<?> table;

	/** Table identificateurs locaux de toutes natures */
	private LocalIdentTable localIdentTables;

	/**
	 * Pile des expressions intermédiaire ce dépile à mesure de la visite et se
	 * remplie avec les expressions fabriquées (ou visitées pour des concepts de
	 * bases).
	 */
	protected final Stack<IExpression<?>> expressionStack = new Stack<IExpression<?>>();

	/**
	 * Pile des prédicats intermédiaires ce dépile à mesure de la visite et se
	 * remplie avec les prédicats fabriqués.
	 */
	protected final Stack<IPredicate> predicateStack = new Stack<IPredicate>();

	/** Pile des itérateurs de prédicats courants en cours de construction */
	private final Stack<IAffectationIteratorProvider<?>> curIterators = new Stack<IAffectationIteratorProvider<?>>();

	/** Pile des variables libres non déteminée (fabrique d'itérateurs) */
	private final Stack<IFreeIdentifierManager> curFreeIdentManagers = new Stack<IFreeIdentifierManager>();

	/**
	 * Gestion des erreurs
	 */
	private final Vector<PredicateBuilderError> builderErrors = new Vector<PredicateBuilderError>();

	/**
	 * Ajout une erreur dans la liste des erreurs
	 * 
	 * @param s
	 *            message d'erreur
	 */
	private void addError(String s) {
		// Errors are only ever appended here. Once the list is non-empty, hasErrors() makes each
		// later exit callback return false before it touches a stack, so the first failure stops
		// all further construction until clear() runs again.
		builderErrors.add(new PredicateBuilderError(s));
	}

	/**
	 * init() leaves every stack and the error list as they are. The real reset is clear(), which
	 * each create method calls before visiting.
	 */
	@Override
	public void init() {
	}

	/**
	 * Vide la liste des erreurs de construction
	 */
	private void clearErrors(){
		builderErrors.clear();
	}

	/**
	 * @return vrai si des erreurs de création ont eu lieu
	 */
	private boolean hasErrors() {
		// Any recorded error counts, including errors copied in from the nested builder used by
		// visitKID_GEN.
		if (builderErrors.size() != 0){
			return true;
		}
		return false;
	}

	/**
	 * Constructeur du visiteur en affectant une table d'identificateurs
	 * 
	 * @param t
	 *            table d'identificateurs (non null)
	 */
	public PredicatBuilder(IIdentTable<?> t) {
		super();
		// This check runs only when assertions are enabled. The create methods replace the table
		// on every call in any case.
		assert t != null;
		table = t;
	}

	/**
	 * Constructeur du visiteur en affectant une table d'identificateurs globale
	 * et une table des identificateurs locaux
	 * 
	 * @param t
	 *            table d'identificateurs globale
	 * @param locT
	 *            table d'identificateurs locale
	 */
	public PredicatBuilder(IIdentTable<?> t, LocalIdentTable locT) {
		super();
		// clear() sets localIdentTables to null at the start of every create method, so the locT
		// given here is replaced by whatever that create method supplies.
		table = t;
		localIdentTables = locT;
	}

	/**
	 * Initialise le visiteur à son état initial
	 */
	private void clear() {
		expressionStack.clear();
		predicateStack.clear();
		curIterators.clear();
		curFreeIdentManagers.clear();
		clearErrors();
		// Dropping the local table means the create overloads that take no LocalIdentTable start
		// with no enclosing scope. The first quantifier met then installs its own table as the
		// root in push().
		localIdentTables = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talvavio.predicateB.builder.IPredicateBuilder#createPredicate(org
	 * .gallavan.core.ast.Predicate, com.talvavio.predicateB.builder.IIdentTable)
	 */
	@Override
	public boolean createPredicate(Predicate predicate, IIdentTable<?> t) {
		// Resetting first lets one builder be reused. Otherwise stray marks, iterators or errors
		// left by an earlier failed run would be popped as operands or stop the new build at its
		// first hasErrors() check.
		clear();
		table = t;
		// The build succeeds only if the visit returns true and no error was recorded; either one
		// alone marks it as failed. On success the single resulting predicate is read with
		// getPredicate().
		if (predicate.accept(this) && !hasErrors()){
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talvavio.predicateB.builder.IPredicateBuilder#createPredicate(org
	 * .gallavan.core.ast.Predicate, com.talvavio.predicateB.builder.IIdentTable,
	 * com.talvavio.predicateB.builder.LocalIdentTable)
	 */
	@Override
	public boolean createPredicate(Predicate predicate, IIdentTable<?> t, LocalIdentTable l) {
		clear();
		table = t;
		// The caller's local table is installed after clear(), so identifiers from an enclosing
		// scope resolve during the visit and quantifiers met inside push their tables onto it.
		localIdentTables = l;
		if (predicate.accept(this) && !hasErrors()){
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talvavio.predicateB.builder.IPredicateBuilder#createExpression(org
	 * .gallavan.core.ast.Expression, com.talvavio.predicateB.builder.IIdentTable)
	 */
	@Override
	public boolean createExpression(Expression expression, IIdentTable<?> t) {
		clear();
		table = t;
		// On success the result is read with getExpressionResult(), which expects exactly one
		// entry left on the expression stack.
		if (expression.accept(this) && !hasErrors()){
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talvavio.predicateB.builder.IPredicateBuilder#createExpression(org
	 * .gallavan.core.ast.Expression, com.talvavio.predicateB.builder.IIdentTable,
	 * com.talvavio.predicateB.builder.LocalIdentTable)
	 */
	@Override
	public boolean createExpression(Expression expression, IIdentTable<?> t, LocalIdentTable l) {
		clear();
		table = t;
		// Same order as the predicate overload: clear() first, then the caller's local table, then
		// the visit.
		localIdentTables = l;
		if (expression.accept(this) && !hasErrors()) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Jsdoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitIN(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitIN(RelationalPredicate pred) {
		// Returning early once an error exists keeps a failed subtree from being combined with
		// whatever partial operands remain on the stack.
		if (hasErrors()) {
			return false;
		}
		// Fewer than two entries means a child pushed nothing. Returning false here avoids popping
		// an empty stack, but no error message is recorded.
		if (expressionStack.size() < 2) {
			return false;
		}
		// The right operand is on top because the left child was visited and pushed first. For a :
		// S the stack ends [.., a, S], so S is popped before a and the result is Belong(a, S).
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		predicateStack.push(new Belong<>(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitEQUAL(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitEQUAL(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		predicateStack.push(new Equal<>(left, right));
		// When an equality has a variable on its left, the local table marks that variable as
		// determined. createAffectationIterator later reads isDeterminee() when it creates a
		// FreeIdentifierManager for that variable.
		if ((localIdentTables != null) && (left instanceof IVariable)) {
			localIdentTables.determinee((IVariable) left);
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#visitFREE_IDENT(org.gallavan.core.ast
	 * .FreeIdentifier)
	 */
	@Override
	public boolean visitFREE_IDENT(FreeIdentifier ident) {
		boolean result = true;
		// The names fnc, rel and closure1 are never looked up in the tables. A marker object is
		// pushed instead, and exitFUNIMAGE recognises it by identity to build the matching
		// relational operator from the following argument.
		if (ident.getName().equals("fnc")) {
			expressionStack.push(ExpressionMark.fnc);
		} else if (ident.getName().equals("rel")) {
			expressionStack.push(ExpressionMark.rel);
		} else if (ident.getName().equals("closure1")) {
			expressionStack.push(ExpressionMark.closure1);
		} else {
			// The name is looked up in the global table only. The local table just records it as
			// referenced, and getAllRef later turns those recorded names into the outer
			// expressions a quantified construct depends on.
			IExpression<?> e = table.getNamedExpression(ident.getName());
			if (localIdentTables != null) {
				localIdentTables.addReference(ident.getName());
			}
			if (e != null) {
				expressionStack.push(e);
			} else {
				// An unknown name records an error and returns false, so every enclosing exit
				// callback stops at its hasErrors() check.
				addError(new StringBuilder("Unknown identifier : '")
						.append(ident.getName()).append("'").toString());
				result = false;
			}
		}
		return result;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitNOTEQUAL(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitNOTEQUAL(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		predicateStack.push(new NotEqual<>(left, right));
		return true;
	}

	@Override
	public IPredicate getPredicate() {
		// Exactly one predicate must remain, the root built by the last exit callback, with every
		// mark and operand consumed. The pop empties the stack, so a second call for the same
		// build would find nothing.
		assert predicateStack.size() == 1;
		assert expressionStack.size() == 0;
		return predicateStack.pop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitGE(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitGE(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		predicateStack.push(new GreaterEqual(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitGT(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitGT(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		predicateStack.push(new GreaterThan(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#visitINTLIT(org.gallavan.core.ast.IntegerLiteral
	 * )
	 */
	@Override
	public boolean visitINTLIT(IntegerLiteral lit) {
		// A literal is a leaf, so it is pushed directly and has no enter/exit pairing.
		expressionStack.push(new DefaultNumber(lit.getValue()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitLE(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitLE(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		predicateStack.push(new LessEqual(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitLT(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitLT(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		predicateStack.push(new LessThan(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitMINUS(org.gallavan.core.ast.BinaryExpression
	 * )
	 */
	@Override
	public boolean exitMINUS(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// Binary minus keeps source order: for 7 - 2 the stack [7, 2] yields Minus(7, 2).
		expressionStack.push(new Minus(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterPLUS(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@Override
	public boolean enterPLUS(AssociativeExpression expr) {
		// The mark bounds this sum's operands. A nested sum pushes its own mark, so exitPLUS
		// collects only direct children: [mark, a, b, c] becomes Plus(a, b, c).
		expressionStack.push(ExpressionMark.mark);
		return super.enterPLUS(expr);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitPLUS(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@Override
	public boolean exitPLUS(AssociativeExpression expr) {
		if (hasErrors()) {
			return false;
		}
		// popAllExpression also removes the mark. The stack therefore returns to its state before
		// enterPLUS, plus the new sum.
		IExpression[] tmp = popAllExpression();
		expressionStack.push(new Plus(tmp));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitUNMINUS(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@Override
	public boolean exitUNMINUS(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		// The top entry is replaced in place by its negation, and the entries below it are
		// untouched.
		expressionStack.push(new UnMinus(
				(IExpression<INumber>) expressionStack.pop()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterSETEXT(org.gallavan.core.ast.SetExtension
	 * )
	 */
	@Override
	public boolean enterSETEXT(SetExtension set) {
		// This mark bounds the elements of the set extension for exitSETEXT.
		expressionStack.push(ExpressionMark.mark);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitSETEXT(org.gallavan.core.ast.SetExtension
	 * )
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean exitSETEXT(SetExtension set) {
		if (hasErrors()) {
			return false;
		}
		ArrayList<IExpression> s = new ArrayList<IExpression>();
		assert !expressionStack.isEmpty();
		IExpression<?> curE = expressionStack.pop();
		boolean constant = true;
		// Elements are read back to the mark and inserted at index 0 so that {a, b, c} keeps the
		// order a, b, c. constant stays true only while every element reports isConstant().
		while (curE != ExpressionMark.mark) {
			constant = constant && curE.isConstant();
			s.add(0, curE);
			assert !expressionStack.isEmpty();
			curE = expressionStack.pop();
		}
		// If every element is constant, the result is an EnumeratedBSet; if any element is not, it
		// is a MutableSet over the same list. An empty extension {} pops only the mark, leaves
		// constant true and gives an EnumeratedBSet over an empty list.
		if (constant) {
			expressionStack.push(new EnumeratedBSet(s));
		} else {
			expressionStack.push(new MutableSet(s));
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#visitEMPTYSET(org.gallavan.core.ast.AtomicExpression
	 * )
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean visitEMPTYSET(AtomicExpression expr) {
		// The empty set is built from the AST node's own type.
		expressionStack.push(new EmptySet(expr.getType()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitMAPSTO(org.gallavan.core.ast.BinaryExpression
	 * )
	 */

	@Override
	public boolean exitMAPSTO(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		// Only this assertion checks the operand count. For a |-> b, b is popped first and the
		// result is Mapplet(a, b).
		assert expressionStack.size() >= 2 : expressionStack.size();
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		expressionStack.push(new Mapplet<>(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.gallavan.core.ast.DefaultVisitor#enterCSET(org.gallavan.core.ast.
	 * QuantifiedExpression)
	 */
	@Override
	public boolean enterCSET(QuantifiedExpression expr) {
		// Returning false keeps the default visit from descending into the comprehension. exitCSET
		// visits those children itself through splitPredicate, after it has pushed a table for the
		// bound identifiers.
		return false;
	}

	/**
	 * Construit l'iterateurs sur les valeurs affectées propres à ce prédicat et
	 * en mesure de détecter les affectations de variables quantifiées. On
	 * procède à mesure sur chaque prédicat atomique.
	 * 
	 * @param spliter
	 *            L'objet contenant les prédicats atomiques
	 * @return vrai si le splitPredicat s'est bien terminé
	 */
	@SuppressWarnings("rawtypes")
	protected boolean createAffectationIterator(PredicateSpliter spliter) {
		// Each iterator atom from the splitter adds one entry. It goes into ai as an iterator
		// provider, or into fim as a FreeIdentifierManager when its right side is not a finite
		// set. At the end both lists are pushed, on curIterators and curFreeIdentManagers, for the
		// calling quantifier to pop.
		Vector<PredicateSpliter.NodePredicate> predicates = spliter.getIterPred();
		assert predicates != null;
		ArrayList<IAffectationIteratorProvider> ai = new ArrayList<IAffectationIteratorProvider>();
		ArrayList<FreeIdentifierManager> fim = new ArrayList<FreeIdentifierManager>();
		boolean result = true;
		for (PredicateSpliter.NodePredicate nP : predicates) {
			switch (nP.pred.getTag()) {
			case Formula.EQUAL:
				// For x = e, only the right side e is built as an expression. The left side
				// becomes a matcher over the bound identifiers in nP.idents, so the resulting
				// ConstantIteratorProvider offers the value of e, filtered by the atom's
				// constraints.
				Expression left = ((RelationalPredicate) nP.pred).getLeft();
				Expression right = ((RelationalPredicate) nP.pred).getRight();
				result = right.accept(this);
				if (result) {
					assert !expressionStack.isEmpty();
					IExpression<?> expr = expressionStack.pop();
					MatcherBuilder builder = new MatcherBuilder();
					IMatcher matcher = builder.createMatcher(left, table,
							localIdentTables, nP.idents);
					// The PredMark fences this atom's constraint predicates so popAllPredicate
					// gathers exactly these into one Conjunction. With no constraints that
					// Conjunction gets an empty array.
					predicateStack.push(new PredMark());
					for (Predicate p : nP.getContrainte()) {
						// Once result is false, && short-circuits and the remaining constraints
						// are not visited.
						result = result && p.accept(this);
					}
					Conjunction constraints = new Conjunction(popAllPredicate());
					ai.add(new ConstantIteratorProvider(matcher, expr, constraints));
				}
				break;
			case Formula.IN:
				left = ((RelationalPredicate) nP.pred).getLeft();
				right = ((RelationalPredicate) nP.pred).getRight();
				result = right.accept(this);
				if (result) {
					assert !expressionStack.isEmpty();
					IExpression<?> set = expressionStack.pop();
					// Only a finite set is enumerated. Otherwise the left side is treated as a
					// bound identifier with no iterator, and a free-identifier manager records it
					// together with whether an equality has already determined it.
					if (set.isFiniteSet()) {
						MatcherBuilder builder = new MatcherBuilder();
						IMatcher matcher = builder.createMatcher(left, table,
								localIdentTables, nP.idents);
						predicateStack.push(new PredMark());

						for (Predicate p : nP.getContrainte()) {
							result = result && p.accept(this);
						}
						if (result) {
							Conjunction constraints = new Conjunction(
									popAllPredicate());
							switch (nP.pred.getTag()) {
							case Formula.IN:
								ai.add(new SimpleAffectationIteratorProvider(
										matcher, set, constraints));
								break;
							case Formula.SUBSETEQ:
								ai.add(new PowAffectationIteratorProvider(
										matcher, set, constraints));
								break;
							default:
								assert false;
							}
						}
					} else {
						// The left side must be a single bound identifier here. Its variable is
						// fetched from the local tables by bound index.
						assert left instanceof BoundIdentifier;
						IVariable v = localIdentTables
								.getVariable(((BoundIdentifier) left)
										.getBoundIndex());
						fim.add(new FreeIdentifierManager(v, localIdentTables
								.isDeterminee(v)));
					}
				}
				break;
			case Formula.SUBSETEQ:
				left = ((RelationalPredicate) nP.pred).getLeft();
				right = ((RelationalPredicate) nP.pred).getRight();
				result = right.accept(this);
				if (result) {
					assert !expressionStack.isEmpty();
					IExpression<?> set = expressionStack.pop();
					if (set.isFiniteSet()) {
						MatcherBuilder builder = new MatcherBuilder();
						IMatcher matcher = builder.createMatcher(left, table,
								localIdentTables, nP.idents);
						predicateStack.push(new PredMark());

						for (Predicate p : nP.getContrainte()) {
							result = result && p.accept(this);
						}
						if (result) {
							Conjunction constraints = new Conjunction(
									popAllPredicate());
							// For S <: T over a finite T, the PowAffectationIteratorProvider
							// enumerates subsets of T. Element membership x : T instead uses
							// SimpleAffectationIteratorProvider, which enumerates elements.
							switch (nP.pred.getTag()) {
							case Formula.IN:
								ai.add(new SimpleAffectationIteratorProvider(
										matcher, set, constraints));
								break;
							case Formula.SUBSETEQ:
								ai.add(new PowAffectationIteratorProvider(
										matcher, set, constraints));
								break;
							default:
								assert false;
							}
						}
					} else {
						assert left instanceof BoundIdentifier;
						IVariable v = localIdentTables
								.getVariable(((BoundIdentifier) left)
										.getBoundIndex());
						fim.add(new FreeIdentifierManager(v, localIdentTables
								.isDeterminee(v)));
					}
				}
				break;

			case Formula.EXISTS:
				// An existential inside the iterator part becomes an ExistentialIteratorProvider.
				// Its own bound identifiers get a fresh table, splitPredicate builds its inner
				// iterator and body, and the outer identifiers listed in nP.idents are what it
				// provides.
				LocalIdentTable locTable = new LocalIdentTable();
				push(locTable);
				QuantifiedPredicate pred = (QuantifiedPredicate) nP.pred;
				result = splitPredicate(pred.getBoundIdentDecls(),
						pred.getPredicate());
				if (result) {
					assert expressionStack.size() >= 1
							&& expressionStack.peek() instanceof IVariable;
					// The tuple variable pushed by splitPredicate is not needed here. Of the two
					// conjunctions on top, the body is kept and the guard below it is discarded,
					// because the inner providers already carry those constraints.
					expressionStack.pop();
					assert curIterators.size() >= 1;
					assert predicateStack.size() >= 2;
					IPredicate body = predicateStack.pop();
					predicateStack.pop();
					ArrayList<IExpression<?>> exprRef = getAllRef(locTable);
					assert nP.idents.length > 0;
					ArrayList<IFreeIdentifierManager> managers = new ArrayList<IFreeIdentifierManager>();
					// Each outer identifier is looked up first in the global table and then in the
					// local tables. Its manager is created with the determined flag set to true.
					for (String ident : nP.idents) {
						IVariable v = (IVariable) table
								.getNamedExpression(ident);
						if (v == null) {
							v = (IVariable) localIdentTables
									.getNamedExpression(ident);
						}
						assert v != null;
						managers.add(new FreeIdentifierManager(v, true));
					}
					IFreeIdentifierManager man;
					// Several identifiers are wrapped in one MultiFreeIdentManager, and a single
					// one is used directly.
					if (managers.size() > 1) {
						IFreeIdentifierManager[] managersArray = new IFreeIdentifierManager[managers
								.size()];
						man = new MultiFreeIdentManager(
								managers.toArray(managersArray));
					} else {
						man = managers.get(0);
					}
					ai.add(new ExistentialIteratorProvider(curIterators.pop(),
							body, man, exprRef));
					assert curFreeIdentManagers.size() >= 1;
					// The inner free-identifier manager pushed by the nested
					// createAffectationIterator is popped so that the manager stack stays aligned
					// with the iterator stack.
					curFreeIdentManagers.pop();
				}
				// The nested table is popped on success and on failure alike, which restores the
				// enclosing scope before the next atom.
				pop();
				break;
			default:
				assert false;
				break;
			}
		}
		// Identifiers the splitter found with no iterator atom at all also become free-identifier
		// managers, each carrying whether an equality determined it.
		for (String freeIdent : spliter.getFreeIdent()) {
			IVariable v = localIdentTables.getVariable(freeIdent);
			fim.add(new FreeIdentifierManager(v, localIdentTables
					.isDeterminee(v)));
		}
		// When every atom succeeds, each atom adds one entry to ai or fim and each leftover
		// identifier adds one to fim, so the totals must match.
		assert ai.size() + fim.size() == predicates.size()
				+ spliter.getFreeIdent().size();
		// A single provider is pushed as it is. Zero or several are wrapped in a
		// MultiAffectationIteratorProvider, so even an empty ai leaves one entry on curIterators.
		if (ai.size() == 1) {
			curIterators.push(ai.get(0));
		} else {
			IAffectationIteratorProvider[] tmp = new IAffectationIteratorProvider[ai
					.size()];
			curIterators.push(new MultiAffectationIteratorProvider(ai
					.toArray(tmp)));
		}
		// In the same way, an empty fim gives an empty MultiFreeIdentManager. That is the
		// isEmpty() case exitEXISTS and exitFORALL need before they accept the quantifier.
		if (fim.size() == 1) {
			curFreeIdentManagers.push(fim.get(0));
		} else {
			FreeIdentifierManager[] tmp = new FreeIdentifierManager[fim.size()];
			curFreeIdentManagers.push(new MultiFreeIdentManager(fim
					.toArray(tmp)));
		}
		return result;
	}

	/**
	 * Empile une table de variables locales
	 * 
	 * @param locTable
	 *            table à empiler (non null)
	 */
	private void push(LocalIdentTable locTable) {
		assert locTable != null;
		// The first table becomes localIdentTables itself. Later tables are stacked on it with
		// pushTable, and pop() undoes this in reverse order.
		if (localIdentTables == null) {
			localIdentTables = locTable;
		} else {
			localIdentTables.pushTable(locTable);
		}
	}

	/**
	 * Dépile une table de variables locales
	 */
	private void pop() {
		// When popTable() returns null, the field is cleared, so the next push() installs a new
		// root table.
		if (localIdentTables.popTable() == null) {
			localIdentTables = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitCSET(org.gallavan.core.ast.QuantifiedExpression
	 * )
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean exitCSET(QuantifiedExpression expr) {
		if (hasErrors()) {
			return false;
		}
		// A set comprehension gets its own table for the identifiers it binds. The table is popped
		// at the end on every path.
		LocalIdentTable locTable = new LocalIdentTable();
		push(locTable);
		// expr is replaced by the normalized formula. That rewritten node, and not the original,
		// is what is split and what is stored in the Lambda or ComprehensiveSet.
		expr = (QuantifiedExpression) expr.rewrite(new AndNormalizer());
		boolean result = splitPredicate(expr.getBoundIdentDecls(),
				expr.getPredicate());
		if (result) {
			assert expressionStack.size() >= 1
					&& expressionStack.peek() instanceof IVariable;
			// v is the bound tuple from createMappletVariable. For {x, y . P | x |-> y}, v is x
			// |-> y.
			IVariable v = (IVariable) expressionStack.pop();
			assert curIterators.size() >= 1;
			assert curFreeIdentManagers.size() >= 1;
			assert predicateStack.size() >= 2;
			Expression value = expr.getExpression();
			// A value of the form x |-> E, where E is not a bound identifier, becomes a Lambda: E
			// is built as the image and paired with v. Any other value, including x |-> y with y
			// bound, gives a ComprehensiveSet of v values.
			if (value.getTag() == Formula.MAPSTO
					&& ((BinaryExpression) value).getRight().getTag() != Formula.BOUND_IDENT) {
				Expression right = ((BinaryExpression) value).getRight();
				result = right.accept(this);
				// References are collected after E has been visited, so names that appear only in
				// E are included.
				ArrayList<IExpression<?>> exprRef = getAllRef(locTable);
				if (result) {
					// Arguments are evaluated left to right, so the pops take E, then the
					// iterator, then the manager, then the body conjunction, and finally the guard
					// conjunction that splitPredicate pushed first.
					expressionStack.push(new Lambda<>(v,
							expressionStack.pop(), curIterators.pop(),
							curFreeIdentManagers.pop(), predicateStack.pop(),
							predicateStack.pop(), expr, exprRef));
				}
			} else {
				ArrayList<IExpression<?>> exprRef = getAllRef(locTable);
				expressionStack.push(new ComprehensiveSet(v, curIterators.pop(),
						curFreeIdentManagers.pop(), predicateStack.pop(),
						predicateStack.pop(), expr, exprRef));
			}
		}
		// The comprehension's table is popped whether or not the build succeeded.
		pop();
		return result;
	}

	/**
	 * Visite les enfants (Expression et Prédicat) des structures
	 * quantifiée (exists, forall, csets, etc), fabrique un itérateur et
	 * l'empile.
	 * 
	 * @param boundIdents
	 * @param predicate
	 * @return vrai si la visite s'est bien déroulée
	 */
	@SuppressWarnings("unchecked")
	public boolean splitPredicate(BoundIdentDecl[] boundIdents,
			Predicate predicate) {
		boolean result = true;
		// Visiting the declarations first creates their local variables in the innermost table, in
		// declaration order, before any predicate refers to them by bound index.
		for (BoundIdentDecl decl : boundIdents) {
			result = result && decl.accept(this);
		}

		// The splitter divides the predicate into iterator atoms, each with its constraints, body
		// atoms, and identifiers that no atom enumerates. A failed split or a failed declaration
		// records the error message below.
		PredicateSpliter spliter = new PredicateSpliter(predicate, boundIdents);
		result = result && spliter.splitPredicate();
		if (result) {
			// A null from peekTable() means the root is the only table, so it is the current one.
			LocalIdentTable curTable = localIdentTables.peekTable();
			if (curTable == null) {
				curTable = localIdentTables;
			}
			assert curTable != null;
			// All bound variables of this scope are folded into one tuple and left on the
			// expression stack. Every caller pops it, even the ones that ignore it.
			expressionStack.push(createMappletVariable(curTable
					.getBoundVariables()));
			// Two conjunctions are pushed in this order: first the iterator atoms with their
			// constraints, then the body atoms. Callers therefore pop the body first and the guard
			// second.
			predicateStack.push(new PredMark());
			for (PredicateSpliter.NodePredicate nP : spliter.getIterPred()) {
				result = result && nP.pred.accept(this);
				for (Predicate p : nP.getContrainte()) {
					result = result && p.accept(this);
				}
			}
			predicateStack.push(new Conjunction(popAllPredicate()));
			predicateStack.push(new PredMark());
			for (Predicate p : spliter.getBodyPred()) {
				result = result && p.accept(this);
			}
			if (result) {
				predicateStack.push(new Conjunction(popAllPredicate()));
				// Providers are built only after both conjunctions exist.
				// createAffectationIterator visits the right sides of iterator atoms again to get
				// fresh sets and values for the providers.
				result = createAffectationIterator(spliter);
			}
		}else{
			addError("Impossible de construire les itérateurs du prédicat");
		}
		return result;
	}

	/**
	 * Construit une expression de tuple à partir d'une liste de maplet
	 * 
	 * @param allVariable
	 *            liste de maplet (non null)
	 * @return tuple de maplet (l'expression fabriquée)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private IVariable createMappletVariable(Vector<IVariable> allVariable) {
		// Needs at least one variable. Folding nests to the left, so [x, y, z] gives (x |-> y) |->
		// z, and the removals leave the given vector empty.
		assert allVariable != null && allVariable.size() != 0;
		IVariable result = allVariable.remove(0);
		while (allVariable.size() != 0) {
			result = new MappletVariable(result, allVariable.remove(0));
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#visitBOUND_IDENT_DECL(org.gallavan.core
	 * .ast.BoundIdentDecl)
	 */
	@Override
	public boolean visitBOUND_IDENT_DECL(BoundIdentDecl ident) {
		assert localIdentTables != null;
		// Declarations always go into the innermost table; a null from peekTable() means the root
		// is the only table.
		LocalIdentTable locT = localIdentTables.peekTable();
		if (locT == null) {
			locT = localIdentTables;
		}
		locT.createLocalVariable(ident.getName(), null);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#visitBOUND_IDENT(org.gallavan.core.ast
	 * .BoundIdentifier)
	 */
	@Override
	public boolean visitBOUND_IDENT(BoundIdentifier ident) {
		// The identifier is resolved by bound index. If no variable is found, the visit returns
		// false without recording an error.
		IVariable<?> v = localIdentTables.getVariable(ident.getBoundIndex());
		boolean result;
		if (v != null) {
			expressionStack.push(v);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#visitBTRUE(org.gallavan.core.ast.LiteralPredicate
	 * )
	 */
	@Override
	public boolean visitBTRUE(LiteralPredicate pred) {
		// The literal predicates push shared instances from getInstance().
		predicateStack.push(BTrue.getInstance());
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#visitBFALSE(org.gallavan.core.ast.LiteralPredicate
	 * )
	 */
	@Override
	public boolean visitBFALSE(LiteralPredicate expr) {
		predicateStack.push(BFalse.getInstance());
		return true;
	}

	@Override
	public IExpression<?> getExpressionResult() {
		// Exactly one expression must remain. Unlike getPredicate(), the predicate stack is not
		// checked here.
		assert expressionStack.size() == 1;
		return expressionStack.pop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitNOTIN(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitNOTIN(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		// Same operand pattern as exitIN: for a /: S, Belong is replaced by NotBelong(a, S).
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		predicateStack.push(new NotBelong<>(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitNOTSUBSET(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitNOTSUBSET(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// Strict inclusion builds a NotInclusion, while exitNOTSUBSETEQ below builds a
		// NotInclusionEq.
		predicateStack.push(new NotInclusion<>(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitNOTSUBSETEQ(org.gallavan.core.ast
	 * .RelationalPredicate)
	 */
	@Override
	public boolean exitNOTSUBSETEQ(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		predicateStack.push(new NotInclusionEq<>(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitSUBSET(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitSUBSET(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// A <<: B gives Inclusion(A, B), and exitSUBSETEQ gives InclusionEq for A <: B.
		predicateStack.push(new Inclusion<>(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitSUBSETEQ(org.gallavan.core.ast.RelationalPredicate
	 * )
	 */
	@Override
	public boolean exitSUBSETEQ(RelationalPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		predicateStack.push(new InclusionEq<>(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitSETMINUS(org.gallavan.core.ast.BinaryExpression
	 * )
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean exitSETMINUS(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression<?> right = expressionStack.pop();
		IExpression<?> left = expressionStack.pop();
		// When both sides are integer ranges, the specialised UptoMinus is built; any other pair
		// gives a general SetMinus. For example, 1..10 \ 3..4 takes the UptoMinus branch.
		if (left instanceof IUpto && right instanceof IUpto) {
			expressionStack.push(new UptoMinus((IUpto) left, (IUpto) right));
		} else {
			expressionStack.push(new SetMinus(left, right));
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitFUNIMAGE(org.gallavan.core.ast.BinaryExpression
	 * )
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean exitFUNIMAGE(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression<?> right = expressionStack.pop();
		IExpression<?> left = expressionStack.pop();
		// The markers pushed by visitFREE_IDENT are compared by identity: closure1(r) gives
		// Closure1(r), fnc(r) gives ImFnc(r) and rel(f) gives ImRel(f). Any other f(x) gives a
		// FuncImage, which also keeps the AST node.
		if (left == ExpressionMark.closure1) {
			expressionStack.push(new Closure1(right));
		} else if (left == ExpressionMark.fnc) {
			expressionStack.push(new ImFnc(right));
		} else if (left == ExpressionMark.rel) {
			expressionStack.push(new ImRel(right));
		} else {
			expressionStack.push(new FuncImage(left, right, expr));
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitRELIMAGE(org.gallavan.core.ast.BinaryExpression
	 * )
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean exitRELIMAGE(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression<?> right = expressionStack.pop();
		IExpression<?> left = expressionStack.pop();
		// r[S] pops S, then r, and pushes RelImage(r, S).
		expressionStack.push(new RelImage(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterLAND(org.gallavan.core.ast.AssociativePredicate
	 * )
	 */
	@Override
	public boolean enterLAND(AssociativePredicate pred) {
		// The PredMark fences this conjunction's operands. Nested conjunctions push their own
		// mark, so exitLAND collects only direct children.
		predicateStack.push(new PredMark());
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitLAND(org.gallavan.core.ast.AssociativePredicate
	 * )
	 */
	@Override
	public boolean exitLAND(AssociativePredicate pred) {
		if (hasErrors()) {
			return false;
		}
		// a & b & c yields one Conjunction over three predicates, in source order.
		predicateStack.push(new Conjunction(popAllPredicate()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitLEQV(org.gallavan.core.ast.BinaryPredicate
	 * )
	 */
	@Override
	public boolean exitLEQV(BinaryPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (predicateStack.size() < 2) {
			return false;
		}
		// P <=> Q pops Q and then P, keeping P on the left of the Equivalence.
		IPredicate right = predicateStack.pop();
		IPredicate left = predicateStack.pop();
		predicateStack.push(new Equivalence(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitLIMP(org.gallavan.core.ast.BinaryPredicate
	 * )
	 */
	@Override
	public boolean exitLIMP(BinaryPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (predicateStack.size() < 2) {
			return false;
		}
		IPredicate right = predicateStack.pop();
		IPredicate left = predicateStack.pop();
		// Order matters for implication: P => Q becomes Implication(P, Q) because P was pushed
		// first.
		predicateStack.push(new Implication(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterLOR(org.gallavan.core.ast.AssociativePredicate
	 * )
	 */
	@Override
	public boolean enterLOR(AssociativePredicate pred) {
		// The disjunction collects its operands back to this mark in the same way as the
		// conjunction.
		predicateStack.push(new PredMark());
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitLOR(org.gallavan.core.ast.AssociativePredicate
	 * )
	 */
	@Override
	public boolean exitLOR(AssociativePredicate pred) {
		if (hasErrors()) {
			return false;
		}
		predicateStack.push(new Disjunction(popAllPredicate()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitNOT(org.gallavan.core.ast.UnaryPredicate
	 * )
	 */
	@Override
	public boolean exitNOT(UnaryPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		if (predicateStack.size() < 1) {
			return false;
		}
		IPredicate p = predicateStack.pop();
		// Negation wraps the single predicate its child left on top.
		predicateStack.push(new Negation(p));
		return true;
	}

	/*
	 * (non-Jsdoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitKCARD(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean exitKCARD(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		// After the Card is pushed, the base visitor's exitKCARD decides the return value.
		expressionStack.push(new Card(expressionStack.pop()));
		return super.exitKCARD(expr);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitKDOM(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean exitKDOM(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		// Domain and range (exitKRAN) each wrap the top expression.
		expressionStack.push(new Dom(expressionStack.pop()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitKRAN(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean exitKRAN(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		expressionStack.push(new Ran(expressionStack.pop()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitKMIN(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean exitKMIN(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		// min expects a set of numbers on top; the cast is unchecked.
		expressionStack
				.push(new Min((IExpression<ISet<INumber>>) expressionStack
						.pop()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitKMAX(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean exitKMAX(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		expressionStack
				.push(new Max((IExpression<ISet<INumber>>) expressionStack
						.pop()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitCONVERSE(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean exitCONVERSE(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		expressionStack.push(new Converse(expressionStack.pop()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterOVR(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@Override
	public boolean enterOVR(AssociativeExpression expr) {
		// The mark bounds the operands of the override.
		expressionStack.push(ExpressionMark.mark);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitOVR(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean exitOVR(AssociativeExpression expr) {
		if (hasErrors()) {
			return false;
		}
		IExpression<?>[] tmp = popAllExpression();
		// An override needs at least two operands. With one or none, the exit returns false
		// without recording an error, and the popped operands are lost.
		if (tmp.length > 1) {
			expressionStack.push(new Over(tmp));
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitEXISTS(org.gallavan.core.ast.QuantifiedPredicate
	 * )
	 */
	@Override
	public boolean exitEXISTS(QuantifiedPredicate pred) {
		if (hasErrors()) {
			return false;
		}
		// The existential builds its own scope and splits its predicate. It keeps only the body
		// conjunction, because the iterator providers carry the guard constraints.
		LocalIdentTable locTable = new LocalIdentTable();
		push(locTable);
		boolean result = splitPredicate(pred.getBoundIdentDecls(),
				pred.getPredicate());
		if (result) {
			assert expressionStack.size() >= 1
					&& expressionStack.peek() instanceof IVariable;
			expressionStack.pop();
			assert curIterators.size() >= 1;
			assert predicateStack.size() >= 2;
			IPredicate body = predicateStack.pop();
			predicateStack.pop();
			ArrayList<IExpression<?>> exprRef = getAllRef(locTable);
			IFreeIdentifierManager freeIdentManager = curFreeIdentManagers.pop();
			// Every bound variable must get its values from some iterator. A non-empty manager
			// lists the variables with none, for example x when its only atom is x : S with S not
			// a finite set, and the build then fails with that message.
			result = freeIdentManager.isEmpty();
			if (!result) {
				StringBuilder message = new StringBuilder(
						"Les variables liées suivantes n'ont pas  d'itérateur: ");
				// The variable names are appended with no separator between them.
				for (String s : freeIdentManager.getFreeVariable()) {
					message.append(s);
				}
				addError(message.toString());
			} else {
				// The Existential receives the combined iterator, the body, the outer references
				// and the original AST node.
				predicateStack.push(new Existential(curIterators.pop(), body,
						exprRef, pred));
			}
		}
		// The existential's table is popped on every path.
		pop();
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterEXISTS(org.gallavan.core.ast.QuantifiedPredicate
	 * )
	 */
	@Override
	public boolean enterEXISTS(QuantifiedPredicate pred) {
		// Returning false keeps the default visit out of the body; exitEXISTS visits it itself
		// after pushing the scope.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.gallavan.core.ast.DefaultVisitor#enterFORALL(org.gallavan.core.ast.
	 * QuantifiedPredicate)
	 */
	@Override
	public boolean enterFORALL(QuantifiedPredicate pred) {
		// Same for the universal: exitFORALL does all of the visiting.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitFORALL(org.gallavan.core.ast.QuantifiedPredicate
	 * )
	 */
	@Override
	public boolean exitFORALL(QuantifiedPredicate forAll) {
		if (hasErrors()) {
			return false;
		}
		LocalIdentTable locTable = new LocalIdentTable();
		push(locTable);
		// root keeps the outermost node for the Universal, because forAll is rebound while nested
		// quantifiers are merged.
		final QuantifiedPredicate root = forAll;
		Predicate predicate = forAll.getPredicate();
		BoundIdentDecl idents[] = forAll.getBoundIdentDecls();
		boolean result;
		// Directly nested universals are flattened. For !x.!y.P, idents becomes [x, y], with the
		// outer declarations first, and predicate becomes P.
		while (predicate.getTag() == Formula.FORALL) {
			forAll = (QuantifiedPredicate) predicate;
			BoundIdentDecl next_idents[] = forAll.getBoundIdentDecls();
			BoundIdentDecl new_idents[] = new BoundIdentDecl[idents.length
					+ next_idents.length];
			System.arraycopy(idents, 0, new_idents, 0, idents.length);
			System.arraycopy(next_idents, 0, new_idents, idents.length,
					next_idents.length);
			idents = new_idents;
			predicate = forAll.getPredicate();
		}
		// Only P => Q is accepted. P is split to provide iterators over the bound identifiers, Q
		// is built as an ordinary predicate, and the body becomes Implication(bodyOfP, Q).
		if (predicate.getTag() == Formula.LIMP) {
			BinaryPredicate imp = (BinaryPredicate) predicate;
			result = splitPredicate(idents, imp.getLeft());
			if (result) {
				assert expressionStack.size() >= 1
						&& expressionStack.peek() instanceof IVariable;
				expressionStack.pop();
				assert curIterators.size() >= 1;
				assert predicateStack.size() >= 2;
				IPredicate leftImp = predicateStack.pop();
				predicateStack.pop();

				// Q is visited after splitPredicate, so its bound identifiers resolve against the
				// table filled from the merged declarations.
				result = imp.getRight().accept(this);
				if (result) {
					assert predicateStack.size() >= 1 : predicateStack.size();
					IPredicate body = new Implication(leftImp,
							predicateStack.pop());
					ArrayList<IExpression<?>> exprRef = getAllRef(locTable);
					IFreeIdentifierManager freeIdentManager = curFreeIdentManagers.pop();
					// As for the existential, any bound variable left without an iterator rejects
					// the universal with an error.
					result = freeIdentManager.isEmpty();
					if (!result) {
						StringBuilder message = new StringBuilder(
								"Les variables liées suivantes n'ont pas  d'itérateur: ");
						for (String s : freeIdentManager.getFreeVariable()) {
							message.append(s);
						}
						addError(message.toString());
					} else {
						predicateStack.push(new Universal(curIterators.pop(),
								body, exprRef, root));
					}
				}
			}
		} else {
			result = false;
			// A universal whose body is not an implication, such as !x.x : S, is rejected with an
			// error.
			addError("L'universelle n'est pas sous la forme d'une implication");
		}
		// The universal's table is popped on every path, including the rejected form.
		pop();
		return result;
	}

	/**
	 * Dépile tous les prédicats du parseur
	 * 
	 * @return les prédicat dépiler
	 */
	private IPredicate[] popAllPredicate() {
		assert !predicateStack.isEmpty();
		// Predicates above the nearest PredMark are returned in push order, and the mark itself is
		// consumed. With nothing above the mark, the result is an empty array.
		IPredicate curP = predicateStack.pop();
		ArrayList<IPredicate> tmp = new ArrayList<IPredicate>();
		while (!(curP instanceof PredMark)) {
			tmp.add(0, curP);
			assert !predicateStack.isEmpty();
			curP = predicateStack.pop();
		}
		IPredicate[] result = new IPredicate[tmp.size()];
		result = tmp.toArray(result);
		return result;
	}

	/**
	 * Dépile toutes les formules (expressions) du parseur
	 * 
	 * @return les expressions dépilées
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private IExpression<?>[] popAllExpression() {
		ArrayList<IExpression> s = new ArrayList<IExpression>();
		assert !expressionStack.isEmpty();
		IExpression<?> curE = expressionStack.pop();
		// Finding the mark on top right away gives an empty array. Otherwise, elements are
		// inserted at index 0, so [mark, a, b] returns {a, b}.
		if (curE == ExpressionMark.mark) {
			return new IExpression<?>[0];
		} else {

			while (curE != ExpressionMark.mark) {
				s.add(0, curE);
				assert !expressionStack.isEmpty();
				curE = expressionStack.pop();
			}
		}
		IExpression[] tmp = new IExpression[s.size()];
		tmp = s.toArray(tmp);
		return tmp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterBINTER(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@Override
	public boolean enterBINTER(AssociativeExpression expr) {
		expressionStack.push(ExpressionMark.mark);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitBINTER(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean exitBINTER(AssociativeExpression expr) {
		if (hasErrors()) {
			return false;
		}
		// A size below 2 rules out a stack that holds only the mark.
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression<?>[] tmp = popAllExpression();
		// Exactly two range operands, as in 1..5 /\ 3..8, give a UptoIntersection. Three or more
		// operands, or any operand that is not a range, give a general Intersection.
		if (tmp.length == 2 && tmp[0] instanceof IUpto
				&& tmp[1] instanceof IUpto) {
			expressionStack.push(new UptoIntersection((IUpto) tmp[0],
					(IUpto) tmp[1]));
		} else {
			expressionStack.push(new Intersection(tmp));
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterBUNION(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@Override
	public boolean enterBUNION(AssociativeExpression expr) {
		expressionStack.push(ExpressionMark.mark);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitBUNION(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean exitBUNION(AssociativeExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		// Operands are collected back to the mark as popAllExpression does, with the first operand
		// first.
		IExpression cur = expressionStack.pop();
		ArrayList<IExpression> tmp = new ArrayList<IExpression>();
		while (cur != ExpressionMark.mark) {
			tmp.add(0, cur);
			cur = expressionStack.pop();
		}
		IExpression[] children = new IExpression[tmp.size()];
		expressionStack.push(new Union(tmp.toArray(children)));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitUPTO(org.gallavan.core.ast.BinaryExpression
	 * )
	 */
	@Override
	public boolean exitUPTO(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// a..b pops b, then a, and builds Upto(a, b).
		expressionStack.push(new Upto(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#visitINTEGER(org.gallavan.core.ast.AtomicExpression
	 * )
	 */
	@Override
	public boolean visitINTEGER(AtomicExpression expr) {
		expressionStack.push(INTEGER.getInstance());
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#visitNATURAL(org.gallavan.core.ast.AtomicExpression
	 * )
	 */
	@Override
	public boolean visitNATURAL(AtomicExpression expr) {
		// NATURAL and NATURAL1 are two separate shared instances held by the NATURAL class.
		expressionStack.push(NATURAL.naturalInstance);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#visitNATURAL1(org.gallavan.core.ast.
	 * AtomicExpression)
	 */
	@Override
	public boolean visitNATURAL1(AtomicExpression expr) {
		expressionStack.push(NATURAL.natural1Instane);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitDOMSUB(org.gallavan.core.ast.BinaryExpression
	 * )
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean exitDOMSUB(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression<?> right = expressionStack.pop();
		IExpression<?> left = expressionStack.pop();
		// S <<| r: the left operand is the set and the right one the relation.
		expressionStack.push(new DomSub(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitCPROD(org.gallavan.core.ast.BinaryExpression
	 * )
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean exitCPROD(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression<?> right = expressionStack.pop();
		IExpression<?> left = expressionStack.pop();
		// S * T gives CartesianProduct(S, T) in source order.
		expressionStack.push(new CartesianProduct(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterQUNION(org.gallavan.core.ast.QuantifiedExpression
	 * )
	 */
	@Override
	public boolean enterQUNION(QuantifiedExpression expr) {
		// Returning false keeps the default visit out of the quantified union; exitQUNION visits
		// the children itself.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitQUNION(org.gallavan.core.ast.QuantifiedExpression
	 * )
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public boolean exitQUNION(QuantifiedExpression expr) {
		if (hasErrors()) {
			return false;
		}
		// The quantified union splits its predicate in a fresh scope, then visits its value
		// expression in that same scope so the bound variables resolve.
		LocalIdentTable locTable = new LocalIdentTable();
		push(locTable);
		boolean result = splitPredicate(expr.getBoundIdentDecls(),
				expr.getPredicate());
		if (result) {
			assert expressionStack.size() >= 1
					&& expressionStack.peek() instanceof IVariable;
			IVariable v = (IVariable) expressionStack.pop();
			assert curIterators.size() >= 1;
			assert curFreeIdentManagers.size() >= 1;
			assert predicateStack.size() >= 2;
			Expression value = expr.getExpression();
			result = value.accept(this);
			// References are collected after the value has been visited, so names used only in the
			// value are included.
			ArrayList<IExpression<?>> exprRef = getAllRef(locTable);
			if (result)
				expressionStack.push(new QUnion(v, expressionStack.pop(),
					curIterators.pop(), curFreeIdentManagers.pop(),
					predicateStack.pop(), predicateStack.pop(), exprRef, expr));
		}
		pop();
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterKUNION(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@Override
	public boolean enterKUNION(UnaryExpression expr) {
		// Returning true lets the single operand be visited normally before exitKUNION wraps it.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitKUNION(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean exitKUNION(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		// union(S) wraps the set of sets on top in a KUnion.
		expressionStack.push(new KUnion(expressionStack.pop()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterKINTER(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@Override
	public boolean enterKINTER(UnaryExpression expr) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitKINTER(org.gallavan.core.ast.UnaryExpression
	 * )
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean exitKINTER(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		// inter(S) wraps the set of sets on top in a KIntersection.
		expressionStack.push(new KIntersection(expressionStack.pop()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitPFUN(org.gallavan.core.ast.BinaryExpression
	 * )
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean exitPFUN(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression<?> right = expressionStack.pop();
		IExpression<?> left = expressionStack.pop();
		// S +-> T builds the set of partial functions from S to T.
		expressionStack.push(new PartialFunctionSet(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitRANRES(org.gallavan.core.ast.BinaryExpression
	 * )
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean exitRANRES(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression<?> right = expressionStack.pop();
		IExpression<?> left = expressionStack.pop();
		// r |> T: the left operand is the relation and the right one the set.
		expressionStack.push(new RanRes(left, right));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterMUL(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@Override
	public boolean enterMUL(AssociativeExpression expr) {
		// The mark bounds the factors of the product.
		expressionStack.push(ExpressionMark.mark);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitMUL(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean exitMUL(AssociativeExpression expr) {
		if (hasErrors()) {
			return false;
		}
		// The factors come back in source order and are cast to number expressions, so a * b * c
		// gives one Multiplication of three factors.
		expressionStack.push(new Multiplication(
				(IExpression<INumber>[]) popAllExpression()));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#enterFCOMP(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@Override
	public boolean enterFCOMP(AssociativeExpression expr) {
		// The mark bounds the operands of forward composition.
		expressionStack.push(ExpressionMark.mark);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.gallavan.core.ast.DefaultVisitor#exitFCOMP(org.gallavan.core.ast.AssociativeExpression
	 * )
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean exitFCOMP(AssociativeExpression expr) {
		if (hasErrors()) {
			return false;
		}
		IExpression<?>[] tmp = popAllExpression();
		// Like override, composition needs at least two operands and otherwise fails without
		// recording an error.
		if (tmp.length > 1) {
			expressionStack.push(new Composition(tmp));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Obtient toutes les références (à des constantes et variables qui peuvent
	 * être sur d'autres scopes) dans une table d'identificateurs locaux
	 * 
	 * @param locTable
	 *            table locale avec ses références
	 * @return liste des expressions des variables globales ou constantes
	 *         références
	 */
	private ArrayList<IExpression<?>> getAllRef(LocalIdentTable locTable) {
		ArrayList<IExpression<?>> exprRef = new ArrayList<IExpression<?>>();
		for (String name : locTable.getVariableReferencee()) {
			// A name found in localIdentTables is used in preference to the global table. The
			// assertion expects every recorded reference to resolve in one of them.
			IExpression<?> ref = localIdentTables.getNamedExpression(name);
			if (ref == null) {
				ref = table.getNamedExpression(name);
			}
			assert ref != null;
			exprRef.add(ref);
		}
		return exprRef;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talvavio.predicateB.builder.IPredicateBuilder#getErrors()
	 */
	@Override
	public Vector<PredicateBuilderError> getErrors() {
		// The live error vector is returned, so the next create call's clear() empties the very
		// list the caller holds.
		return builderErrors;
	}

	@Override
	public boolean exitDPROD(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// The direct product r >< s keeps source order: r was pushed first.
		expressionStack.push(new DirectProduct<>(left,
				right));
		return true;
	}

	@Override
	public boolean exitDIV(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// a / b gives Division(a, b), with the numerator popped last.
		expressionStack.push(new Division(left, right));
		return true;
	}

	@Override
	public boolean exitPPROD(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// The parallel product r || s is built in the same left-right order.
		expressionStack.push(new ParalleleProduct<>(
				left, right));
		return true;
	}

	@Override
	public boolean exitDOMRES(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// S <| r: the left operand is the set and the right one the relation.
		expressionStack.push(new DomRes<>(
				left, right));
		return true;
	}

	@Override
	public boolean exitKPRJ1(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		IExpression operand = expressionStack.pop();
		// prj1 applied to the operand on top gives ImPrj1; prj2 below does the same with ImPrj2.
		expressionStack.push(new ImPrj1<>(operand));
		return true;
	}
	
	@Override
	public boolean exitKPRJ2(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		IExpression operand = expressionStack.pop();
		expressionStack.push(new ImPrj2<>(operand));
		return true;
	}
	
	@Override
	public boolean exitRANSUB(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// r |>> T: the left operand is the relation and the right one the set.
		expressionStack.push(new RanSub<>(left, right));
		return true;
	}

	@Override
	public boolean exitTFUN(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// S --> T builds the set of total functions.
		expressionStack.push(new TotalFunctionSet<>(left, right));
		return true;
	}

	@Override
	public boolean exitREL(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// S <-> T builds the set of all relations between S and T.
		expressionStack.push(new RelationSet<>(left, right));
		return true;
	}

	@Override
	public boolean visitBOOL(AtomicExpression expr) {
		// BOOL, FALSE and TRUE push shared instances.
		expressionStack.push(BOOL.instance);
		return true;
	}

	@Override
	public boolean visitFALSE(AtomicExpression expr) {
		expressionStack.push(False.instance);
		return true;
	}

	@Override
	public boolean visitTRUE(AtomicExpression expr) {
		expressionStack.push(True.instance);
		return true;
	}

	@Override
	public boolean exitKBOOL(BoolExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (predicateStack.size() < 1) {
			return false;
		}
		// bool(P) takes the predicate left on the predicate stack and pushes an expression. It is
		// the only callback here that moves a single predicate into an expression.
		expressionStack.push(new Pbool(predicateStack.pop()));
		return true;
	}

	@Override
	public boolean exitEXPN(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// a ** b pops the exponent first and builds Expn(a, b).
		expressionStack.push(new Expn(left, right));
		return true;
	}

	@Override
	public boolean exitMOD(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// a mod b gives Mod(a, b) in source order.
		expressionStack.push(new Mod(left, right));
		return true;
	}

	@Override
	public boolean exitPOW(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		// POW(S) wraps the set on top as its power set.
		expressionStack.push(new Pow(expressionStack.pop()));
		return true;
	}

	@Override
	public boolean exitPINJ(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// The four function-set builders that follow, partial or total injections and surjections,
		// all pop T and then S for S op T.
		expressionStack.push(new PartialInjectionFunctionSet<>(left, right));
		return true;
	}

	@Override
	public boolean exitTINJ(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		expressionStack.push(new TotalInjectionFunctionSet<>(left, right));
		return true;
	}

	@Override
	public boolean exitPSUR(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		expressionStack.push(new PartialSurjectionFunctionSet<>(left, right));
		return true;
	}

	@Override
	public boolean exitTSUR(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		expressionStack.push(new TotalSurjectionFunctionSet<>(left, right));
		return true;
	}

	@Override
	public boolean exitKID(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 1) {
			return false;
		}
		// id(S) with an explicit operand wraps that operand; the generic id without an operand is
		// handled by visitKID_GEN.
		expressionStack.push(new Identity(expressionStack.pop()));
		return true; 
	}

	@Override
	public boolean visitKID_GEN(AtomicExpression expr) {
		// The generic identity has no operand, so its domain comes from the relation type. Without
		// a type check there is nothing to derive it from, and an error is recorded.
		if (!expr.isTypeChecked()){
			addError("Can't build identity without typecheck");
			return false;
		}
		PowerSetType t = (PowerSetType) expr.getType();
		Type s = t.getSource();
		// The source of the relation type is turned back into an expression; for an identity over
		// S that expression is S.
		Expression dom = s.toExpression(FormulaFactory.getDefault());
		// A separate builder builds the domain so this builder's stacks stay untouched. If it
		// fails, its errors are copied here and this visit returns false.
		PredicatBuilder builder = new PredicatBuilder(table);
		builder.createExpression(dom, table, localIdentTables);
		if (builder.hasErrors()){
			for (PredicateBuilderError err : builder.getErrors()){
				builderErrors.add(err);
			}
			return false;
		}
		expressionStack.push(new IdentityGen(builder.getExpressionResult()));
		return true; 
	}

	@Override
	public boolean exitTBIJ(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		if (expressionStack.size() < 2) {
			return false;
		}
		IExpression right = expressionStack.pop();
		IExpression left = expressionStack.pop();
		// S >->> T builds the set of total bijections.
		expressionStack.push(new TotalBijectionSet<>(left, right));
		return true; 
	}

	@Override
	public boolean enterKPARTITION(MultiplePredicate pred) {
		// The mark bounds every argument of partition.
		expressionStack.push(ExpressionMark.mark);
		return true;
	}

	@Override
	public boolean exitKPARTITION(MultiplePredicate pred) {
		if (hasErrors()) {
			return false;
		}
		// partition(S, A, B) visits S first, so exprs[0] is S and the rest are the parts, giving
		// Partition(S, [A, B]). With fewer than two expressions the exit returns false without
		// recording an error.
		IExpression[] exprs = popAllExpression();
		if (exprs.length < 2) {
			return false;
		}
		IExpression[] subSet = new IExpression[exprs.length-1];
		System.arraycopy(exprs, 1, subSet, 0, exprs.length-1);
		predicateStack.push(new Partition<>(exprs[0], subSet));
		return true; 		
	}
	
	@Override
	public boolean exitBCOMP(AssociativeExpression expr) {
		if (hasErrors()) {
			return false;
		}
		// Backward composition is not built. An error is recorded, so the enclosing callbacks also
		// stop.
		addError("Not supported : Backward Composition");
		return false;
	}

	@Override
	public boolean exitKFINITE(SimplePredicate pred) {
		if (hasErrors()) {
			return false;
		}
		// finite(S) is likewise rejected with an error.
		addError("Not supported : finite");
		return false;
	}

	@Override
	public boolean exitPOW1(UnaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		// POW1 is rejected with an error.
		addError("Not supported : POW1");
		return false;
	}

	@Override
	public boolean enterQINTER(QuantifiedExpression expr) {
		// Returning false keeps the default visit out of the quantified intersection; exitQINTER
		// then records that it is not supported.
		return false;
	}

	@Override
	public boolean exitQINTER(QuantifiedExpression expr) {
		if (hasErrors()) {
			return false;
		}
		addError("Not supported : Quantified Intersection");
		return false;
	}

	@Override
	public boolean exitSREL(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		// The surjective, total surjective and total relation sets (SREL, STREL, TREL) are all
		// rejected with their own error message.
		addError("Not supported : Surjective Relation");
		return false;
	}

	@Override
	public boolean exitSTREL(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		addError("Not supported : Total Surjective Relation");
		return false;
	}

	@Override
	public boolean exitTREL(BinaryExpression expr) {
		if (hasErrors()) {
			return false;
		}
		addError("Not supported : Total Relation");
		return false;
	}
	
	@Override
	public boolean visitKPRED(AtomicExpression expr) {
		// pred and succ are leaves with no hasErrors() check, so each use records its own error
		// even after an earlier failure.
		addError("Not supported : pred");
		return false;
	}

	@Override
	public boolean visitKSUCC(AtomicExpression expr) {
		addError("Not supported : succ");
		return false;
	}
}
