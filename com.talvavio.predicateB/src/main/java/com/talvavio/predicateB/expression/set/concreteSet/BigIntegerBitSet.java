/*
 * Selects members of the inherited element array with a BigInteger mask, where bit i set means
 * elts[i] is in the set. Serialization appends the mask after the parent's element list as a
 * length-prefixed two's-complement byte array, and the reader constructor rebuilds it in that
 * order.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.math.BigInteger;

/**
 * classe définissant un sous ensemble d'un ensemble d'expressions
 * Chaque élément appartenant au sous ensemble est défini par un bit à 1
 * de la variable bitset
 */
public class BigIntegerBitSet<E extends IExpression<E>>  extends ABitEnumeratedBSet<E> {
	   
		private BigInteger bitset;
	   
		public BigIntegerBitSet(IExpression<E>[] elts, BigInteger bitset) {
			super(elts);
			this.bitset = bitset;
		}

		public BigIntegerBitSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
			super(reader);
			// Must run after super(reader), because the mask follows the element list in the
			// stream. Example: a mask of 5 is written as one byte, and it selects elts[0] and
			// elts[2].
			byte[] b = new byte[reader.readInt()];
			reader.readFully(b);
			this.bitset = new BigInteger(b);
		}

		@Override
		public void writeFields(IPredicateBWriter writer) throws IOException {
			super.writeFields(writer);
			byte[] b = this.bitset.toByteArray();
			writer.writeInt(b.length);
			writer.write(b);
		}

		@Override
		protected boolean isInSet(int i) {
			// For a non-negative mask, testBit returns false above its highest set bit, so those
			// positions are outside the set.
			return this.bitset.testBit(i);
		}

		@Override
		public <V extends IDataVisitor> void accept(V visitor) {
			visitor.visitBigIntegerBitSet(this);	
		}

}
