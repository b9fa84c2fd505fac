package com.talvavio.predicateB.utils;

import com.talvavio.predicateB.expression.base.IExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

public class RandomUtils {
	
	protected static final Random random = new Random();
	
	/**
	 * Gets a random subset of <i>elts</i>.
	 * @param <T> the type of the list's elements.
	 * @param n the size of the sub set.
	 * @param elts li a list of value
	 * @return a new array with n different references (of size n).
	 */
	public static <T> T[] anyIndex(int n, T[] elts){
		assert n>=0 && n<=elts.length;
		Object[] result= new Object[n];
		int size=elts.length;
		Object[] eltsC= new Object[size];
		System.arraycopy(elts,0,eltsC,0,elts.length);
		for(int i=0;i<result.length;i++){
			int ind=random.nextInt(size);
			result[i]=RandomUtils.remove(eltsC,ind);
			size--;
		}
		assert notNull(result);
		return (T[]) result;
	}
	
	/**
	 * Gets a random subset of <i>elts</i>, each element being kept with
	 * probability one half.
	 * @param <T> the type of the list's elements.
	 * @param n not used.
	 * @param elts li a list of value
	 * @return a new array with the selected references.
	 */
	public static <T> T[] anyIndex(int n, Iterable<T> elts){
		ArrayList<T> subS= new ArrayList<T>();
		for (T e : elts) {
			if(random.nextBoolean()){
				subS.add(e);
			}
		}
		return (T[])subS.toArray(new Object[subS.size()]);
	}
	protected static <T> T remove(T[] tab, int ind) {
		assert tab!=null:"Null pointer";
		assert 0<=ind && ind<tab.length:"array indexout of bounds";
		int curInd=-1;
		int m=0;
		for(int i=0;i<tab.length && curInd<ind;i++){
			if (tab[i]!=null){
				curInd++;
			}
			m=i;
		}
		assert curInd==ind:"array index out of bounds";
		T result=tab[m];
		tab[m]=null;
		assert result!=null;
		return result;
	}
	public static boolean notNull(Object[] t){
		assert t!=null;
		for(Object i:t){
			if(i==null){
				return false;
			}
		}
		return true;
	}
	
	public static<E> E any (Collection<E> c) {
		assert c.size() != 0;
		int n = random.nextInt(c.size());
		Iterator<E> ite = c.iterator();
		for (int i=0 ; i<n ; i++) {
			ite.next();
		}
		return ite.next();		
	}
	
	/**
	 * Return a random subset for Iterable structure
	 * @param c
	 * @return
	 */
	public static<E extends IExpression<E>> TreeSet<E> anySubSet (Iterable<E> c) {
		TreeSet<E> result = new TreeSet<E>(new ExpressionComparator<E>());
		Iterator<E> iter = (c).iterator();
		while (iter.hasNext()) {
			E e = iter.next();
			if (random.nextBoolean()) {
				result.add(e);
			}
		}
		return result;

	}

}
