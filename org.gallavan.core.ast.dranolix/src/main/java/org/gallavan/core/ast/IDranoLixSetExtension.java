/*
 * Declares the member accessor for DranoLix set extensions and a tag number for declaring
 * expressions.
 */
package org.gallavan.core.ast;

public interface IDranoLixSetExtension {
    public static final int DECLARING_EXPRESSION_TAG = 1001;

    /**
     * Returns the expressions contained in this set extension.
     * 
     * @return the children expressions contained in this set extension
     */
    Expression[] getMembers();

}
