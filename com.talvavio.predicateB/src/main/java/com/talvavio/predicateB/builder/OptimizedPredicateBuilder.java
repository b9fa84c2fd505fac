package com.talvavio.predicateB.builder;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.predicate.IPredicate;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Stack;

import org.gallavan.core.ast.AssociativeExpression;
import org.gallavan.core.ast.AssociativePredicate;
import org.gallavan.core.ast.BinaryExpression;
import org.gallavan.core.ast.BinaryPredicate;
import org.gallavan.core.ast.BoolExpression;
import org.gallavan.core.ast.BoundIdentifier;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.Predicate;
import org.gallavan.core.ast.QuantifiedExpression;
import org.gallavan.core.ast.QuantifiedPredicate;
import org.gallavan.core.ast.RelationalPredicate;
import org.gallavan.core.ast.SetExtension;
import org.gallavan.core.ast.SimplePredicate;
import org.gallavan.core.ast.UnaryExpression;
import org.gallavan.core.ast.UnaryPredicate;

/**
 * The Class OptimizedPredicateBuilder visite l'arbre syntaxique et memorise
 * les valeurs calculees des expressions et predicats afin de ne pas les
 * recalculer. Les methodes "enterNNN" reutilisent une valeur deja calculee
 * si elle existe ; les methodes "exitNNN" memorisent la valeur calculee.
 * Une formule referencant un identificateur lie exterieur a elle n'est pas
 * memorisee. Une formule contenant une variable d'une table locale est
 * memorisee dans cette table, sinon dans la table globale.
 */
public class OptimizedPredicateBuilder extends PredicatBuilder {

	/** The expressions map. */
	private final Hashtable<Expression, IExpression<?>> expressionsMap = new Hashtable<>();

	/** The predicate map. */
	private final Hashtable<Predicate, IPredicate> predicateMap = new Hashtable<>();

	/** Pile des valeurs de curMax des formules englobantes. */
	private final Stack<Integer> curMaxStack = new Stack<Integer>();

	/** Plus grand indice d'identificateur lie rencontre dans la formule courante. */
	private int curMax = -1;

	/** Pile des tables locales. */
	private final Stack<LocalFormulaTable> localFormulaTable = new Stack<>();

	/**
	 * Instantiates a new optimized predicate builder.
	 */
	public OptimizedPredicateBuilder() {
		super(null, null);
	}

	/**
	 * Instantiates a new predicat builder possedant la typeTable specifiee.
	 *
	 * @param typeTable la typeTable a utiliser
	 */
	public OptimizedPredicateBuilder(IIdentTable<?> typeTable) {
		super(typeTable);
	}

	/**
	 * Cherche si une expression existe deja.
	 *
	 * @param expr l'expression a rechercher
	 * @return true si l'expression existe dans les valeurs deja calculees,
	 *         false dans le cas contraire
	 */
	private boolean isBuiltExp(Expression expr) {
		boolean result = false;
		for (int i = localFormulaTable.size() - 1; i >= 0 && !result; i--) {
			result = localFormulaTable.get(i).containsKey(expr);
		}
		if (!result) {
			result = expressionsMap.containsKey(expr);
		}
		return result;
	}

	/**
	 * Cherche si un predicat existe deja.
	 *
	 * @param pred le predicat a rechercher
	 * @return true si le predicat existe dans les valeurs deja calculees,
	 *         false dans le cas contraire
	 */
	private boolean isBuiltPred(Predicate pred) {
		boolean result = false;
		for (int i = localFormulaTable.size() - 1; i >= 0 && !result; i--) {
			result = localFormulaTable.get(i).containsKey(pred);
		}
		if (!result) {
			result = predicateMap.containsKey(pred);
		}
		return result;
	}

	/**
	 * Cherche si une expression existe deja. Si oui, l'expression calculee est placees dans expressionStack.
	 *
	 * @param expr l'expression a rechercher
	 * @return true si l'expression existe dans les valeurs deja calculees,
	 *         false dans le cas contraire
	 */
	private boolean processExpression(Expression expr) {
		IExpression<?> result = null;
		for (int i = localFormulaTable.size() - 1; i >= 0 && result == null; i--) {
			result = localFormulaTable.get(i).getExpression(expr);
		}
		if (result == null) {
			result = expressionsMap.get(expr);
		}
		if (result != null) {
			expressionStack.push(result);
			return true;
		}
		return false;
	}

