/*
 * Groups ordered predicates that share identifiers. A group starts from one predicate and its
 * identifiers, and groups over a range of a list can be merged into one. hasCommonDepend tells
 * whether two groups overlap. getPredicate rebuilds a group as one existentially quantified
 * conjunction over its free identifiers.
 */
package org.dranolix.core.internal.builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.gallavan.core.ast.BoundIdentDecl;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.Identifier;
import org.gallavan.core.ast.Predicate;

public class Dependencies {
	private final ArrayList<PredicateOrderer.IPred> preds = new ArrayList<>();
	private final Set<Identifier> identifiers;

	public Dependencies(final PredicateOrderer.IPred p) {
		preds.add(p);
		identifiers = p.getAllIdentifiers();
	}

	/**
	 * Merges the entries from through to of result, both inclusive, so from 1 to 3 joins three
	 * groups; predicates keep list order and the identifier set is new.
	 */
	public Dependencies(final ArrayList<Dependencies> result, final int from, final int to) {
		this.identifiers = new HashSet<>();
		for (int index = from; index <= to; index++) {
			final Dependencies d = result.get(index);
			identifiers.addAll(d.identifiers);
			preds.addAll(d.preds);
		}
	}

	/**
	 * An empty identifier set never overlaps anything.
	 */
	public boolean hasCommonDepend(final Dependencies d) {
		for (final Identifier ident : identifiers) {
			if (d.identifiers.contains(ident)) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<PredicateOrderer.IPred> getPreds() {
		return preds;
	}

	public Predicate getPredicate() {
		final FormulaFactory ff = FormulaFactory.getDefault();
		final Collection<BoundIdentDecl> boundIdentifiers = new ArrayList<>();
		final ArrayList<Predicate> predicates = new ArrayList<>();
		for (final PredicateOrderer.IPred p : preds) {
			predicates.add(p.getPredicate());
			for (final Predicate constraint : p.getConstraints()) {
				predicates.add(constraint);
			}
		}
		// An empty conjunction, as from a merge over an empty range, becomes the literal true.
		if (predicates.size() == 0) {
			return ff.makeLiteralPredicate(Formula.BTRUE, null);
		}
		Predicate pred;
		// A single predicate is used as is, which avoids a one-operand LAND.
		if (predicates.size() == 1) {
			pred = predicates.get(0);
		} else {
			pred = ff.makeAssociativePredicate(Formula.LAND, predicates, null);
		}
		final Collection<FreeIdentifier> identsToBind = new ArrayList<>();
		// Only free identifiers are bound. Each one and its declaration are added in the same
		// loop, so the two lists stay in matching order for bindTheseIdents; for example, {x, y}
		// yields an existential over x, y wrapping the conjunction.
		for (final Identifier ident : identifiers) {
			if (ident instanceof FreeIdentifier) {
				identsToBind.add((FreeIdentifier) ident);
				boundIdentifiers.add(((FreeIdentifier) ident).asDecl(ff));
			}
		}
		pred = pred.bindTheseIdents(identsToBind, ff);
		return ff.makeQuantifiedPredicate(Formula.EXISTS, boundIdentifiers, pred, null);
	}
}
