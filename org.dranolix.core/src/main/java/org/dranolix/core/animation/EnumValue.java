/*
 * A number that also keeps the name of the enumerated constant it stands for. The name is
 * serialised after the numeric fields and is used when converting back to an AST expression.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;
import java.math.BigInteger;

import org.gallavan.core.ast.Expression;

public class EnumValue extends DefaultNumber{
	private final String	cstName;
	public EnumValue(final int value, final String cstName) {
		super(value);
		this.cstName = cstName;
	}
	public EnumValue(final BigInteger value, final String cstName) {
		super(value);
		this.cstName = cstName;
	}
	public EnumValue(final Rational value, final String cstName) {
		super(value);
		this.cstName = cstName;
	}
	/**
	 * Reads the superclass's fields first and then the name, mirroring writeFields. Changing one
	 * order without the other breaks deserialisation.
	 */
	public EnumValue(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
		this.cstName = reader.readUTF();
	}
	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		super.writeFields(writer);
		writer.writeUTF(cstName);
	}
	@Override
	public Expression toExpression() {
		// Turns the value back into a free identifier named after the constant rather than a
		// number literal. null is passed as the second argument.
		return ff.makeFreeIdentifier(cstName, null);
	}

}