	/**
	 * Cherche si un predicat existe deja. Si oui, le predicat calcule est
	 * places dans predicateStack
	 *
	 * @param pred le predicat a rechercher
	 * @return true si le predicat existe dans les valeurs deja calculees,
	 *         false dans le cas contraire
	 */
	private boolean processPredicate(Predicate pred) {
		IPredicate result = null;
		for (int i = localFormulaTable.size() - 1; i >= 0 && result == null; i--) {
			result = localFormulaTable.get(i).getPredicate(pred);
		}
		if (result == null) {
			result = predicateMap.get(pred);
		}
		if (result != null) {
			predicateStack.push(result);
			return true;
		}
		return false;
	}

	/**
	 * Place l'expression courante et les valeurs calcules dans la table des expressions evaluées
	 *
	 * @param expr l'expression a placer
	 */
	private final void addExpr(Expression expr) {
		if (curMax <= -1) {
			boolean result = false;
			IExpression<?> buildExpr = expressionStack.peek();
			for (int i = localFormulaTable.size() - 1; i >= 0 && !result; i--) {
				result = localFormulaTable.get(i).push(expr, buildExpr);
			}
			if (!result) {
				expressionsMap.put(expr, buildExpr);
			}
		}
	}

	/**
	 * Place le predicat courant et les valeurs calcules dans la table des predicats evalues.
	 *
	 * @param pred le predicat a placer
	 */
	private final void addPred(Predicate pred) {
		if (curMax <= -1) {
			boolean result = false;
			IPredicate buildPred = predicateStack.peek();
			for (int i = localFormulaTable.size() - 1; i >= 0 && !result; i--) {
				result = localFormulaTable.get(i).push(pred, buildPred);
			}
			if (!result) {
				predicateMap.put(pred, buildPred);
			}
		}
	}

	/**
	 * Visit BOUND_IDENT.
	 *
	 * @param ident
	 *            the ident
	 * @return true, if successful
	 */
	@Override
	public boolean visitBOUND_IDENT(BoundIdentifier ident) {
		if (ident.getBoundIndex() > curMax) {
			curMax = ident.getBoundIndex();
		}
		return super.visitBOUND_IDENT(ident);
	}

