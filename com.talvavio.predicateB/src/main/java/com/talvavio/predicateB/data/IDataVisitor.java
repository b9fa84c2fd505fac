/*
 * Declares a visitor with one callback per concrete data class, drawn from the expression,
 * predicate, iterator-provider and matcher packages; an object is handed a visitor through
 * IVisitable.accept. The callbacks have distinct names rather than overloads, so the callback a
 * node ends up in is chosen by its caller, not by Java overload resolution on its runtime type,
 * and related classes get no fallback from one another here. As a plain interface with no default
 * methods, it makes every implementation supply every callback, so adding a class here means
 * updating each visitor. All callbacks return void except visitAnonymous.
 */
package com.talvavio.predicateB.data;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.basic.MappletVariable;
import com.talvavio.predicateB.expression.basic.Variable;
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
import com.talvavio.predicateB.expression.relation.base.Function;
import com.talvavio.predicateB.expression.relation.base.Lambda;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.relation.operator.Closure1;
import com.talvavio.predicateB.expression.relation.operator.Composition;
import com.talvavio.predicateB.expression.relation.operator.Converse;
import com.talvavio.predicateB.expression.relation.operator.DirectProduct;
import com.talvavio.predicateB.expression.relation.operator.DomRes;
import com.talvavio.predicateB.expression.relation.operator.DomSub;
import com.talvavio.predicateB.expression.relation.operator.FuncImage;
import com.talvavio.predicateB.expression.relation.operator.Identity;
import com.talvavio.predicateB.expression.relation.operator.IdentityGen;
import com.talvavio.predicateB.expression.relation.operator.ImPrj1;
import com.talvavio.predicateB.expression.relation.operator.ImPrj2;
import com.talvavio.predicateB.expression.relation.operator.Over;
import com.talvavio.predicateB.expression.relation.operator.ParalleleProduct;
import com.talvavio.predicateB.expression.relation.operator.RanRes;
import com.talvavio.predicateB.expression.relation.operator.RanSub;
import com.talvavio.predicateB.expression.relation.operator.RelImage;
import com.talvavio.predicateB.expression.set.concreteSet.BigIntegerBitSet;
import com.talvavio.predicateB.expression.set.concreteSet.BitEnumeratedBSet;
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
import com.talvavio.predicateB.expression.set.concreteSet.TotalFunctionSet;
import com.talvavio.predicateB.expression.set.concreteSet.TotalInjectionFunctionSet;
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
import com.talvavio.predicateB.expression.set.upto.UptoUnion;
import com.talvavio.predicateB.iterator.ConstantIteratorProvider;
import com.talvavio.predicateB.iterator.ExistentialIteratorProvider;
import com.talvavio.predicateB.iterator.MultiAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.PowAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.SimpleAffectationIteratorProvider;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.matcher.SubRelationMatcher;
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

public interface IDataVisitor {

	/**
	 * The only callback typed by the general IExpression<?> instead of a concrete class, and the
	 * only one with a result, so it can receive any expression; what its boolean means is decided
	 * by each implementation.
	 */
	public boolean visitAnonymous(IExpression<?> iExpression);

	public void visitPartition(Partition<?> partition);

	/**
	 * BigIntegerBitSet, EnumeratedBSet and BitEnumeratedBSet each have their own callback, so a
	 * visitor treating enumerated sets alike must implement all three.
	 */
	public void visitBigIntegerBitSet(BigIntegerBitSet<?> bigBSet);

	/**
	 * Identity and IdentityGen are handled by separate callbacks, so code processing either class
	 * needs both.
	 */
	public void visitIdentity(Identity<?> identity);

	public void visitIdentityGen(IdentityGen<?> identityGen);

	/**
	 * The function- and relation-set classes, here and as TotalFunctionSet, PartialFunctionSet and
	 * RelationSet below, all take two unbounded type arguments, so an implementation sees their
	 * element types only as wildcards and needs casts to read typed members.
	 */
	public void visitPartialSurjectionFunctionSet(
			PartialSurjectionFunctionSet<?, ?> partialSurjectionFunctionSet);

	public void visitTotalInjectionFunctionSet(
			TotalInjectionFunctionSet<?, ?> totalInjectionFunctionSet);

