/*
 * Represents the integer interval between the bounds a subclass supplies, answering membership,
 * size, emptiness and random picks from the two bounds without listing elements. An interval whose
 * min is above its max is empty. Plain and ascending iteration count up one by one, random
 * iteration is handed to UpdateShuffler, and filtering by matcher is refused with
 * InfiniteSetError. A nested random iterator removes each drawn value from a tree of ranges.
 */
package com.talvavio.predicateB.expression.set.abstractSet;

import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.expression.set.upto.Upto;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.utils.AbstractShuffler;
import com.talvavio.predicateB.utils.Rational;
import com.talvavio.predicateB.utils.UpdateShuffler;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Interval set
 * 
 * 
 */
public abstract class AUpto extends ABSet<INumber> implements IUpto {

	/**
	 * Starts one below min and steps up before returning, so 3‥5 yields 3, 4 and 5; with min above
	 * max hasNext is false at once. next does not check hasNext.
	 */
	class IntervalleIterator implements Iterator<IExpression<INumber>> {
		private BigInteger curVal;
		private final BigInteger max;

		public IntervalleIterator(BigInteger min, BigInteger max) {
			this.max = max;
			curVal = min.subtract(BigInteger.ONE);
		}

		public boolean hasNext() {
			if (curVal.compareTo(max) < 0) {
				return true;
			} else {
				return false;
			}
		}

		public IExpression<INumber> next() {
			curVal = curVal.add(BigInteger.ONE);
			return new DefaultNumber(curVal);
		}

		public void remove() {
			assert false;
		}

	}

	/**
	 * card counts values still to be drawn; each next draws a rank below card from the shared
	 * Random and has the tree turn it into a value.
	 */
	private static class UptoRandomIterator implements Iterator<IExpression<INumber>> {
		private int card;
		private final Top top;

		class Top {
			private UptoElement top;

			public Top(UptoElement element) {
				top = element;
			}

			/**
			 * After a removal the root may have been split or emptied, so it is replaced by the
			 * node the root reports.
			 */
			public int remove(int n) {
				int result = top.remove(n, 0);
				top = top.getNr();
				return result;
			}

			public void print() {
				top.print(0);
			}

		}

		class UptoElement {
			private int min;
			private int max;
			private int emptySize;
			private int newSize = 0;
			private UptoElement left;
			private UptoElement right;
			private UptoElement nr;

			public UptoElement(int minVal, int maxVal, int est) {
				min = minVal;
				max = maxVal;
				emptySize = est;
			}

			public UptoElement(int minVal, int maxVal, int est, int nst) {
				this(minVal, maxVal, est);
				newSize = nst;
			}

			@SuppressWarnings("unused")
			public void print(int i) {
				for (int j = 0; j < i; j++) {
					System.out.print("\t");
				}
				System.out.println(min + ".." + max + "  " + emptySize + "  " + newSize);
				if (left != null) {
					left.print(i + 1);
				}
				if (right != null) {
					right.print(i + 1);
				}
			}

			/**
			 * nb is the candidate value: emptySize plus the rank plus the shift gathered on the
			 * way down. Below min goes left, above max goes right with a larger shift, a bound
			 * shrinks the range, and a value strictly inside splits it. Example: the first node
			 * 1‥5 has emptySize 1, so rank 2 gives 3 and splits it into 1‥2 and 4‥5.
			 */
			public int remove(int n, int shift) {
				int result;
				int nb = emptySize + n + shift;
				nr = this;
				if (nb < min) {
					assert left != null;
					result = left.remove(n, shift);
					left = left.getNr();
					++emptySize;
				} else if (nb == max) {
					--max;
					result = nb;
					newSize++;
					setNr();
				} else if (nb == min) {
					++emptySize;
					++min;
					result = nb;
					setNr();
				} else if (nb < max) {
					UptoElement left = new UptoElement(min, nb - 1, emptySize);
					left.setLeft(this.left);
					UptoElement right = new UptoElement(nb + 1, max, 1, newSize);
					left.setRight(right);
					right.setRight(this.right);
					result = nb;
					nr = left;
				} else {
					assert right != this;
					result = right.remove(n, shift + emptySize + newSize);
					right = right.getNr();
				}
				return result;
			}