	/**
	 * Enter BINTER.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterBINTER(AssociativeExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterBINTER(expr);
	}

	/**
	 * Enter BUNION.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterBUNION(AssociativeExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterBUNION(expr);
	}

	/**
	 * Enter CSET.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterCSET(QuantifiedExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterCSET(expr);
	}

	/**
	 * Enter EXISTS.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterEXISTS(QuantifiedPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterEXISTS(pred);
	}

	/**
	 * Enter FCOMP.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterFCOMP(AssociativeExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterFCOMP(expr);
	}

	/**
	 * Enter FORALL.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterFORALL(QuantifiedPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterFORALL(pred);
	}

	/**
	 * Enter LAND.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterLAND(AssociativePredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterLAND(pred);
	}

	/**
	 * Enter LOR.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterLOR(AssociativePredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterLOR(pred);
	}

	/**
	 * Enter MUL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterMUL(AssociativeExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterMUL(expr);
	}

	/**
	 * Enter OVR.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterOVR(AssociativeExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterOVR(expr);
	}

	/**
	 * Enter PLUS.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterPLUS(AssociativeExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterPLUS(expr);
	}

	/**
	 * Enter QUNION.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterQUNION(QuantifiedExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterQUNION(expr);
	}

	/**
	 * Enter SETEXT.
	 *
	 * @param set
	 *            the set
	 * @return true, if successful
	 */
	@Override
	public boolean enterSETEXT(SetExtension set) {
		if (processExpression(set)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterSETEXT(set);
	}

	/**
	 * Exit BCOMP.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitBCOMP(AssociativeExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitBCOMP(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit BINTER.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitBINTER(AssociativeExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitBINTER(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit BUNION.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitBUNION(AssociativeExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitBUNION(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit CONVERSE.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitCONVERSE(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitCONVERSE(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit CPROD.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitCPROD(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitCPROD(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit CSET.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitCSET(QuantifiedExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitCSET(expr)) {
			curMax -= expr.getBoundIdentDecls().length;
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit DIV.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitDIV(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitDIV(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit DOMRES.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitDOMRES(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitDOMRES(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit DOMSUB.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitDOMSUB(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitDOMSUB(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit DPROD.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitDPROD(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitDPROD(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit EQUAL.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitEQUAL(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitEQUAL(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit EXISTS.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitEXISTS(QuantifiedPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitEXISTS(pred)) {
			curMax -= pred.getBoundIdentDecls().length;
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit EXPN.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitEXPN(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitEXPN(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit FCOMP.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitFCOMP(AssociativeExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitFCOMP(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit FORALL.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitFORALL(QuantifiedPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitFORALL(pred)) {
			curMax -= pred.getBoundIdentDecls().length;
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit FUNIMAGE.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitFUNIMAGE(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitFUNIMAGE(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit GE.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitGE(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitGE(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit GT.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitGT(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitGT(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit IN.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitIN(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitIN(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KBOOL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKBOOL(BoolExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKBOOL(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KCARD.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKCARD(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKCARD(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KDOM.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKDOM(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKDOM(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KFINITE.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitKFINITE(SimplePredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitKFINITE(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KID.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKID(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKID(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KINTER.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKINTER(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKINTER(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KMAX.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKMAX(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKMAX(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KMIN.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKMIN(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKMIN(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KPRJ1.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKPRJ1(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKPRJ1(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KPRJ2.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKPRJ2(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKPRJ2(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KRAN.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKRAN(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKRAN(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit KUNION.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitKUNION(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitKUNION(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit LAND.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitLAND(AssociativePredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitLAND(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit LE.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitLE(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitLE(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit LEQV.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitLEQV(BinaryPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitLEQV(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit LIMP.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitLIMP(BinaryPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitLIMP(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit LOR.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitLOR(AssociativePredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitLOR(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit LT.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitLT(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitLT(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit MAPSTO.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitMAPSTO(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitMAPSTO(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit MINUS.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitMINUS(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitMINUS(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit MOD.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitMOD(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitMOD(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit MUL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitMUL(AssociativeExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitMUL(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit NOT.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitNOT(UnaryPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitNOT(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit NOTEQUAL.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitNOTEQUAL(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitNOTEQUAL(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit NOTIN.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitNOTIN(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitNOTIN(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit NOTSUBSET.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitNOTSUBSET(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitNOTSUBSET(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit NOTSUBSETEQ.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitNOTSUBSETEQ(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitNOTSUBSETEQ(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit OVR.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitOVR(AssociativeExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitOVR(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit PFUN.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitPFUN(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitPFUN(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit PINJ.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitPINJ(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitPINJ(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit PLUS.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitPLUS(AssociativeExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitPLUS(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit POW.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitPOW(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitPOW(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit POW1.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitPOW1(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitPOW1(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit PPROD.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitPPROD(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitPPROD(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit PSUR.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitPSUR(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitPSUR(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit QINTER.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitQINTER(QuantifiedExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitQINTER(expr)) {
			curMax -= expr.getBoundIdentDecls().length;
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit QUNION.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitQUNION(QuantifiedExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitQUNION(expr)) {
			curMax -= expr.getBoundIdentDecls().length;
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit RANRES.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitRANRES(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitRANRES(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit RANSUB.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitRANSUB(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitRANSUB(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit REL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitREL(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitREL(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit RELIMAGE.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitRELIMAGE(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitRELIMAGE(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit SETEXT.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitSETEXT(SetExtension expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitSETEXT(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit SETMINUS.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitSETMINUS(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitSETMINUS(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit SREL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitSREL(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitSREL(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit STREL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitSTREL(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitSTREL(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit SUBSET.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitSUBSET(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitSUBSET(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit SUBSETEQ.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean exitSUBSETEQ(RelationalPredicate pred) {
		if (isBuiltPred(pred)) {
			return true;
		}
		if (super.exitSUBSETEQ(pred)) {
			addPred(pred);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit TBIJ.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitTBIJ(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitTBIJ(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit TFUN.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitTFUN(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitTFUN(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit TINJ.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitTINJ(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitTINJ(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;

	}

	/**
	 * Exit TREL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitTREL(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitTREL(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit TSUR.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitTSUR(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitTSUR(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit UNMINUS.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitUNMINUS(UnaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitUNMINUS(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit UPTO.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean exitUPTO(BinaryExpression expr) {
		if (isBuiltExp(expr)) {
			return true;
		}
		if (super.exitUPTO(expr)) {
			addExpr(expr);
			final int tmp = curMaxStack.pop();
			if (tmp > curMax) {
				curMax = tmp;
			}
			return true;
		}
		return false;
	}

	/**
	 * Enter BCOMP.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterBCOMP(AssociativeExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterBCOMP(expr);
	}

	/**
	 * Enter CONVERSE.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterCONVERSE(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterCONVERSE(expr);
	}

	/**
	 * Enter CPROD.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterCPROD(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterCPROD(expr);
	}

	/**
	 * Enter DIV.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterDIV(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterDIV(expr);
	}

	/**
	 * Enter DOMRES.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterDOMRES(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterDOMRES(expr);
	}

	/**
	 * Enter DOMSUB.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterDOMSUB(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterDOMSUB(expr);
	}

	/**
	 * Enter DPROD.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterDPROD(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterDPROD(expr);
	}

	/**
	 * Enter EQUAL.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterEQUAL(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterEQUAL(pred);
	}

	/**
	 * Enter EXPN.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterEXPN(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterEXPN(expr);
	}

	/**
	 * Enter FUNIMAGE.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterFUNIMAGE(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterFUNIMAGE(expr);
	}

	/**
	 * Enter GE.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterGE(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterGE(pred);
	}

	/**
	 * Enter GT.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterGT(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterGT(pred);
	}

	/**
	 * Enter IN.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterIN(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterIN(pred);
	}

	/**
	 * Enter KBOOL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKBOOL(BoolExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKBOOL(expr);
	}

	/**
	 * Enter KCARD.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKCARD(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKCARD(expr);
	}

	/**
	 * Enter KDOM.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKDOM(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKDOM(expr);
	}

	/**
	 * Enter KFINITE.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterKFINITE(SimplePredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKFINITE(pred);
	}

	/**
	 * Enter KID.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKID(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKID(expr);
	}

	/**
	 * Enter KINTER.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKINTER(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKINTER(expr);
	}

	/**
	 * Enter KMAX.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKMAX(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKMAX(expr);
	}

	/**
	 * Enter KMIN.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKMIN(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKMIN(expr);
	}

	/**
	 * Enter KPRJ1.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKPRJ1(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKPRJ1(expr);
	}

	/**
	 * Enter KPRJ2.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKPRJ2(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKPRJ2(expr);
	}

	/**
	 * Enter KRAN.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKRAN(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKRAN(expr);
	}

	/**
	 * Enter KUNION.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterKUNION(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterKUNION(expr);
	}

	/**
	 * Enter LE.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterLE(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterLE(pred);
	}

	/**
	 * Enter LEQV.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterLEQV(BinaryPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterLEQV(pred);
	}

	/**
	 * Enter LIMP.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterLIMP(BinaryPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterLIMP(pred);
	}

	/**
	 * Enter LT.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterLT(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterLT(pred);
	}

	/**
	 * Enter MAPSTO.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterMAPSTO(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterMAPSTO(expr);
	}

	/**
	 * Enter MINUS.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterMINUS(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterMINUS(expr);
	}

	/**
	 * Enter MOD.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterMOD(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterMOD(expr);
	}

	/**
	 * Enter NOT.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterNOT(UnaryPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterNOT(pred);
	}

	/**
	 * Enter NOTEQUAL.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterNOTEQUAL(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterNOTEQUAL(pred);
	}

	/**
	 * Enter NOTIN.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterNOTIN(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterNOTIN(pred);
	}

	/**
	 * Enter NOTSUBSET.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterNOTSUBSET(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterNOTSUBSET(pred);
	}

	/**
	 * Enter NOTSUBSETEQ.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterNOTSUBSETEQ(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterNOTSUBSETEQ(pred);
	}

	/**
	 * Enter PFUN.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterPFUN(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterPFUN(expr);
	}

	/**
	 * Enter PINJ.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterPINJ(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterPINJ(expr);
	}

	/**
	 * Enter POW.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterPOW(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterPOW(expr);
	}

	/**
	 * Enter POW1.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterPOW1(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterPOW1(expr);
	}

	/**
	 * Enter PPROD.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterPPROD(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterPPROD(expr);
	}

	/**
	 * Enter PSUR.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterPSUR(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterPSUR(expr);
	}

	/**
	 * Enter QINTER.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterQINTER(QuantifiedExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterQINTER(expr);
	}

	/**
	 * Enter RANRES.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterRANRES(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterRANRES(expr);
	}

	/**
	 * Enter RANSUB.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterRANSUB(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterRANSUB(expr);
	}

	/**
	 * Enter REL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterREL(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterREL(expr);
	}

	/**
	 * Enter RELIMAGE.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterRELIMAGE(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterRELIMAGE(expr);
	}

	/**
	 * Enter SETMINUS.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterSETMINUS(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterSETMINUS(expr);
	}

	/**
	 * Enter SREL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterSREL(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterSREL(expr);
	}

	/**
	 * Enter STREL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterSTREL(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterSTREL(expr);
	}

	/**
	 * Enter SUBSET.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterSUBSET(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterSUBSET(pred);
	}

	/**
	 * Enter SUBSETEQ.
	 *
	 * @param pred
	 *            the pred
	 * @return true, if successful
	 */
	@Override
	public boolean enterSUBSETEQ(RelationalPredicate pred) {
		if (processPredicate(pred)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterSUBSETEQ(pred);
	}

	/**
	 * Enter TBIJ.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterTBIJ(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterTBIJ(expr);
	}

	/**
	 * Enter TFUN.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterTFUN(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterTFUN(expr);
	}

	/**
	 * Enter TINJ.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterTINJ(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterTINJ(expr);
	}

	/**
	 * Enter TREL.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterTREL(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterTREL(expr);
	}

	/**
	 * Enter TSUR.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterTSUR(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterTSUR(expr);
	}

	/**
	 * Enter UNMINUS.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterUNMINUS(UnaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterUNMINUS(expr);
	}

	/**
	 * Enter UPTO.
	 *
	 * @param expr
	 *            the expression
	 * @return true, if successful
	 */
	@Override
	public boolean enterUPTO(BinaryExpression expr) {
		if (processExpression(expr)) {
			return false;
		}
		curMaxStack.push(curMax);
		curMax = -1;
		return super.enterUPTO(expr);
	}

	/**
	 * Vide les tables des valeurs memorisees.
	 */
	@Override
	public void init() {
		expressionsMap.clear();
		predicateMap.clear();
		localFormulaTable.clear();
	}

	@Override
	protected boolean createAffectationIterator(PredicateSpliter spliter) {
		int sav = curMax;
		boolean result = super.createAffectationIterator(spliter);
		curMax = sav;
		return result;
	}

	/**
	 * Push table.
	 *
	 * @param variableNames
	 *            les noms des variable de la nouvelle table
	 */
	public void pushTable(final HashSet<String> variableNames) {
		assert variableNames != null;
		localFormulaTable.push(new LocalFormulaTable(variableNames));
	}

	/**
	 * Pops the table.
	 */
	public void popTable() {
		localFormulaTable.pop();
	}


	/**
	 * LocalFormulaTable, table memorisant les valeurs des formules dependant d'une ou plusieurs variables
	 */
	private class LocalFormulaTable {
		/** The identifiers name. */
		private final HashSet<String> identifiers;

		/** The expressions loc map. */
		private final Hashtable<Expression, IExpression<?>> expressionsLocMap = new Hashtable<>();

		/** The predicate loc map. */
		private final Hashtable<Predicate, IPredicate> predicateLocMap = new Hashtable<>();

		public LocalFormulaTable(final HashSet<String> identifiers) {
			this.identifiers = identifiers;
		}

		public boolean containsKey(Expression expr) {
			return expressionsLocMap.containsKey(expr);
		}

		public boolean containsKey(Predicate pred) {
			return predicateLocMap.containsKey(pred);
		}

		public IExpression<?> getExpression(Expression expr) {
			return expressionsLocMap.get(expr);
		}

		public IPredicate getPredicate(Predicate pred) {
			return predicateLocMap.get(pred);
		}

		private boolean containsOneIdent(Formula<?> formula) {
			boolean result = false;
			for (FreeIdentifier ident : formula.getFreeIdentifiers()) {
				result = identifiers.contains(ident.getName());
				if (result) {
					break;
				}
			}
			return result;
		}

		public boolean push(Expression expr, IExpression<?> value) {
			boolean result = containsOneIdent(expr);
			if (result) {
				expressionsLocMap.put(expr, value);
			}
			return result;
		}

		public boolean push(Predicate pred, IPredicate value) {
			boolean result = containsOneIdent(pred);
			if (result) {
				predicateLocMap.put(pred, value);
			}
			return result;
		}
	}

}
