/*
 * Watches a predicate and pushes its truth value to registered clients. observe acts only when the
 * inherited change flag is set and the observer is not disconnected. A closed predicate is
 * evaluated, and its result, or the throwable raised while evaluating, goes to every client. A
 * predicate that stops being closed triggers one notice with the closed flag cleared.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

public class PredicateObserver extends DataObserver<IPredicateObserverClient, IPredicate> {
	private boolean curState;
	private Throwable throwable;
	private boolean curClosed;
	private String label;
	private boolean disconected;

	public PredicateObserver(final String kind, final String componentName, final String formula) {
		super(kind, componentName, formula);
	}

	@Override
	public void observe() {
		if (disconected || data == null) {
			return;
		}
		if (change) {
			if (data.isClosed()) {
				curClosed = true;
				try {
					throwable = null;
					curState = data.isHold();
					sendState();
					// The flag is cleared only after a successful evaluation, so a failing
					// predicate is tried again on the next observe call.
					change = false;
				} catch (final Throwable t) {
					throwable = t;
					sendState();
				}
			} else if (curClosed) {
				curClosed = false;
				sendState();
			}
		}
	}

	private void sendState() {
		for (final IPredicateObserverClient client : clients) {
			try {
				client.predicateChange(componentName, internalName, throwable, curClosed, curState);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void forceObservation() {
		if (disconected) {
			return;
		}
		observe();
		// Sends the current state even when observe found nothing new, so clients are refreshed on
		// demand; after a fresh evaluation they receive it twice.
		sendState();
	}

	public PredicateObserver(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		super.writeFields(writer);
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public void setDisconected(final boolean disc) {
		this.disconected = disc;
	}

	public InvariantDescriptor getInvariantDescriptor() {
		return new InvariantDescriptor(getInternalName(), getLabel(), formula);
	}
}
