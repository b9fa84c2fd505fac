/*
 * Selects members of the inherited element array with a parallel boolean array: position i is in
 * the set when inCurSubSet[i] is true. The direct constructor asserts that both arrays are
 * non-null and of equal length. Serialization appends the boolean count and values after the
 * parent's element list, and the reader constructor consumes them in that same order.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

/**
 * classe définissant un sous ensemble d'un ensemble d'expressions
 * Chaque élément appartenant au sous ensemble est défini par un bit à 1
 * de la variable inCurSubSet
 */
public class BitEnumeratedBSet<E extends IExpression<E>>  extends ABitEnumeratedBSet<E> {
		/**
		 * Stored as passed; index i pairs with elts[i].
		 */
		protected final boolean [] inCurSubSet;
		
	   
		public BitEnumeratedBSet(IExpression<E>[] elts, boolean[] inCurSubSet) {
			super(elts);
			assert ((elts != null)  && (inCurSubSet != null) && (elts.length == inCurSubSet.length));
			this.inCurSubSet = inCurSubSet;
		}

		public BitEnumeratedBSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
			super(reader);
			// The count read here must equal the element count, since the parent scans indices up
			// to elts.length and uses them to index this array.
			int bool_size = reader.readInt(); 
			this.inCurSubSet = new boolean[bool_size];
			for (int i = 0 ; i < this.inCurSubSet.length ; i++) {
				this.inCurSubSet[i] = reader.readBoolean();
			}
		}

		@Override
		public void writeFields(IPredicateBWriter writer) throws IOException {
			super.writeFields(writer);
			writer.writeInt(this.inCurSubSet.length);
			for (int i = 0 ; i < this.inCurSubSet.length ; i++) {
				writer.writeBoolean(this.inCurSubSet[i]);
			}
		}

		@Override
		public <V extends IDataVisitor> void accept(V visitor) {
			visitor.visitBitEnumeratedBSet(this);	
		}

		@Override
		protected boolean isInSet(int i) {
			return this.inCurSubSet[i];
		}
			
}
