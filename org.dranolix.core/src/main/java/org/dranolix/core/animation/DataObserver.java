/*
 * Base class for observers that watch one IData value and notify subscribed clients of a matching
 * kind. The change flag starts true, is set again by change(), and tells subclasses to recompute.
 * Identity fields are serialised, and the observer registers itself as a data listener whenever
 * data is set or read back.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.data.IData;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class DataObserver<C extends IObserverClient, E extends IData>implements IObserver<C, E>, IDataListener {
	protected final String componentName;
	protected String internalName;
	protected E data;
	protected boolean change =true;
	/**
	 * Single add and remove calls are synchronized. Iterating this set still needs a manual lock
	 * on it, as for any Collections.synchronizedSet.
	 */
	protected final Set<C> clients = Collections.synchronizedSet(new HashSet<C>());
	protected final String kind;
	protected final String formula;

	protected DataObserver(final String kind,final String componentName, final String formula) {
		this.kind = kind;
		this.componentName = componentName;
		this.formula = formula;
	}

	/**
	 * Fields are read in exactly the order writeFields writes them, so both methods must change
	 * together. change is forced to true so that the first observation after reading recomputes.
	 */
	public DataObserver(final IPredicateBReader in) throws IOException, ClassNotFoundException {
		this.componentName = in.readUTF();
		this.data =(E) in.readObject();
		this.kind = in.readUTF();
		this.internalName = in.readUTF();
		this.formula = in.readUTF();
		this.change = true;
		if(this.data!= null) this.data.addDataListener(this);
	}

	public void writeFields(final IPredicateBWriter out) throws IOException {
		out.writeUTF(this.componentName);
		out.writeObject(this.data);
		out.writeUTF(this.kind);
		out.writeUTF(this.internalName);
		out.writeUTF(this.formula);
	}


	public void setInternalName(final String internalName) { this.internalName = internalName;}

	public String getInternalName() { return this.internalName;}

	@Override
	public void setData(final E data) {
		this.data = data;
		if(this.data!= null) this.data.addDataListener(this);
	}


	public void change() {
		this.change = true;
	}


	@Override
	public void addClient(final C client) {
		// Clients whose kind differs from this observer's are silently not added.
		if (this.kind.equals(client.getKind()))
			this.clients.add(client);
	}


	@Override
	public void removeClient(final Object client) {
		this.clients.remove(client);

	}


	@Override
	public boolean standeAlown() {
		// True when no client is subscribed.
		return this.clients.isEmpty() ;
	}


	@Override
	public String getKind() {
		return this.kind;
	}
}
