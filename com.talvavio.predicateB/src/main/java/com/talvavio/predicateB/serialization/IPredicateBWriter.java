/*
 * Writing side of the predicateB stream format: DataOutput-style primitives plus writeObject,
 * which writes repeated objects as back references; serialize starts a fresh graph.
 */
package com.talvavio.predicateB.serialization;

import java.io.IOException;

public interface IPredicateBWriter {

	/* Methods that simulate the behaviour of a DataOutputStream */
	void writeInt(int value) throws IOException;
	void writeUTF(String s) throws IOException;
	void writeBoolean(boolean value) throws IOException;
	void write(byte [] b) throws IOException;
	void writeLong(long value) throws IOException;
	
	void writeObject(IPredicateBSerializable object) throws IOException;
	void serialize(IPredicateBSerializable data) throws IOException;
}
