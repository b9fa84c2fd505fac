/*
 * Rebuilds object graphs written by PredicateBWriter. Each object record starts with an int: -1
 * means null, -2 means a new object whose class name and fields follow, and any other value
 * indexes an object already read. A new object gets its index before its constructor runs, so
 * indexes follow the writer's order. deserialize must be called first, because it creates the list
 * that readObject uses.
 */
package com.talvavio.predicateB.serialization;

import java.io.DataInput;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class PredicateBReader implements IPredicateBReader {

	private DataInput input;
	private ArrayList<IPredicateBSerializable> readObjects;
	/**
	 * Slot in readObjects of the object whose constructor is running; it is restored after each
	 * nested read.
	 */
	private int readIndex;
	private final Class<?>[] initParams;
	private final Object[] initArgs;
	
	/**
	 * The reflective parameter and argument arrays are built once and pass this reader to each
	 * rebuilt object.
	 */
	public PredicateBReader(DataInput input) {
		this.input = input;
		this.initParams = new Class<?>[1];
		this.initParams[0] = IPredicateBReader.class;
		this.initArgs = new Object[1];
		this.initArgs[0] = this;
	}

	@Override
	public boolean readBoolean() throws IOException {
		return input.readBoolean();
	}

	@Override
	public int readInt() throws IOException {
		return input.readInt();
	}

	@Override
	public void readFully(byte[] b) throws IOException {
		input.readFully(b);
	}

	@Override
	public String readUTF() throws IOException {
		return input.readUTF();
	}

	public IPredicateBSerializable readObject() throws IOException, ClassNotFoundException {
		int id = input.readInt();
		switch(id) {
			case PredicateBWriter.NULL_ID:
				return null;
			case PredicateBWriter.INSTANCE_ID:
				return this.deserializeObject();
			default:
				if (id >= 0 && id < readObjects.size()) {
					return readObjects.get(id);
				}else {
					throw new IOException("Corrupted stream: invalid object id");
				}
				
		}
	}

	
	public void replaceByInstance(IPredicateBSerializable new_instance) {
		this.readObjects.set(this.readIndex, new_instance);
	}
	
	private IPredicateBSerializable deserializeObject() throws IOException, ClassNotFoundException {
		int saved_index = readIndex;
		// Reserving the null slot before reading the class name keeps numbering in step with the
		// writer, which registers an object before writing its fields. A back reference to an
		// object still under construction yields null unless its constructor called
		// replaceByInstance.
		readIndex = readObjects.size();
		readObjects.add(null);
		String class_name = this.input.readUTF();
		Class<?> c = Class.forName(class_name, false, PredicateBReader.class.getClassLoader());
		if (!IPredicateBSerializable.class.isAssignableFrom(c)) {
			throw new IOException("Type "+class_name+" is not an instance of IPredicateBSerializable");
		}
		try {
			Constructor init = c.getConstructor(this.initParams);
			IPredicateBSerializable result = (IPredicateBSerializable) init.newInstance(this.initArgs);
			// If the constructor called replaceByInstance, that instance is returned instead of
			// the new one.
			if (readObjects.get(readIndex)!=null) {
				result = readObjects.get(readIndex);
			}else {
				readObjects.set(readIndex, result);
			}
			readIndex = saved_index;
			return result;
		}catch(ClassCastException e) {
			throw new IOException("Type "+class_name+" is not an instance of IPredicateBSerializable");
		}catch(NoSuchMethodException e) {throw new IOException("Type "+class_name+" does not have a suitable constructor");
		}catch(InvocationTargetException e) { 
			e.printStackTrace();
			throw new IOException("Error restoring "+class_name);
		}catch(InstantiationException e) {throw new IOException("Error restoring "+class_name);
		}catch(IllegalAccessException e) { e.printStackTrace();throw new IOException("Illegal access restoring "+class_name);}

	}

	@Override
	public IPredicateBSerializable deserialize() throws IOException, ClassNotFoundException {
		this.readObjects = new ArrayList<>();
		return this.readObject();
	}
	
	@Override
	public long readLong() throws IOException {
		return input.readLong();
	}

}
