/*
 * Watches one expression and pushes its value to clients. When the change flag is set and the data
 * is closed, it reads the immutable value. It then sends either the added and removed elements
 * (for sets) or the previous and current values. Failures are stored and reported as errors. The
 * data leaving the closed state is reported once. observe only reports after a change, while
 * forceObservation also resends the last known outcome.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;
import java.util.ArrayList;

public class ExpressionObserver extends DataObserver<IExpressionObserverClient, IExpression<?>> {

	private IExpression<?>	cur;
	private IExpression<?>	prev;
	private Throwable		throwable;
	private boolean			curClosed;
	public ExpressionObserver(final String kind,final String componentName, final String formula) {
		super(kind,componentName, formula);
	}

	public ExpressionObserver(final IPredicateBReader in)throws IOException, ClassNotFoundException {
		super(in);
	}

	@SuppressWarnings("null")
	@Override
	public void forceObservation() {
		if (this.data == null) return;
		// After a failure change stays true, so the next call tries again.
		if (this.change) {
			this.throwable = null;
			// A value is only read while the data is closed.
			if (this.data.isClosed()) {
				this.curClosed = true;
				try {
					this.prev = this.cur;
					this.cur = this.data.getImmutableValue();
					sendState(true);
					// The flag is cleared only after the value was read and sent.
					this.change = false;
				} catch (final Throwable t) {
					this.throwable = t;
					sendError();
				}
			} else if(this.curClosed){
				this.curClosed = false;
				sendClosed();
			}
		} else if(this.throwable!=null) sendError();
		else if (!this.curClosed)sendClosed();
		else sendState(true);
	}


	@Override
	public void observe() {
		if (this.data == null) return;
		if (this.change) {
			this.throwable = null;
			if (this.data.isClosed()) {
				this.curClosed = true;
				try {
					this.prev = this.cur;
					this.cur = this.data.getImmutableValue();
					sendState(false);
					this.change = false;
				} catch (final Throwable t) {
					this.throwable = t;
					sendError();
				}
			} else if(this.curClosed){
				this.curClosed = false;
				sendClosed();
			}
		}
	}

	private void sendClosed() {
		for (final IExpressionObserverClient client : this.clients) {
			client.sendClosed(this.componentName, this.internalName);
		}
	}

	private void sendError() {
		for (final IExpressionObserverClient client : this.clients) {
			client.sendError(this.componentName, this.internalName, this.throwable);
		}
	}

	/**
	 * Example with previous {1,2} and current {2,3}: when not forced, removed is [1] and added is
	 * [3]. When forced, removed is [1] and added is [2,3], the full current contents. When there
	 * is no previous set, every element is added.
	 */
	private void sendState(final boolean forced) {
		if (this.cur instanceof ISet) {
			final ISet curSet = (ISet<?>) this.cur;
			final ISet prevSet = (ISet<?>) this.prev;
			final ArrayList<IExpression<?>> removed = new ArrayList<>();
			final ArrayList<IExpression<?>> added = new ArrayList<>();
			if (prevSet != null) {
				for (final Object e : prevSet) {
					@SuppressWarnings({ "unchecked", "rawtypes" }) final IExpression<?> expression = (IExpression) e;
					if (!curSet.contains(expression))
						removed.add(expression);
				}
			}
			for (final Object e : curSet) {
				@SuppressWarnings({ "rawtypes", "unchecked" }) final IExpression<?> expression = (IExpression) e;
				if (!forced && prevSet != null && prevSet.contains(expression)) continue;
				added.add(expression);
			}
			for (final IExpressionObserverClient client : this.clients) {
				client.valueChange(this.componentName, this.internalName, removed, added);
			}
		} else {
			// For values that are not sets, the previous and current values are sent as they are,
			// and prev is null on the first read.
			for (final IExpressionObserverClient client : this.clients) {
				client.valueChange(this.componentName, this.internalName, this.prev, this.cur);
			}
		}
	}
}
