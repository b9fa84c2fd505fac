/*
 * Client of expression observers. It gets previous and current values, or removed and added set
 * elements, as well as closed and error notices.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.expression.base.IExpression;

import java.util.ArrayList;

public  interface IExpressionObserverClient extends IObserverClient{
	void  valueChange(final String componentName, final String internalName, final IExpression<?> prev, final IExpression<?> cur);
	void sendClosed(final String componentName, final String internalName);
	void sendError(final String componentName, final String internalName, final Throwable throwable);
	void  valueChange(final String componentName, final String internalName,  final ArrayList<IExpression<?>> removed, final ArrayList<IExpression<?>> added);
}
