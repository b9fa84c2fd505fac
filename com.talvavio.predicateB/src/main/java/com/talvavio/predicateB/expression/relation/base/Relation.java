/*
 * Holds a finite, constant binary relation as a sorted map from each domain element to the sorted
 * set of its images, both ordered by ExpressionComparator, with a running pair count kept beside
 * the map. Pairs enter through addValue or the reader constructor, and writeFields emits the same
 * layout that constructor reads. Domain, range, image and matching queries build fresh
 * EnumeratedBSet results, and the longer scans poll EvalPredMonitor so they can be aborted with
 * InterruptError. The static helpers accept any set of pairs: they use the map-based methods when
 * it is an IRelation and otherwise scan its elements.
 */
package com.talvavio.predicateB.expression.relation.base;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;
import com.talvavio.predicateB.utils.RandomUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class Relation<E extends IExpression<E>,F extends IExpression<F>> extends ABSet<IMapplet<E,F>> implements IRelation<E,F>, IDataListener {
	/**
	 * Shared by every instance; only anySubSet draws from it.
	 */
	private final static Random random = new Random();
	
	/**
	 * Number of pairs, that is the sum of the image-set sizes rather than the number of keys;
	 * card() reports it and anyElt asserts it is non-zero.
	 */
	private int card;
	/**
	 * Keys and image sets are compared with ExpressionComparator, so lookups and duplicate checks
	 * depend on that ordering rather than on equals.
	 */
	private final TreeMap<IExpression<E>,TreeSet<IExpression<F>>> map = new TreeMap<>(new ExpressionComparator());
		
	public Relation() {
		
	}
	
	@SuppressWarnings("unchecked")
	public Relation(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		// Stream layout: key count, then for each key the key object, its image count and each
		// image, in the order writeFields produces.
		final int count = reader.readInt();
		for(int i = 0; i < count; i++) {
			final IExpression<E> key = (IExpression<E>) reader.readObject();
			final TreeSet<IExpression<F>> val = new TreeSet<>(new ExpressionComparator());
			final int val_count = reader.readInt();
			for(int j = 0; j < val_count; j++) {
				final IExpression<F> internal_val = (IExpression<F>) reader.readObject();
				val.add(internal_val);
			}
			// card grows by the number of distinct images kept, so an image repeated in the stream
			// under one key is counted once.
			card += val.size();
			map.put(key, val);
		}
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		// The TreeMap yields keys in ascending comparator order, so the same pairs are always
		// written in the same order.
		writer.writeInt(map.size());
		for(final IExpression<E> key : map.keySet()) {
			writer.writeObject(key);
			final TreeSet<IExpression<F>> val = map.get(key);
			writer.writeInt(val.size());
			for(final IExpression<F> internal_val : val) {
				writer.writeObject(internal_val);
			}
		}
	}

	@SuppressWarnings("unused")
	protected class RelationIterator implements Iterator<IExpression<IMapplet<E,F>>> {
		private final Iterator<IExpression<E>> keyIterator;
		private Iterator<IExpression<F>> iteCurY;
		private IExpression<E> curX;
		
		/**
		 * Primes curX and its image iterator with the first key; on an empty map both stay null
		 * and hasNext reports false.
		 */
		public RelationIterator() {
			keyIterator = map.keySet().iterator();
			if(keyIterator.hasNext()) {
				curX = keyIterator.next();
				iteCurY = map.get(curX).iterator();
			}
		}
		
		@Override
		public boolean hasNext() {
			// More pairs remain while another key exists or the current image iterator is not
			// exhausted.
			if(!keyIterator.hasNext() && (iteCurY == null || !iteCurY.hasNext())) {
				return false;
			} else {
				return true;
			}
		}
		
		@Override
		public void remove() {
			assert(false);
		}
		
		@Override
		public IExpression<IMapplet<E, F>> next() {
			// Moves to the next key only once the current key's images run out; each returned pair
			// is a new Mapplet.
			if(iteCurY.hasNext()) {
				return new Mapplet<>(curX, iteCurY.next());
			} else {
				curX = keyIterator.next();
				iteCurY = map.get(curX).iterator();
				return new Mapplet<>(curX,iteCurY.next());
			}
		}
	}
	
	public void addValue(final IExpression<E> x, final IExpression<F> y) {
		// Only constant values are stored, which is what lets isConstant always answer true.
		assert(x.isConstant() && y.isConstant());
		// The image set is created with the first pair for x, and card grows only when y is new
		// for x, so adding 1↦a twice leaves card at 1.
		TreeSet<IExpression<F>> xIm = map.get(x);
		if(xIm == null) {
			xIm = new TreeSet<>(new ExpressionComparator());
			map.put(x, xIm);
		}
		if(!xIm.contains(y)) {
			xIm.add(y);
			card++;
		}
	}
	
	@Override
	public ISet<E> getDom() {
		// The domain comes straight from the map keys, with no scan of the images.
		return new EnumeratedBSet<>(map.keySet());
	}
	
	@Override
	public ISet<F> getRan() {
		// Merges every image set into one sorted set, so an image shared by several keys appears
		// once: {1↦a, 2↦a} gives range {a}.
		final TreeSet<IExpression<F>> ran = new TreeSet<>(new ExpressionComparator());
		for(final TreeSet<IExpression<F>> im : map.values()) {
			if(EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			ran.addAll(im);
		}
		return new EnumeratedBSet<>(ran);
	}
	
	@Override
	public boolean contains(final IExpression<IMapplet<E, F>> elt) {
		// Looks the pair's left side up as a key, then its right side in that key's image set: two
		// sorted-set lookups instead of a scan.
		final TreeSet<IExpression<F>> im = map.get(elt.getMutableValue().getLeft());
		if(im != null && im.contains(elt.getMutableValue().getRight())) { 
			return true;
		 } else {
			 return false;
		 }
	}
	
	public boolean domContains(final IExpression<E> elt) {
		return map.containsKey(elt);
	}
	
	public boolean ranContains(final IExpression<F> elt) {
		// Unlike domContains this has to scan every image set, because images are not indexed.
		for(final TreeSet<IExpression<F>> im : map.values()) {
			if(im.contains(elt)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean includes(final ISet<IMapplet<E,F>> s) {
		// Stops at the first pair of s not contained here; an empty s leaves result true.
		boolean result = true;
		for(final IExpression<IMapplet<E,F>> e : s) {
			if(EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			result = contains(e);
			if(!result) {
				break;
			}
		}
		return result;
	}
	@Override
	public BigInteger card() {
		return BigInteger.valueOf(card);
	}
	
	@Override
	public ISet<IMapplet<E, F>> anySubSet() {
		// Each pair is kept independently with probability one half, so any subset, including the
		// empty one, can result.
		final Relation<E,F> result = new Relation<>();
		for(final IExpression<E> x : map.keySet()){
			if(EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			final TreeSet<IExpression<F>> imX = map.get(x);
			for(final IExpression<F> y : imX) {
				if(EvalPredMonitor.isCanceled()) {
					throw new InterruptError();
				}
				if(random.nextBoolean()) {
					result.addValue(x, y);
				}
			}
		}
		return result;
	}
	
	@Override
	public IExpression<IMapplet<E, F>> anyElt() {
		// Draws a key and then one of its images through RandomUtils; at least one pair must be
		// stored.
		assert(card != 0);
		final IExpression<E> x = RandomUtils.any(map.keySet());
		final TreeSet<IExpression<F>> yS = map.get(x);
		return new Mapplet<>(x, RandomUtils.any(yS));
	}
	
	@Override
	public boolean isConstant() {
		return true;
	}
	
	@Override
	public void change() {
		fireChange();
	}
	
	@Override
	public ISet<IMapplet<E, F>> getImmutableValue() {
		return this;
	}
	
	@Override
	public ISet<F> getImSetSingleton(final IExpression<E> x) {
		final TreeSet<IExpression<F>> yS = map.get(x);
		return new EnumeratedBSet<>(yS);
	}

	@Override
	public ISet<F> getImSet(final IExpression<ISet<E>> X) {
		final TreeSet<IExpression<F>> result = new TreeSet<>(new ExpressionComparator());
		// Unions the images of each element of X and skips elements with no images, so X = {1, 3}
		// over {1↦a, 2↦b} gives {a}.
		for(final IExpression<E> x : X.getMutableValue()) {
			if(EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			final TreeSet<IExpression<F>> yS = map.get(x);
			if(yS != null) {
				result.addAll(yS);
			}
		}
		return new EnumeratedBSet<>(result);
	}
	@SuppressWarnings("all")
	@Override
	public <M extends IMatcher<IMapplet<E,F>>> IExpression<IMapplet<E,F>> anyEltMatch(final M m) {
		// Returns the first pair in iteration order that m accepts, or null when none does.
		IExpression<IMapplet<E,F>> result = null;
		for(final IExpression<IMapplet<E,F>> e : this) {
			if(EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			if(m.match(e)) {
				result = e;
				break;
			}
		}
		return result;
	}
	
	@Override
	public <M extends IMatcher<IMapplet<E, F>>> ISet<IMapplet<E,F>> allElt(final M m) {
		final TreeSet<IExpression<IMapplet<E,F>>> tmp = new TreeSet<>(new ExpressionComparator());
		for(final IExpression<IMapplet<E,F>> e : this) {
			if(EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			if(m.match(e)) {
				// Keeps the immutable form of each match in a sorted set, which also drops pairs
				// equal under ExpressionComparator.
				tmp.add(e.getImmutableValue());
			}
		}
		return new EnumeratedBSet<>(tmp);
	}

	@Override
	public boolean isFiniteSet() {
		return true;
	}
	
	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public boolean isClosed() {
		return true;
	}
	
	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitRelation(this);
	}
	
	/**
	 * Image of x under any set of pairs: an IRelation answers directly, and any other set is
	 * filtered with a matcher that fixes the left side to x and leaves the right side free.
	 */
	public static <E extends IExpression<E>,F extends IExpression<F>> ISet<F> imageSet(final ISet<IMapplet<E, F>> relation, final IExpression<E> x) {
		if(relation instanceof IRelation) {
			@SuppressWarnings("unchecked")
			final IRelation<E, F> r = (IRelation<E,F>) relation;
			return r.getImSetSingleton(x);
		} else {
			final MappletMatcher<E,F> m = new MappletMatcher<>(new SimpleMatcher<>(x), new FreeMatcher<>(new Variable<F>("RelationImageSet", null)));
			final ISet<IMapplet<E,F>> tmp = relation.getMutableValue().allElt(m);
			final TreeSet<IExpression<F>> result = new TreeSet<>(new ExpressionComparator());
			for(final IExpression<IMapplet<E,F>> xy : tmp.getMutableValue()) {
				if(EvalPredMonitor.isCanceled()) {
					throw new InterruptError();
				}
				// Keeps the immutable right side of each matched pair, so for {1↦a, 1↦b, 2↦c} and
				// x = 1 the result is {a, b}.
				result.add(xy.getMutableValue().getRight().getImmutableValue());
			}
			return new EnumeratedBSet<>(result);
		}
	}
	
	/**
	 * Domain of any set of pairs, taken from the IRelation itself when possible and otherwise from
	 * each pair's left side, deduplicated in a sorted set.
	 */
	public static <E extends IExpression<E>, F extends IExpression<F>> IExpression<ISet<E>> getDom(final ISet<IMapplet<E,F>> relation) {
		if(relation instanceof IRelation) {
			@SuppressWarnings("unchecked")
			final IRelation<E, F> r = (IRelation<E,F>) relation;
			return r.getDom();
		} else {
			final TreeSet<IExpression<E>> result = new TreeSet<>(new ExpressionComparator());
			for(final IExpression<IMapplet<E,F>> m : relation.getMutableValue()) {
				if(EvalPredMonitor.isCanceled()) {
					throw new InterruptError();
				}
				result.add(m.getMutableValue().getLeft());
			}
			return new EnumeratedBSet<>(result);
		}
	}
	
	/**
	 * Range counterpart of getDom, collecting right sides instead of left sides.
	 */
	public static <E extends IExpression<E>, F extends IExpression<F>> IExpression<ISet<F>> getRan(final ISet<IMapplet<E,F>> relation) {
		if(relation instanceof IRelation) {
			@SuppressWarnings("unchecked")
			final IRelation<E,F> r = (IRelation<E,F>) relation;
			return r.getRan();
		} else {
			final TreeSet<IExpression<F>> result = new TreeSet<>(new ExpressionComparator());
			for(final IExpression<IMapplet<E,F>> m : relation.getMutableValue()) {
				if(EvalPredMonitor.isCanceled()) {
					throw new InterruptError();
				}
				result.add(m.getMutableValue().getRight());
			}
			return new EnumeratedBSet<>(result);
		}
	}

	/**
	 * Each call returns a new, independent iterator over the current map contents.
	 */
	@Override
	public synchronized Iterator<IExpression<IMapplet<E, F>>> iterator() {
		return new RelationIterator();
		
	}
	

	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getAscendingIterator() {
		// The ascending and the random iterator share the same ordered walk, so both return pairs
		// in comparator order.
		return new RelationIterator();
	}
	
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getRandomIterator() {
		return new RelationIterator();
	}

	/**
	 * Builds a set extension holding one maplet expression per stored pair, grouped by key in
	 * ascending order.
	 */
	@Override
	public Expression toExpression() {
		final Collection<Expression> expressions = new ArrayList<Expression>();
		for(final Map.Entry<IExpression<E>, TreeSet<IExpression<F>>> e : map.entrySet()) {
			final Expression x = e.getKey().toExpression();
			for(final IExpression<F> y : e.getValue()) {
				expressions.add(ff.makeBinaryExpression(Expression.MAPSTO, x, y.toExpression(), null));
			}
		}
		return ff.makeSetExtension(expressions, null);
	}
	
	@Override
	public String toString() {
		// Pairs are printed in iterator order, comma separated, inside braces; an empty relation
		// prints {}.
		final StringBuffer result = new StringBuffer("{");
		boolean first = true;
		for(final IExpression<IMapplet<E, F>> m : this) {
			if(EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			if(!first) {
				result.append(", ");
			}
			first = false;
			result.append(m);
		}
		result.append("}");
		return result.toString();
	}
}
