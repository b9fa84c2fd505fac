/*
 * Observer of one data item with kind-filtered clients. observe reports changes, and
 * forceObservation also resends the current state.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.data.IData;
import com.talvavio.predicateB.serialization.IPredicateBSerializable;

public interface IObserver<C extends IObserverClient,E extends IData> extends IPredicateBSerializable{
	void setData(final E data);
	void observe();
	void addClient(final C client);
	void removeClient(final Object client);
	boolean standeAlown();
	void forceObservation();
	String getKind();
}
