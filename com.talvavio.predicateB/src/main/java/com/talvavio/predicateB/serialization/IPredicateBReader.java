/*
 * Reading side of the predicateB stream format: DataInput-style primitives plus object reading
 * that resolves back references.
 */
package com.talvavio.predicateB.serialization;

import java.io.IOException;

public interface IPredicateBReader {

	/* Methods that simulate the behaviour of a DataInputStream */
	int readInt() throws IOException;
	boolean readBoolean() throws IOException;
	void readFully(byte[] b) throws IOException;
	String readUTF() throws IOException;
	long readLong() throws IOException;
	
	IPredicateBSerializable readObject() throws IOException, ClassNotFoundException;
	/**
	 * Overwrites the slot of the object currently being built.
	 */
	void replaceByInstance(IPredicateBSerializable new_instance);
	IPredicateBSerializable deserialize() throws IOException, ClassNotFoundException;
}
