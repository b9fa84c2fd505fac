/*
 * Evaluates a quantified predicate by walking the assignments that an iterator provider produces
 * and testing the body after each one. It stops as soon as the body's value equals the subclass's
 * break value. It subscribes itself to every non-constant referenced expression, so it is told
 * when the values it depends on change. The formula it was built from is kept for toPredicate,
 * written out as typed text and parsed back when read.
 */
package com.talvavio.predicateB.predicate.quantification;

import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.iterator.IAffectationIterator;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.predicate.APredicate;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.util.ArrayList;

import org.gallavan.core.ast.IParseResult;
import org.gallavan.core.ast.LanguageVersion;
import org.gallavan.core.ast.Predicate;

public abstract  class QuantifiedPredicate extends APredicate  {

	private final IPredicate body;
	private final IAffectationIteratorProvider<?> iteratorProvider;
	/**
	 * Expressions this predicate depends on; init registers this as a data listener on the
	 * non-constant ones.
	 */
	private final ArrayList<IExpression<?>> exprRef;
	/**
	 * The formula returned by toPredicate; it is null after reading if the stored text fails to
	 * parse.
	 */
	private final org.gallavan.core.ast.QuantifiedPredicate pred;
	
	private void init() {
		for (IExpression<?> e : exprRef) {
			assert e != null;
			// Constant expressions never change, so only the others need a listener.
			if (!e.isConstant())
				e.addDataListener(this);
		}
	}

	public QuantifiedPredicate(IAffectationIteratorProvider<?> iteratorProvider, IPredicate body, ArrayList<IExpression<?>> exprRef,
			org.gallavan.core.ast.QuantifiedPredicate pred) {
		assert(iteratorProvider != null && body != null);
		this.iteratorProvider = iteratorProvider;
		this.body = body;
		this.exprRef = exprRef;
		init();
		this.pred = pred;
	}

	@SuppressWarnings("unchecked")
	public QuantifiedPredicate(IPredicateBReader reader)
			throws IOException, ClassNotFoundException {
		// Reads fields in exactly the order writeFields writes them: provider, body, count, each
		// expression, then the formula text.
		this.iteratorProvider = (IAffectationIteratorProvider<?>) reader.readObject();
		this.body = (IPredicate) reader.readObject();
		int exprref_size = reader.readInt();
		this.exprRef = new ArrayList<>(exprref_size);
		for (int i = 0; i < exprref_size; i++) {
			this.exprRef.add((IExpression<?>) reader.readObject());
		}
		init();
		final IParseResult r = ff.parsePredicate(reader.readUTF(), LanguageVersion.LATEST, null);
		this.pred = r.hasProblem() ? null : (org.gallavan.core.ast.QuantifiedPredicate) r.getParsedPredicate();
	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.iteratorProvider);
		writer.writeObject(this.body);
		writer.writeInt(this.exprRef.size());
		for (int i = 0; i < this.exprRef.size(); i++) {
			writer.writeObject(this.exprRef.get(i));
		}
		writer.writeUTF(this.pred.toStringWithTypes());
	}

	@Override
	protected boolean check() {
		// With break value true, result starts false and the loop stops at the first assignment
		// where the body holds, so an empty iteration gives false. With break value false, it
		// starts true and stops at the first failure, so an empty iteration gives true.
		boolean result = !getBreakValue();
		IAffectationIterator iter = iteratorProvider.getIterator();
		while (result != getBreakValue() && iter.setNext()) {
			// Checked before each body evaluation, so a long enumeration can be stopped through
			// EvalPredMonitor.
			if (EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			result = body.isHold();
		}
		return result;
	}

	@Override
	public boolean isConstant() {
		return false;
	}
	
	/**
	 * The body value that ends the search; when no assignment produces it, the result is its
	 * opposite.
	 */
	protected abstract boolean getBreakValue();

	public IPredicate getBody() {
		return body;
	}

	public IAffectationIteratorProvider<?> getIteratorProvider() {
		return iteratorProvider;
	}

	@Override
	public boolean isClosed() {
		return iteratorProvider.isClosed();
	}

	@Override
	public Predicate toPredicate() {
		return pred;
	}

}
