/*
 * Evaluates the application of a relation R to an element x, returning one image of x or failing
 * with ImgWellDefinedError when x has no image. setImage computes the image on first demand and
 * caches it in value. change() clears that cache and forwards the notification; it is called
 * because this object listens to whichever of R and x is not constant. Every read method (the
 * values, comparison, equality and toString) goes through setImage first, so none of them reads an
 * empty cache.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.error.ImgWellDefinedError;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.relation.base.IFunction;
import com.talvavio.predicateB.expression.relation.base.IRelation;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.util.logging.Logger;

import org.gallavan.core.ast.BinaryExpression;
import org.gallavan.core.ast.Expression;

public class FuncImage<E extends IExpression<E>, F extends IExpression<F>> extends AData implements IExpression<F>, IDataListener {
	
	private static final Logger logger = Logger.getLogger( FuncImage.class.getCanonicalName());
	
	protected final IExpression<ISet<IMapplet<E, F>>> R;
	protected final IExpression<E> x;
	/**
	 * Computed once in init from the constancy of the operands and not recomputed afterwards.
	 */
	private boolean constant;
	/**
	 * Cached image of x; null means it has not been computed yet or was cleared by change().
	 */
	private IExpression<F> value;
	/**
	 * Text of the source expression, kept so that the error can report which application was not
	 * well defined.
	 */
	private final String exprString;
	
	
	private void init() {
		this.constant = R.isConstant() && x.isConstant();
		// Constant operands cannot change, so no listener is registered on them.
		if ( !R.isConstant() ) {
			R.addDataListener(this);
		}
		if ( !x.isConstant() ) {
			x.addDataListener(this);
		}
	}
	
	
	public FuncImage( IExpression<ISet<IMapplet<E, F>>> f, IExpression<E> x, BinaryExpression expr) {
		assert f != null && x != null && expr != null;
		this.R = f;
		this.x = x;
		this.exprString = expr.toString();
		init();
	}
	
	
	/**************************** Serialisation *******************************/ 
	public FuncImage(IPredicateBReader reader ) throws IOException, ClassNotFoundException {
		// Fields are read in the order writeFields writes them: R, x, then the expression text.
		this.R = (IExpression<ISet<IMapplet<E, F>>>)  reader.readObject();
		this.x = (IExpression<E>) reader.readObject();
		this.exprString = reader.readUTF();
		init();
	}

	
	@Override
	public void writeFields( IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.R);
		writer.writeObject(this.x);
		writer.writeUTF(this.exprString);
	}
	

	/**
	 * Computes and caches the image of x by R.
	 */
	private void setImage() {
		assert x.isClosed() : "Impossible de prendre l'image de l'\u00e9l\u00e9ment car l'expression n'est pas valu\u00e9e";
		// The image is recomputed only after the cache was cleared; otherwise the stored image is
		// reused.
		if ( value == null) {
			ISet<IMapplet<E, F>> RMutt = R.getMutableValue();

			// Evaluation can be cancelled from outside; this check runs after R is evaluated and
			// before it is searched.
			if ( EvalPredMonitor.isCanceled() ) {
				throw new InterruptError();
			}
			
			// Three lookups, from most direct to most general. A function answers image(x), where
			// null means x is outside its domain. A relation yields the set of images of x and any
			// element of it is taken, an empty set meaning no image. Any other set is scanned for
			// a pair whose left side matches x.
			if ( RMutt instanceof IFunction ) {
				value = ((IFunction<E, F>)RMutt).image(x);
				if ( value == null ) {
					throw new ImgWellDefinedError( this.exprString, this.R, this.x);
				} else {
					value = value.getImmutableValue();
				}
			} else if ( RMutt instanceof IRelation ) {
				ISet<F> imSet = ((IRelation<E, F>)RMutt).getImSetSingleton(x);
				try {
					value =imSet.anyElt();
				} catch (EmptySetException e) {
					throw new ImgWellDefinedError( this.exprString, this.R, this.x);
				}
			} else {
				// The left matcher fixes x and the free matcher accepts any right element, so the
				// first pair x|->y found supplies y.
				IMatcher<IMapplet<E, F>> matcher = new MappletMatcher<E, F>(new SimpleMatcher(x), new FreeMatcher(new Variable("", null)));
				IExpression<IMapplet<E, F>> tmp = RMutt.anyEltMatch(matcher);
				if ( EvalPredMonitor.isCanceled() ) {
					throw new InterruptError();
				}
				
				// No matching pair means x is outside the domain of R.
				if ( tmp == null ) {
					throw new ImgWellDefinedError( this.exprString, this.R, this.x);
				} else {
					value = tmp.getMutableValue().getRight().getImmutableValue();
				}
			}
		}
	}
	
	@Override
	public F getMutableValue() {
		setImage();
		return value.getMutableValue();
	}
	
	@Override
	public int compareTo(IExpression<F> o) {
		setImage();
		return value.compareTo(o);
	}
	
	
	@Override
	public boolean isConstant() {
		return constant;
	}

	@Override
	public void change() {
		// The cache is cleared before listeners are notified, so a listener that reads this value
		// again triggers a fresh computation.
		value = null;
		fireChange();
	}
	
	
	@Override
	public F getImmutableValue() {
		setImage();
		return value.getImmutableValue();
	}
	
	
	@Override
	public boolean isFiniteSet() {
		return this.R.isFiniteSet();
	}

	@Override
	public String toString() {
		// This forces evaluation, so printing an application that has no image raises
		// ImgWellDefinedError.
		setImage();
		if (value != null) {
			return value.toString();
		}
		return super.toString();
	}
	
	
	
	@Override
	public boolean isClosed() {
		if ( this.R.isClosed() &&  this.x.isClosed()) {
			return true;
		}
		return false;
	}

	@Override
	public <V extends IDataVisitor> void accept( V visitor) {
		visitor.visitFuncimage(this);
	}

	public IExpression<ISet<IMapplet<E, F>>> getR() {
		return this.R;
	}
	
	public IExpression<E> getX() {
		return this.x;
	}
	
	@Override
	public boolean equalsB(IExpression<F> e ) {
		this.setImage();
		return this.value.equalsB(e);
	}
	
	
	
	@Override
	public Expression toExpression() {
		return ff.makeBinaryExpression(Expression.FUNIMAGE, this.R.toExpression(), this.x.toExpression(), null);
	}
	
}
