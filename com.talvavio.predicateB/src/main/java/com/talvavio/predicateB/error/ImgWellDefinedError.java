/*
 * WellDefinedError subtype that keeps an expression's text and two expression values, a relation
 * and an argument. It builds its message only when getMessage is called.
 */
package com.talvavio.predicateB.error;

import com.talvavio.predicateB.expression.base.IExpression;

public class ImgWellDefinedError extends WellDefinedError {

	private static final long serialVersionUID = -7606725811630680964L;

	private final String exprString;
	private final IExpression<?> r;
	private final IExpression<?> x;

	public ImgWellDefinedError(String expr, IExpression<?> r, IExpression<?> x) {
		this.exprString = expr;
		this.r = r;
		this.x = x;
	}

	@Override
	public String getMessage() {
		StringBuffer result = new StringBuffer("Well-defined error x /: dom(R)" + "\n\t Expression : " + exprString
				+ "\n\t Relation value :");
		// Each toString call is guarded. If rendering a value throws, that throwable's message
		// goes into the text instead, so getMessage itself does not fail.
		try {
			result.append(r.toString());
		} catch (Throwable t) {
			result.append(t.getMessage());
		}
		result.append("\n x value : ");
		try {
			result.append(x.toString());
		} catch (Throwable t) {
			result.append(t.getMessage());
		}
		return result.toString();

	}

}