	public void visitPartialInjectionFunctionSet(
			PartialInjectionFunctionSet<?, ?> partialInjectionFunctionSet);

	public void visitPow(Pow<?> pow);

	/**
	 * Mod and Expn, like Min, Max, Minus, UnMinus, Division, Plus, Multiplication and
	 * DefaultNumber, are non-generic, so their callbacks need no wildcard.
	 */
	public void visitMod(Mod mod);

	public void visitExpn(Expn expn);

	/**
	 * visitBool takes Pbool and visitBOOL takes BOOL; the names differ only in case, which Java
	 * treats as unrelated methods, so both must be implemented and an override must match the case
	 * exactly.
	 */
	public void visitBool(Pbool bool);

	public void visitBOOL(BOOL bool);

	/**
	 * False and True come from the expression package, whereas BFalse and BTrue further down come
	 * from the predicate package; they are four separate callbacks.
	 */
	public void visitFalse(False false1);

	public void visitTrue(True true1);

	/**
	 * UptoUnion, Upto and UptoIntersection are non-generic, unlike Union and Intersection, which
	 * take one type argument.
	 */
	public void visitUptoUnion(UptoUnion uptoUnion);

	public void visitTotalFunctionSet(TotalFunctionSet<?, ?> totalFunctionSet);

	public void visitPartialFunctionSet(PartialFunctionSet<?, ?> partialFunctionSet);

	public void visitRelationSet(RelationSet<?, ?> relationSet);

	/**
	 * Spelled with a lower-case p in provider, unlike the other iterator-provider callbacks; an
	 * implementing method must use this exact name, or the implementing class will not compile
	 * unless declared abstract.
	 */
	public void visitExistentialIteratorprovider(
            ExistentialIteratorProvider<?> existentialIteratorProvider);

	public void visitImPrj1(ImPrj1<?, ?> imPrj1);

	public void visitImPrj2(ImPrj2<?, ?> imPrj2);

	public void visitUnMinus(UnMinus unMinus);

	public void visitDivision(Division division);

	public void visitNatural(NATURAL natural);

	public void visitIntersection(Intersection<?> intersection);

	public void visitRanSub(RanSub<?, ?> ranSub);

	/**
	 * ParalleleProduct carries four type arguments and DirectProduct three, all wildcards, so
	 * neither callback can rely on any of those types without unchecked casts.
	 */
	public void visitParalleleProduct(ParalleleProduct<?, ?, ?, ?> paralleleProduct);

	public void visitDomRes(DomRes<?, ?> domRes);

	public void visitDirectProduct(DirectProduct<?, ?, ?> directProduct);

	public void visitQUnion(QUnion<?, ?> qUnion);

	public void visitMin(Min min);

	/**
	 * The iterator-provider callbacks are not grouped: PowAffectation and Constant here,
	 * Existential above, MultiAffectation and SimpleAffectation near the end, five in all.
	 */
	public void visitPowAffectationIteratorProvider(
			PowAffectationIteratorProvider<?> powAffectationIteratorProvider);

	public void visitConstantIteratorProvider(ConstantIteratorProvider<?> constantIteratorProvider);

	public void visitMax(Max max);

	public void visitMinus(Minus minus);

	public void visitCard(Card<?> card);

	public void visitDefaultNumber(DefaultNumber defaultNumber);

	public void visitMapplet(Mapplet<?, ?> mapplet);

	/**
	 * The four matcher callbacks sit together; SubRelationMatcher and MappletMatcher take two type
	 * arguments, SimpleMatcher and FreeMatcher one.
	 */
	public void visitSubRelationMatcher(SubRelationMatcher<?, ?> subRelationMatcher);

	public void visitSimpleMatcher(SimpleMatcher<?> simpleMatcher);

	public void visitMappletMatcher(MappletMatcher<?, ?> mappletMatcher);

	public void visitFreeMatcher(FreeMatcher<?> freeMatcher);

	/**
	 * Its parameter bounds the wildcard to IExpression subtypes, as does visitInclusionEq below;
	 * every other generic parameter here uses unbounded wildcards.
	 */
	public void visitMutableSet(MutableSet<? extends IExpression<?>> mutableBSet);