			/**
			 * Acts only once the range is empty, choosing the node that takes this one's place.
			 */
			private void setNr() {
				if (min > max) {
					if (left != null) {
						if (right == null) {
							nr = left;
						} else {
							nr = left.getMax();
							nr.setLeft(left);
							nr.setRight(right);
						}
					} else {
						nr = right;
						if (nr != null) {
							nr.emptySize += emptySize + newSize;
						}
					}
				}
			}

			private UptoElement getMax() {
				if (left != null) {
					return left.getMax();
				} else {
					return this;
				}
			}

			@SuppressWarnings("unused")
			private UptoElement getNr() {
				return nr;
			}

			private void setRight(UptoElement right) {
				this.right = right;
			}

			private void setLeft(UptoElement left) {
				this.left = left;
			}
		}

		/**
		 * The first node covers the whole range, with emptySize set to the lowest value so that
		 * rank 0 maps to that value.
		 */
		public UptoRandomIterator(int minValue, int maxValue) {
			card = maxValue - minValue + 1;
			top = new Top(new UptoElement(minValue, maxValue, minValue));
		}

		public boolean hasNext() {
			if (card > 0) {
				return true;
			} else {
				return false;
			}
		}

		@SuppressWarnings("unused")
		public IExpression<INumber> next() {
			if (card <= 0) {
				throw new NoSuchElementException();
			}

			int n = random.nextInt(card);
			int result = top.remove(n);
			card--;
			return new DefaultNumber(result);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	static final Random random = new Random();

	@Override
	public boolean contains(IExpression<INumber> elt) {
		boolean result;
		// Only integer values between the bounds, both included, are members; 2.5 never is.
		Rational val = elt.getMutableValue().getValue();
		if (val.belongInteger() && val.compareTo(getMinValue()) >= 0 && val.compareTo(getMaxValue()) <= 0)
			result = true;
		else
			result = false;
		return result;
	}

	@Override
	public ISet<INumber> anySubSet() {
		// Draws a random number bounded by 2 raised to the cardinality and hands it to UptoSubSet
		// with the bounds.
		BigInteger ind = AbstractShuffler.getRandomBigInteger(BigInteger.ONE.shiftLeft(card().intValue()));
		return new UptoSubSet(getMinValue(), getMaxValue(), ind);
	}

	@Override
	public IExpression<INumber> anyElt() throws EmptySetException {
		BigInteger rMin;
		BigInteger min = getMinValue();
		BigInteger max = getMaxValue();
		// An empty interval throws and a single value needs no draw; otherwise a draw bounded by
		// the count, 5 for 3‥7, is added to min.
		int comp = max.compareTo(min);
		if (comp < 0)
			throw new EmptySetException();
		else if (comp == 0)
			rMin = min;
		else
			rMin = AbstractShuffler.getRandomBigInteger(max.subtract(min).add(BigInteger.ONE)).add(min);
		return new DefaultNumber(rMin);
	}

	@Override
	public <F extends IMatcher<INumber>> ISet<INumber> allElt(F m) {
		throw new InfiniteSetError("Not implemented");
	}

	@Override
	public boolean isEmpty() {
		if (getMinValue().compareTo(getMaxValue()) > 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean isFiniteSet() {
		return true;
	}

	@Override
	public BigInteger card() {
		// Clamped at zero so that 5‥3 counts 0, not -1.
		return getMaxValue().subtract(getMinValue()).add(BigInteger.ONE).max(BigInteger.ZERO);
	}

	@Override
	public ISet<INumber> getImmutableValue() {
		// Copies the current bounds into a new Upto.
		return new Upto(new DefaultNumber(getMinValue()), new DefaultNumber(getMaxValue()));
	}

	/**
	 * toString method of a upto
	 */
	public String toString() {
		// Prints only the bounds, so a large interval stays short.
		return getMinValue() + " ‥ " + getMaxValue();
	}

	@Override
	public Iterator<IExpression<INumber>> iterator() {
		return new IntervalleIterator(getMinValue(), getMaxValue());
	}

	@Override
	public Iterator<IExpression<INumber>> getAscendingIterator() {
		return new IntervalleIterator(getMinValue(), getMaxValue());
	}

	@Override
	public Iterator<IExpression<INumber>> getRandomIterator() {
		return new UpdateShuffler(getMinValue(), getMaxValue());
	}

}
