package com.talvavio.predicateB.builder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.gallavan.core.ast.AssociativePredicate;
import org.gallavan.core.ast.BinaryExpression;
import org.gallavan.core.ast.BoundIdentDecl;
import org.gallavan.core.ast.BoundIdentifier;
import org.gallavan.core.ast.DefaultVisitor;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;
import org.gallavan.core.ast.QuantifiedExpression;
import org.gallavan.core.ast.QuantifiedPredicate;
import org.gallavan.core.ast.RelationalPredicate;

public class PredicateSpliter extends DefaultVisitor {

	protected Hashtable<Predicate, Vector<NodePredicate>> nodePredicate = new Hashtable<Predicate, Vector<NodePredicate>>();

	private final BoundIdentDecl[] boundIdentifers;
	private Predicate[] predicates;
	private Vector<NodePredicate> iterPred = new Vector<NodePredicate>();
	private Vector<Predicate> bodyPred = new Vector<Predicate>();
	private Vector<String> ref = new Vector<String>();

	private int nbLocalIdentifier;
	private Vector<String> freeIdent;

	public PredicateSpliter(Predicate pred, BoundIdentDecl[] boundIdent) {
		this.boundIdentifers = boundIdent;

		if (pred instanceof AssociativePredicate && pred.getTag() == Formula.LAND) {
			this.predicates = ((AssociativePredicate) pred).getChildren();
		}
		else {
			this.predicates = new Predicate[1];
			predicates[0] = pred;
		}

		for (Predicate child : predicates)
			processPredicate(child, child);
	}

	public boolean splitPredicate() {
		// On reutilise les identifiants pour les predicats d'iteration
		// (k = E, k : E, ...)
		// Sinon il faut rajouter une expression ensembliste

		Vector<String> toProcess = new Vector<String>();
		for (BoundIdentDecl b : boundIdentifers) {
			toProcess.add(b.getName());
		}

		int curIndexPred = 0;
		boolean result = true;

		while ( !toProcess.isEmpty() && curIndexPred < predicates.length && result ) {
			Predicate curPred = predicates[curIndexPred];
			curIndexPred++;

			boolean ignore = false;
			if (curPred.getTag() == Formula.IN) {
				// Appartenance a INTEGER : predicat ignore
				final Expression right = ((RelationalPredicate) curPred).getRight();
				ignore = (right.getTag() == Formula.INTEGER);
			}

			if ( ! ignore) {
				String[] freeIdents = getFreeIdentifier(curPred);

				ArrayList<String> toIterate = new ArrayList<String>();
				for (String ident : freeIdents) {
					if (toProcess.contains(ident)) {
						toIterate.add(ident);
						toProcess.remove(ident);
					}
				}

				if (toIterate.size() != 0) {
					if (canIterate(toIterate, curPred)) {
						String[] tmp = new String[toIterate.size()];
						tmp = toIterate.toArray(tmp);
						iterPred.add(new NodePredicate(curPred, tmp, new String[0]));
					} 
					else {
						result = false;
					}
				} else if (!iterPred.isEmpty()) {
					iterPred.get(iterPred.size() - 1).addContrainte(curPred);
				} else {
					result = false; // Si on veut iterer sur le domaine il faut avoir un predicat d'iteration avant...
				}
			}
		}

		// On sauvegarde les identifiants que l'on n'a pas encore traites
		this.freeIdent = toProcess;

		for (; curIndexPred < predicates.length; curIndexPred++) {
			bodyPred.add(predicates[curIndexPred]);
		}

		return result;
	}