	public void visitINTEGER(INTEGER iNTEGER);

	public void visitEnumeratedBSet(EnumeratedBSet<?> enumeratedBSet);

	public void visitEmptySet(EmptySet<?> emptySet);

	public void visitBitEnumeratedBSet(BitEnumeratedBSet<?> bitEnumeratedBSet);

	public void visitSetMinus(SetMinus<?> setMinus);

	public void visitRan(Ran<?, ?> ran);

	public void visitDom(Dom<?, ?> dom);

	public void visitUnion(Union<?> union);

	public void visitUpto(Upto upto);

	public void visitUptoIntersection(UptoIntersection uptoIntersection);

	public void visitRelImage(RelImage<?, ?> relImage);

	public void visitRelation(Relation<?, ?> relation);

	public void visitRanRes(RanRes<?, ?> ranRes);

	public void visitDomSub(DomSub<?, ?> domSub);

	public void visitConverse(Converse<?, ?> converse);

	public void visitClosure1(Closure1<?> closure1);

	public void visitFunction(Function<?, ?> function);

	public void visitFuncimage(FuncImage<?, ?> funcimage);

	public void visitComposition(Composition<?, ?> composition);

	public void visitOver(Over<?, ?> over);

	public void visitMultiplication(Multiplication multiplication);

	public void visitPlus(Plus plus);

	public void visitCartesianProduct(CartesianProduct<?, ?> cartesianProduct);

	public void visitLambda(Lambda<?, ?> lambda);

	/**
	 * Variable takes one type argument and MappletVariable two; they are separate callbacks, as
	 * are Mapplet and MappletMatcher.
	 */
	public void visitVariable(Variable<?> variable);

	/**
	 * NotBelong, NotEqual, NotInclusion and NotInclusionEq are classes of their own with their own
	 * callbacks, apart from visitNegation, so a visitor must handle each negated form explicitly.
	 */
	public void visitBelong(Belong<?> belong);

	public void visitEqual(Equal<?> equal);

	public void visitInclusion(Inclusion<?> inclusion);

	public void visitNotInclusion(NotInclusion<?> notInclusion);

	public void visitNotEqual(NotEqual<?> notEqual);

	/**
	 * The propositional connectives, the numeric comparisons and both quantifiers are non-generic,
	 * so these callbacks take plain types.
	 */
	public void visitConjunction(Conjunction conjunction);

	public void visitDisjunction(Disjunction disjunction);

	public void visitEquivalence(Equivalence equivalence);

	public void visitImplication(Implication implication);

	public void visitNegation(Negation negation);

	public void visitNotBelong(NotBelong<?> notBelong);

	public void visitNotInclusionEq(NotInclusionEq<?> notInclusionEq);

	public void visitInclusionEq(InclusionEq<? extends IExpression<?>> inclusionEq);

	public void visitGreaterEqual(GreaterEqual greaterEqual);

	public void visitBFalse(BFalse bFalse);

	public void visitBTrue(BTrue bTrue);

	public void visitGreaterThan(GreaterThan greaterThan);

	public void visitLessEqual(LessEqual lessEqual);

	public void visitLessThan(LessThan lessThan);

	/**
	 * Existential from the quantification package is distinct from ExistentialIteratorProvider
	 * above; each has its own callback.
	 */
	public void visitExistential(Existential existential);

	public void visitUniversal(Universal universal);

	/**
	 * ComprehensiveSet takes one type argument and has its own callback, apart from the enumerated
	 * and bit-based sets earlier.
	 */
	public void visitComprehensiveSet(ComprehensiveSet<?> comprehensiveSet);

	public void visitMultiAffectationIteratorProvider(
			MultiAffectationIteratorProvider<?> multiAffectationIteratorProvider);

	public void visitSimpleAffectationIteratorProvider(
			SimpleAffectationIteratorProvider<?> simpleAffectationIteratorProvider);

	public void visitMappletVariable(MappletVariable<?, ?> mappletVariable);

	/**
	 * KUnion and KIntersection take one type argument, while QUnion above takes two.
	 */
	public void visitKUnion(KUnion<?> kunion);

	public void visitKIntersection(KIntersection<?> kIntersection);

}
