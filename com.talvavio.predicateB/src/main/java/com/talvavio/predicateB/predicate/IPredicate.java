package com.talvavio.predicateB.predicate;

import com.talvavio.predicateB.data.IData;

import org.gallavan.core.ast.Predicate;

/**
 * Interface de base des prédicats.
 */
public interface IPredicate extends IData {
	/**
	 * Indique si le prédicat est satisfait ou non.
	 * 
	 * @return vrai si le prédicat est satisfait et faux sinon.
	 */
	public boolean isHold();

	@Override
	public boolean isClosed();

	public Predicate toPredicate();

}