	// Verifie que l'on peut bien faire une iteration sur les identifiants
	// en parametres en se servant du predicat donne...
	private boolean canIterate(ArrayList<String> toIterate, Predicate pred) {
		boolean result = false;

		switch (pred.getTag()) {
		case Formula.EQUAL:
		case Formula.IN: {
			// Tous les identifiants doivent apparaitre dans la partie gauche
			final Expression left = ((RelationalPredicate) pred).getLeft();
			result = allIdentIn(toIterate, left);
			break;
		}
		case Formula.SUBSET:
		case Formula.SUBSETEQ: {
			// Il ne doit y avoir qu'un seul identifiant, celui en cours !
			if (toIterate.size() == 1) {
				String n = toIterate.get(0);
				final Expression left = ((RelationalPredicate) pred).getLeft();
				if (left.getTag() == Formula.BOUND_IDENT) {
					int index = ((BoundIdentifier) left).getBoundIndex();
					if (index >= nbLocalIdentifier
							&& index - nbLocalIdentifier < this.boundIdentifers.length) {
						result = n.equals(getName((BoundIdentifier) left));
					}
				}

				if (result) {
					// On regarde si la partie droite ne depend pas de l'identifiant
					Expression right = ((RelationalPredicate) pred).getRight();
					result = isNotFreeIn(n, right);
				}
			}
			break;
		}
		case Formula.EXISTS: {
			// Predicat quantifie : on decale les indices des identifiants lies
			final Predicate subPred = ((QuantifiedPredicate) pred).getPredicate();
			this.nbLocalIdentifier += ((QuantifiedPredicate) pred).getBoundIdentDecls().length;

			if (subPred.getTag() == Formula.EQUAL) {
				result = canIterate(toIterate, subPred);
			} else if (subPred.getTag() == Formula.LAND) {
				AssociativePredicate and = (AssociativePredicate) subPred;

				// Identifiants restant a traiter
				ArrayList<String> toProcess = new ArrayList<String>();
				toProcess.addAll(toIterate);

				result = true;
				for (Predicate p : and.getChildren()) {
					if (p.getTag() == Formula.EQUAL) {
						String[] freeArr = getFreeIdentifier(p);
						ArrayList<String> toIterateChild = new ArrayList<String>();
						for (String s : freeArr) {
							if (toProcess.contains(s)) {
								toIterateChild.add(s);
								toProcess.remove(s);
							}
						}
						if (toIterateChild.size() != 0) {
							result = canIterate(toIterateChild, p);
						}
					}

					if (!result) {
						break; // Je casse le for, on est sur que l'on ne peut pas
					}
				}

				result = result && toProcess.isEmpty();
			}

			this.nbLocalIdentifier -= ((QuantifiedPredicate) pred).getBoundIdentDecls().length;
			break;
		}
		default:
			break;
		}
		return result;
	}

	// Verifie que tous les identifiants de la liste apparaissent dans l'expression,
	// uniquement sous la forme d'un identifiant lie ou d'un maplet.
	private boolean allIdentIn(ArrayList<String> toIterate, Expression expr) {
		boolean result = true;
		for (String s : toIterate) {
			result = inIterate(s, expr);
			if (!result)
				break;
		}
		return result;
	}

	private boolean inIterate(String s, Expression expr) {
		boolean result;
		switch (expr.getTag()) {
		case Formula.BOUND_IDENT: {
			BoundIdentifier boundIdent = (BoundIdentifier) expr;
			int index = boundIdent.getBoundIndex();
			if (index >= nbLocalIdentifier
					&& index - nbLocalIdentifier < this.boundIdentifers.length) {
				result = s.equals(getName(boundIdent));
			} else {
				result = false;
			}
			break;
		}
		case Formula.MAPSTO: {
			BinaryExpression mapsto = (BinaryExpression) expr;
			Expression right = mapsto.getRight();
			Expression left = mapsto.getLeft();

			result = (inIterate(s, right) && isNotFreeIn(s, left)) || (inIterate(s, left) && isNotFreeIn(s, right));

			break;
		}
		default:
			result = false;
			break;
		}
		return result;
	}

	private boolean isNotFreeIn(String s, Formula<?> f) {
		boolean result = true;

		String[] freeIdents = getFreeIdentifier(f);
		for (String ident : freeIdents) {
			if (ident.equals(s)) {
				result = false;
				break;
			}
		}
		return result;
	}

