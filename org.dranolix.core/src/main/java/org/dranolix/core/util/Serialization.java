/*
 * Writes and reads collections in the predicateB stream format as a count followed by that many
 * objects; readCollection must read a stream laid out by writeCollection, and it appends to the
 * given collection without clearing it.
 */
package org.dranolix.core.util;

import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBSerializable;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.util.Collection;

public class Serialization {
	public static void writeCollection(IPredicateBWriter writer, Collection<? extends IPredicateBSerializable> coll) throws IOException {
		writer.writeInt(coll.size());
		for (IPredicateBSerializable o : coll) {
			writer.writeObject(o);
		}
	}
	
	public static <E extends IPredicateBSerializable>  void readCollection(IPredicateBReader reader, Collection<E> contexts) throws IOException, ClassNotFoundException {
		int size = reader.readInt();
		for (int i=0;i<size;i++) {
			// The cast is unchecked: erasure means element types are not verified here, only where
			// elements are later used as E.
			contexts.add((E) reader.readObject());
		}
	}
}
