/*
 * Writes object graphs for PredicateBReader, matching objects by identity. The first write of an
 * object emits -2, its class name and its own fields; later writes emit its index. For example, A
 * holding B, then A again, gives -2, A, -2, B, B's fields, then 0.
 */
package com.talvavio.predicateB.serialization;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class PredicateBWriter implements IPredicateBWriter {

	final static int NULL_ID = -1;
	final static int INSTANCE_ID = -2;
	
	private DataOutput output;
	private ArrayList<IPredicateBSerializable> writtenObjects;
	
	
	public PredicateBWriter(DataOutput output_stream) {
		this.output = output_stream;
		this.writtenObjects = new ArrayList<IPredicateBSerializable>();
	}

	/**
	 * Linear identity search; returns -1 (NULL_ID) when the object has not been written.
	 */
	private int getId(IPredicateBSerializable o) {
		for(int i = 0; i<writtenObjects.size(); i++) {
			if (writtenObjects.get(i)==o) return i;
		}
		return NULL_ID;
	}
	
	public void writeObject(IPredicateBSerializable object) throws IOException {
		if (object!=null) {
			
			int id = getId(object);

			if (id==NULL_ID) {
				// Registering the object before writeFields lets a cycle back to it be written as
				// its index instead of recursing forever.
				this.writtenObjects.add(object);
				this.output.writeInt(INSTANCE_ID);
				this.writeClass(object);
				object.writeFields(this);
			}else {
				this.output.writeInt(this.getId(object));
			}
		}else {
			this.output.writeInt(NULL_ID);
		}
	}
	
	public void writeInt(int value) throws IOException {
		this.output.writeInt(value);
	}

	public void writeBoolean(boolean value) throws IOException {
		this.output.writeBoolean(value);
	}

	public void write(byte [] b) throws IOException {
		this.output.write(b);
	}

	public void writeUTF(String s) throws IOException {
		this.output.writeUTF(s);
	}
	
	/**
	 * Rejects classes without a public IPredicateBReader constructor, which the reader needs to
	 * rebuild them.
	 */
	private void checkClass(Class c) throws IOException {
		Class[] init_params = new Class[1];
		init_params[0] = IPredicateBReader.class;
		try {
			c.getConstructor(init_params);
		}catch(NoSuchMethodException e) {
			throw new IOException("Class "+c.getName()+" cannot be serialized, since it does not defines a suitable constructor");
		}
			
	}

	private void writeClass(IPredicateBSerializable data) throws IOException {
		Class<?> c = data.getClass();
		checkClass(c);
		this.output.writeUTF(c.getName());
	}

	
	/**
	 * Clearing the list restarts indexes at 0, matching the fresh list the reader makes in
	 * deserialize.
	 */
	public void serialize(IPredicateBSerializable data) throws IOException {
		this.writtenObjects.clear();
		this.writeObject(data);
	}

	@Override
	public void writeLong(long value) throws IOException {
		this.output.writeLong(value);
	}
	
}