	public boolean createEnumeratorOld() {
		Vector<String> toProcess = new Vector<String>();
		for (BoundIdentDecl b : this.boundIdentifers) {
			toProcess.add(b.getName());
		}

		int curIndexPred = 0;
		while (!toProcess.isEmpty() && curIndexPred < predicates.length) {
			Predicate curPred = predicates[curIndexPred];
			curIndexPred++;

			Vector<NodePredicate> nodePreds = nodePredicate.get(curPred);
			if (nodePreds != null) {
				boolean used = false;

				// Normalement l'ordre dans la version d'origine des identifiants liees
				// est respectee...
				for (NodePredicate nodePred : nodePreds) {
					boolean result = false;
					Vector<String> removed = new Vector<String>();

					for (String s : nodePred.idents) {
						if (toProcess.remove(s)) {
							// Attention ca traite un identifiant! Il faudrait que
							// tous soient de meme type
							removed.add(s);
							result = true;
						}
					}

					if (result) {
						for (String s : nodePred.refs) {
							result = result && ( ! toProcess.contains(s));
						}
					}

					if (result) {
						iterPred.add(nodePred);
						used = true;
						break;
					} else {
						// Pas besoin de traiter les iterations... on a des
						// dependances !
						toProcess.addAll(removed);
					}
				}

				if (!used) {
					if (!iterPred.isEmpty()) {
						iterPred.get(iterPred.size() - 1).addContrainte(curPred);
					}
					else {
						return false;
					}
				}
			} 
			else {
				/* Je ne garde que les cas particuliers, pas dependants d'un
				 * identifiant mais necessaires a l'iteration (mais il
				 * peut y avoir des dependances entre eux...).
				 */

				boolean toAdd = true;
				if (curPred.getTag() == Formula.IN) {
					// Appartenance a INTEGER : predicat ignore
					final Expression right = ((RelationalPredicate) curPred).getRight();
					toAdd = right.getTag() != Formula.INTEGER;
				}

				if (toAdd) {
					if (iterPred.isEmpty())
						return false; // Si on veut iterer sur le domaine il faut
					// avoir un predicat d'iteration avant...
					else
						iterPred.get(iterPred.size() - 1)
						.addContrainte(curPred);
				}
			}
		}

		// Les predicats restants forment le corps
		for (; curIndexPred < predicates.length; curIndexPred++) {
			bodyPred.add(predicates[curIndexPred]);
		}

		return true;
	}

	// father est une variable qui pointe sur le pere afin de savoir
	// si le fils est un fils direct de la conjonction ou non.
	// On construit des NodePredicate autant de fois que necessaire
	// avec le meme pere.
	private boolean processPredicate(Predicate pred, Predicate father) {
		assert (pred != null);

		boolean result = false;
		switch (pred.getTag()) {
		case Formula.EQUAL:
			// k = E -> k appartient a E donc.. ATTENTION... considere que E
			// contient k !

			// Normalement on ne construit que des predicats qui sont elligible !
			// Une conjonction de predicats elligible n'a pas de dependance entre...
			result = processSym((RelationalPredicate) pred, father);

			break;
		case Formula.IN:
		case Formula.SUBSET:
		case Formula.SUBSETEQ: {
			final Expression right = ((RelationalPredicate) pred).getRight();

			// On ne traite pas si le predicat n'est pas un fils direct ou
			// si la partie droite est INTEGER, NATURAL ou NATURAL1
			if (father != pred || right.getTag() == Formula.INTEGER
					|| right.getTag() == Formula.NATURAL
					|| right.getTag() == Formula.NATURAL1) {
				result = false;
			}
			else {
				final Expression left = ((RelationalPredicate) pred).getLeft();
				if (left.getTag() == Formula.BOUND_IDENT || left.getTag() == Formula.MAPSTO) {
					result = addNodes(left, pred);
				}
				else {
					result = false;
				}
			}
			break;
			}
		case Formula.LAND: {
			AssociativePredicate and = (AssociativePredicate) pred;
			for (Predicate p : and.getChildren()) {
				processPredicate(p, father);
			}
			break;
		}
		case Formula.EXISTS:
			// Predicat quantifie : on decale les indices des identifiants lies
			final Predicate subPred = ((QuantifiedPredicate) pred).getPredicate();
			this.nbLocalIdentifier += ((QuantifiedPredicate) pred).getBoundIdentDecls().length;

			processPredicate(subPred, father);

			this.nbLocalIdentifier -= ((QuantifiedPredicate) pred).getBoundIdentDecls().length;
			break;
		default:
			break;
		}
		return result;
	}

	private boolean processSym(RelationalPredicate equal, Predicate father) {
		boolean result = false;
		final Expression left = equal.getLeft();
		if (left.getTag() == Formula.BOUND_IDENT || left.getTag() == Formula.MAPSTO) {
			result = addNodes(left, father);
		}

		final Expression right = equal.getRight();
		boolean resultRight = false;
		if (right.getTag() == Formula.BOUND_IDENT || right.getTag() == Formula.MAPSTO) {
			resultRight = addNodes(right, father);
		}

		result = result || resultRight;

		return result;
	}

