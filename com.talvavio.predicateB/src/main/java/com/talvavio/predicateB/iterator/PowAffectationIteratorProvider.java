package com.talvavio.predicateB.iterator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.concreteSet.BitEnumeratedBSet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *         Itere sur les sous-ensembles de l'ensemble donne, par taille croissante
 */
public class PowAffectationIteratorProvider<E extends IExpression<E>> implements IAffectationIteratorProvider<E>
{
	private static final long serialVersionUID = -4926293131019950610L;
	private final IExpression<ISet<E>> set;
	private IMatcher<ISet<E>> matcher;
	private IPredicate constraints;


	/**
	 * @param matcher matcher utilise pour affecte l'iterateur
	 * @param set
	 * @param constraints contraintes de l'iterateur (ou TRUE si aucune)
	 */
	public PowAffectationIteratorProvider(IMatcher<ISet<E>> matcher, IExpression<ISet<E>> set, IPredicate constraints)
	{
		super();
		assert (matcher != null && set != null);
		this.matcher = matcher;
		this.set = set;
		this.constraints = constraints;
	}

	public PowAffectationIteratorProvider(IPredicateBReader input) throws IOException, ClassNotFoundException
	{
		super();
		this.matcher = (IMatcher<ISet<E>>) input.readObject();
		this.set = (IExpression<ISet<E>>) input.readObject();
		this.constraints = (IPredicate) input.readObject();
	}

	@Override
	public void writeFields(IPredicateBWriter output) throws IOException
	{
		output.writeObject(this.matcher);
		output.writeObject(this.set);
		output.writeObject(this.constraints);
	}

	@Override
	public IAffectationIterator getIterator()
	{
		return new PowAffectationIterator();
	}

	protected class PowAffectationIterator implements IAffectationIterator
	{
		/* elements de l'ensemble */
		protected IExpression<E>[] elts;
		/* valeurs pour le booleen représentant si la valeur est dans le sous-ensemble ou nom */
		protected boolean[] inCurSubSet;
		/* taille du sous-ensemble courant */
		protected int curSize = 0;

		/* vrai une fois les elements et la valeur pour l'affectation construits */
		private boolean initialised;
		private IExpression<ISet<E>> curValue;

		private void init()
		{
			final ArrayList<E> values = new ArrayList<E>();
			final Iterator<IExpression<E>> iter = set.getMutableValue().getAscendingIterator();
			while (iter.hasNext())
			{
				values.add(iter.next().getImmutableValue());
				if (EvalPredMonitor.isCanceled())
				{
					throw new InterruptError();
				}
			}
			elts = values.toArray(new IExpression[values.size()]);
			/* on initialise le tableau de booleens en tant que si il n'y en avait pas */
			inCurSubSet = new boolean[elts.length];
			curValue = new BitEnumeratedBSet<E>(elts, inCurSubSet);
			initialised = true;
		}

		@Override
		public boolean setNext()
		{
			boolean result = false;
			if (!initialised)
			{
				init();
				result = matcher.match(curValue);
				if (result)
				{
					/* on verifie si cette valeurs em marche */
					result = constraints.isHold();
				}
			}
			while (!result && curSize < elts.length)
			{
				result = true;
				if (EvalPredMonitor.isCanceled())
				{
					throw new InterruptError();
				}
				/* on determine la premiere serie de 1 dans le tableau des presences des elements */
				int i = elts.length - 1;
				/* nombres de 1 que l'on va ensuite mettre au debut de la serie courante */
				int nb = 0;
				while (i > 0 && (inCurSubSet[i] || !inCurSubSet[i - 1]))
				{
					if (inCurSubSet[i])
					{
						nb++;
					}
					i--;
				}
				if (i != 0)
				{
					/* le 1 qui le precedait s'en va et on lui deplace les 1 depuis la derniere serie */
					inCurSubSet[i - 1] = false;
				}
				else
				{
					/* la premiere serie de 1 etant au debut, on repasse a une serie plus grane */
					curSize++;
				}
				/* on deplace les 1 de la serie vers le debut de la serie */
				for (int j = i; j <= i + nb; j++)
				{
					inCurSubSet[j] = true;
				}
				/* on decale les 0 vers la droite a partir du premier 0 apres la serie courante */
				for (int k = i + nb + 1; k < inCurSubSet.length; k++)
				{
					inCurSubSet[k] = false;
				}
				result = matcher.match(curValue);
				if (result)
				{
					/* on verifie si cette valeurs em marche */
					result = constraints.isHold();
				}
			}
			return result;
		}

		@Override
		public void setCurrent()
		{
			matcher.match(curValue);
		}
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor)
	{
		visitor.visitPowAffectationIteratorProvider(this);
	}

	public IMatcher<ISet<E>> getMatcher()
	{
		return matcher;
	}

	@Override
	public IExpression<ISet<E>> getSet()
	{
		return set;
	}

	@Override
	public IAffectationIterator getRandomIterator()
	{
		return getIterator();
	}

	@Override
	public boolean isClosed()
	{
		if(set.isClosed() && matcher.isClosed() && constraints.isClosed())
		{
			return true;
		}
		return false;
	}

}
