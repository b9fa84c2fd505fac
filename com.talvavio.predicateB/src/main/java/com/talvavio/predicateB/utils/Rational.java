package com.talvavio.predicateB.utils;

import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBSerializable;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * This class includes the main operations on rational numbers (addition,
 * multiplication, negate, ...).
 */
public class Rational 
	implements 
		IPredicateBSerializable, 
		Serializable,
		Comparable<Rational> {

	private static final long serialVersionUID = 792013246022318771L;

	public static final Rational ZERO = new Rational(BigInteger.ZERO,BigInteger.ONE);
	public static final Rational ONE = new Rational(BigInteger.ONE,BigInteger.ONE);

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		byte[] tmp = this.num.toByteArray();
		writer.writeInt(tmp.length);
		writer.write(tmp);
		tmp = this.den.toByteArray();
		writer.writeInt(tmp.length);
		writer.write(tmp);
	}

	private final BigInteger num, den; // the reduced numerator, denominator

	private Rational(BigInteger numerator, BigInteger denominator, boolean normalize) {
		assert numerator != null && denominator != null;
		if (normalize && !denominator.equals(BigInteger.ONE)) {
			BigInteger g = numerator.gcd(denominator);
			BigInteger tmpNum = numerator.divide(g);
			BigInteger tmpDen = denominator.divide(g);
			if (tmpDen.compareTo(BigInteger.ZERO) < 0) {
				this.den = tmpDen.negate(); this.num = tmpNum.negate();
			} else {
				this.den = tmpDen; this.num = tmpNum;
			}
		} else {
			this.num = numerator; this.den = denominator;
		}
	}	


	public Rational(IPredicateBReader reader) throws IOException {
		int numerator_size = reader.readInt();
		byte[] numerator = new byte[numerator_size];
		reader.readFully(numerator);
		int denumerator_size = reader.readInt();
		byte[] denumerator = new byte[denumerator_size];
		reader.readFully(denumerator);
		num = new BigInteger(numerator);
		den = new BigInteger(denumerator);
		if (num.equals(BigInteger.ZERO)) {
			reader.replaceByInstance(ZERO);
		}
		else if (num.equals(den)) {
			reader.replaceByInstance(ONE);
		}
	}



	/** Creates a new rational number from the given BigDecimal.
	 *  @param value Rational number turned into a rational.
	 */
	public Rational(BigDecimal value) {
		this(value.unscaledValue().multiply(BigInteger.TEN.pow(Math.max(0, -value.scale()))), BigInteger.TEN.pow(Math.max(0, value.scale())),true);
	}

	/** Creates a new rational number from the given double.
	 *  @param value Rational to turn into a rational.
	 */
	public Rational(double value){
		this(new BigDecimal(value));
	}

	/** Creates a new rational number from the given ints.
	 *  @param numerator The numerator of the rational.
	 *  @param denumerator The denumerator of the rational.
	 */
	public Rational(int numerator, int denumerator) {
		this(BigInteger.valueOf(numerator),BigInteger.valueOf(denumerator));
	}

	/** Creates a new rational number from the given big integers.
	 *  @param numerator The numerator of the rational.
	 *  @param denominator The denominator of the rational.
	 */
	public Rational(BigInteger numerator, BigInteger denominator) {
		this(numerator, denominator,true);
	}


	public Rational(BigInteger integer) {
		this(integer, BigInteger.ONE,false);
	}

	/** returns the numerator of this rational. */

	public BigInteger numerator() {
		return num;
	}
	/** returns the denominator of this rational. */
	public BigInteger denominator() {
		return den;
	}

	/** returns a string rep of this rational. */
	public String toString() {
		if (den.equals(BigInteger.ONE)) {
			return num.toString();
		} else {
			return Double.toString(doubleValue());
		}
	}

	/** return true if this < r */
	public boolean lessThan(Rational r){
		if (!den.equals(r.den)){
			if (num.multiply(r.den).compareTo(den.multiply(r.num))<0){
				return true;
			}
			else{
				return false;
			}
		}else{
			if (num.compareTo(r.num)<0){
				return true;
			}
			else{
				return false;
			}
		}
	}

	/** return true if this == o */
	public boolean equals(final Object o) {
		if (o instanceof Rational){
			final Rational b = (Rational) o;
			if (num.equals(b.num) && den.equals(b.den)) {
				return true;
			} else {
				return false;
			}
		}
		else if (o instanceof BigInteger){
			if (num.equals(o) && den.equals(BigInteger.ONE)) {
				return true;
			} else {
				return false;
			}
		}
		else
			return false;
	}

	/** equal rationals have the same reduced numerator and denominator */
	public int hashCode() {
		return 31 * num.hashCode() + den.hashCode();
	}

	/** Returns a Rational object whose value is (r.num + s.num) / (r.den + s.den) */
	public static Rational mediant(Rational r, Rational s) {
		return new Rational(r.num.add(s.num), r.den.add(s.den));
	}

	/** returns a*b where a=this */
	public Rational times(Rational b) {
		if (den.equals(BigInteger.ONE) && b.den.equals(BigInteger.ONE)){
			return new Rational(this.num.multiply(b.num));
		}else{
			Rational a = this;
			final Rational c = new Rational(a.num, b.den);
			final Rational d = new Rational(b.num, a.den);
			return new Rational(c.num.multiply(d.num), c.den.multiply(d.den));
		}
	}

	///returns a + b where a = this
	public Rational plus(final Rational b) {
		assert b!=null;
		if (equals(ZERO)){
			return b;
		}
		if (b.equals(ZERO)){
			return this;
		}
		if (den.equals(b.den)){
			return new Rational(num.add(b.num), den);
		}
		return new Rational(num.multiply(b.den).add(b.num.multiply(den)), den.multiply(b.den));
	}

	///returns (-a) where a=this
	public Rational negate() {
		return new Rational(this.num.negate(), this.den,false);
	}

	/// returns a - b where a=this
	public Rational minus(Rational b) { return plus(b.negate());}

	/// returns 1/a where a=this
	public Rational reciprocal() {
		assert !num.equals(BigInteger.ZERO);
		return new Rational(den, num);
	}

	/// returns a/b where a=this
	public Rational divides(Rational b) {		
		return new Rational(num.multiply(b.den), den.multiply(b.num));
	}

	/**
	 * this is a ZInteger.
	 * @return true if it's an integer
	 */
	public boolean belongInteger(){
		return den.equals(BigInteger.ONE);
	}

	/**
	 * this is a Natural.
	 * @return true if it is a natural number.
	 */
	public boolean belongNatural(){
		if (belongInteger() && num.compareTo(BigInteger.ZERO)>=0){
			return true;
		}else{
			return false;
		}
	}

	public int compareTo(Rational o) {
		return num.multiply(o.den).compareTo(o.num.multiply(den));
	}

	/** compare to an integer **/
	public int compareTo(BigInteger o) {
		return num.compareTo(o.multiply(den));
	}

	/** convert to double **/
	public double doubleValue() {
		return num.doubleValue() / den.doubleValue();
	}


	/**
	 * test a number is negative or not.
	 * @return true if it is positive or zero
	 */
	public boolean isPositiv(){
		if (num.compareTo(BigInteger.ZERO)*den.compareTo(BigInteger.ZERO)>=0){
			return true;
		}else{
			return false;
		}
	}



}