	private boolean addNodes(Expression exp, Predicate pred) {
		assert (exp != null && pred != null);
		boolean result = false;

		this.ref.clear();
		exp.accept(this);
		if (ref.size() != 0) {
			String[] idents = new String[ref.size()];
			idents = ref.toArray(idents);

			this.ref.clear();
			// pred is a top-level predicate: it is visited from outside any quantifier
			final int nbLocal = this.nbLocalIdentifier;
			this.nbLocalIdentifier = 0;
			pred.accept(this);
			this.nbLocalIdentifier = nbLocal;
			String[] refs;
			refs = new String[ref.size()];
			refs = ref.toArray(refs);

			Vector<NodePredicate> nP = nodePredicate.get(pred);
			if (nP == null) {
				nP = new Vector<NodePredicate>();
				nodePredicate.put(pred, nP);
			}
			nP.add(new NodePredicate(pred, idents, refs));
			result = true;
		}

		return result;
	}

	private String[] getFreeIdentifier(Formula<?> f) {
		this.ref.clear();
		f.accept(this);
		String[] refs = new String[ref.size()];
		refs = ref.toArray(refs);
		return refs;
	}

	public Vector<Predicate> getBodyPred() {
		return bodyPred;
	}

	public Vector<NodePredicate> getIterPred() {
		return iterPred;
	}

	protected class NodePredicate {
		protected Predicate pred;
		protected final String[] idents;
		protected final String[] refs;
		private Vector<Predicate> constraints = new Vector<Predicate>();

		public NodePredicate(Predicate p, String[] i, String[] r) {
			this.pred = p;
			this.idents = i;
			this.refs = r;
		}

		public void addContrainte(Predicate p) {
			constraints.add(p);
		}

		public Vector<Predicate> getContrainte() {
			return constraints;
		}
	}

	// Nom de l'identifiant lie correspondant
	private String getName(BoundIdentifier ident) {
		return this.boundIdentifers[this.boundIdentifers.length - (ident.getBoundIndex() - this.nbLocalIdentifier) - 1].getName();
	}

	@Override
	public boolean visitBOUND_IDENT(BoundIdentifier ident) {
		int index = ident.getBoundIndex();
		if (index >= nbLocalIdentifier
				&& index - nbLocalIdentifier < this.boundIdentifers.length) {
			ref.add(boundIdentifers[this.boundIdentifers.length - (index - nbLocalIdentifier) - 1].getName());
		}
		return true;
	}

	@Override
	public boolean enterCSET(QuantifiedExpression expr) {
		this.nbLocalIdentifier += expr.getBoundIdentDecls().length;
		return true;
	}

	@Override
	public boolean enterEXISTS(QuantifiedPredicate pred) {
		this.nbLocalIdentifier += pred.getBoundIdentDecls().length;
		return true;
	}

	@Override
	public boolean enterFORALL(QuantifiedPredicate pred) {
		this.nbLocalIdentifier += pred.getBoundIdentDecls().length;
		return true;
	}

	@Override
	public boolean enterQINTER(QuantifiedExpression expr) {
		this.nbLocalIdentifier += expr.getBoundIdentDecls().length;
		return true;
	}

	@Override
	public boolean enterQUNION(QuantifiedExpression expr) {
		this.nbLocalIdentifier += expr.getBoundIdentDecls().length;
		return true;
	}

	@Override
	public boolean exitCSET(QuantifiedExpression expr) {
		this.nbLocalIdentifier -= expr.getBoundIdentDecls().length;
		return true;
	}

	@Override
	public boolean exitEXISTS(QuantifiedPredicate pred) {
		this.nbLocalIdentifier -= pred.getBoundIdentDecls().length;
		return true;
	}

	@Override
	public boolean exitFORALL(QuantifiedPredicate pred) {
		this.nbLocalIdentifier -= pred.getBoundIdentDecls().length;
		return true;
	}

	@Override
	public boolean exitQINTER(QuantifiedExpression expr) {
		this.nbLocalIdentifier -= expr.getBoundIdentDecls().length;
		return true;
	}

	@Override
	public boolean exitQUNION(QuantifiedExpression expr) {
		this.nbLocalIdentifier -= expr.getBoundIdentDecls().length;
		return true;
	}

	public Vector<String> getFreeIdent() {
		return this.freeIdent;
	}
}
