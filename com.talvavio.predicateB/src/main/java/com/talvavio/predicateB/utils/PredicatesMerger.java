/*
 * Groups the conjuncts of a predicate so that conjuncts sharing a name from variablesName form one
 * conjunction. split chains the conjuncts, in order, into nodes that record their tracked names,
 * then merges from the head repeatedly, emitting a node once merge returns it unchanged.
 */
package com.talvavio.predicateB.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.gallavan.core.ast.AssociativePredicate;
import org.gallavan.core.ast.BoundIdentifier;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.Predicate;

public class PredicatesMerger implements Serializable {
	private static final long serialVersionUID = 4600618476568332486L;
	private final HashSet<String> variablesName;
	private final String[] boundName;
	private final Predicate[] conj;

	/**
	 * Linked-list node; as an inner class it reads the enclosing merger's variablesName and
	 * boundName.
	 */
	public class PreQuantifiedPredicate {
		private final Predicate pred;
		private final HashSet<String> freeVariables;
		private final PreQuantifiedPredicate next;

		public PreQuantifiedPredicate(Predicate pred, PreQuantifiedPredicate next) {
			assert pred != null;
			this.pred = pred;
			this.next = next;
			HashSet<String> variables = new HashSet<String>();

			for (FreeIdentifier fI : pred.getFreeIdentifiers()) {
				if (variablesName.contains(fI.getName())) {
					variables.add(fI.getName());
				}
			}

			for (BoundIdentifier bI : pred.getBoundIdentifiers()) {
				String name = getName(bI.getBoundIndex());
				if (variablesName.contains(name)) {
					variables.add(name);
				}
			}
			this.freeVariables = variables;
		}
		
		
		
		/**
		 * Used by merge to take the already collected variable set without rescanning the
		 * predicate.
		 */
		public PreQuantifiedPredicate(AssociativePredicate pred, PreQuantifiedPredicate next, HashSet<String> variables) {
			super();
			this.pred = pred;
			this.next = next;
			this.freeVariables = variables;
		}



		private String getName(int boundIndex) {
			// Bound index 0 maps to the last name: with boundName {a, b}, index 0 gives b.
			return boundName[boundName.length - 1 - boundIndex];
		}

		
		public PreQuantifiedPredicate merge() {
			List<Predicate> predicates = new ArrayList<Predicate>() ;
			HashSet<String> variables = new HashSet<String>();
			PreQuantifiedPredicate cur=this;
			// The head is always taken; the walk stops at the first node sharing a variable with
			// the head, absorbing every independent node passed.
			while (cur != null && (cur ==this || ! depends(cur) )) {
				predicates.add(cur.pred);
				variables.addAll(cur.freeVariables);
				cur=cur.next;				
			}
			// No dependent node was found, so the same instance is returned, which split treats as
			// final.
			if (cur == this || cur == null) {
				return this;
			}
			predicates.add(cur.pred);
			variables.addAll(cur.freeVariables);
			FormulaFactory ff = FormulaFactory.getDefault();
			AssociativePredicate predResult = ff.makeAssociativePredicate(Formula.LAND, predicates, null);
			// Example: A{x}, B{y}, C{x} yields one node LAND(A, B, C) with {x, y}, linked to
			// whatever followed C.
			return new PreQuantifiedPredicate(predResult, cur.next, variables);

		}


		private boolean depends(PreQuantifiedPredicate node) {
			for (String n : freeVariables) {
				if(node.freeVariables.contains(n)){
					return true;
				}
			}
			return false;
		}
		
		
		
		public Predicate getPredicate() {
			return pred;
		}

		public boolean hasVariables() {
			return ! freeVariables.isEmpty();
		}
		
		public List<String> getVariable() {
			return new ArrayList<String>(freeVariables);
		}


		public String toString() {
			return freeVariables + " : " + pred;
		}
	}

	public PredicatesMerger(HashSet<String> variablesName, String[] boundName, Predicate conj) {
		assert  variablesName != null && boundName != null && conj != null ;
		this.variablesName=variablesName;
		this.boundName=boundName;
		// Only the top-level conjunction is split; a single non-conjunctive predicate becomes the
		// sole conjunct.
		if (conj.getTag() == Formula.LAND) {
			this.conj = ((AssociativePredicate) conj).getChildren();
		}
		else {
			this.conj = new Predicate[]{conj};
		}
	}
	public PredicatesMerger(HashSet<String> variablesName, String[] boundName, Predicate[] list) {
		assert  variablesName != null && boundName != null && list != null;
		this.variablesName=variablesName;
		this.boundName=boundName;
		this.conj=list;
	}

	public List<PreQuantifiedPredicate> split() {
		PreQuantifiedPredicate cur = null,next = null;
		// Built back to front so each node links to its successor and cur ends on the first
		// conjunct.
		for(int i = conj.length -1 ; i >= 0 ; i--){
			cur = new PreQuantifiedPredicate(conj[i], next);
			next = cur;
		}
		List<PreQuantifiedPredicate> result = new ArrayList<PredicatesMerger.PreQuantifiedPredicate>();
		while (cur != null) {
			PreQuantifiedPredicate merged = cur.merge();
			// Identity decides: the same node is emitted, a merged one is retried as the new head.
			if (merged == cur) {
				result.add(merged);
				cur=cur.next;
			}
			else {
				cur = merged;
			}
				
		}
		return result;
	}


}
