/*
 * A constant number that also carries a name, printed as the name followed by the value in
 * parentheses. Serialization writes the Rational first and then the name as UTF, and the reader
 * constructor reads them back in that same order, so the two must change together. Listeners are
 * ignored and getImmutableValue returns the object itself, so the name survives snapshots.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.Rational;

public class EnumValue extends DefaultNumber implements IEnumValue {

	private final String name;

	public EnumValue(IPredicateBReader reader)
			throws java.io.IOException, ClassNotFoundException {
		super(reader);
		name = reader.readUTF();
	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws java.io.IOException {
		super.writeFields(writer);
		writer.writeUTF(name);
	}

	public EnumValue(String name, Rational value) {
		super(value);
		assert name != null : "Invalid value";
		this.name = name;
	}

	public EnumValue(String name, double value) {
		super(value);
		this.name = name;
	}

	@Override
	public String toString() {
		// String.valueOf turns a null name into the text null rather than failing.
		return new StringBuilder(String.valueOf(this.name)).append(" ( ").append(value).append(")").toString();
	}

	public String getName() {
		return this.name;
	}

	public void addDataListener(IDataListener l) {
		// aucune. L'enumération ne change pas de nom
	}

	public boolean isConstant() {
		return true;
	}

	public boolean isFiniteSet() {
		return false;
	}

	@Override
	public Rational getValue() {
		return value;
	}

	public INumber getImmutableValue() {
		return this;
	}

	public INumber getMutableValue() {
		return this;
	}

	public boolean isClosed() {
		return true;
	}
}
