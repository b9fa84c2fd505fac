/*
 * Each create method takes Event-B input and a global identifier table, optionally with a local
 * one, and returns a boolean. The built object is then read from getPredicate or
 * getExpressionResult, and any problems from getErrors.
 */
package com.talvavio.predicateB.builder;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.predicate.IPredicate;

import java.util.Vector;

import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Predicate;

/**
 * Permet la construction d'un objet prédicat utilisable dans Cliplus à partir d'un prédicat Event-B
 * 
 * 
 */
public interface IPredicateBuilder
{

    IExpression< ? > getExpressionResult();

    Vector<PredicateBuilderError> getErrors();

    IPredicate getPredicate();

    void init();

    boolean createExpression(Expression typedExpression, IIdentTable< ? > table);

    boolean createPredicate(Predicate pred, IIdentTable< ? > table);

    boolean createExpression(Expression expression, IIdentTable<?> globalIdentTable, LocalIdentTable localIdentTable);

    boolean createPredicate(Predicate predicate, IIdentTable<?> globalIdentTable, LocalIdentTable localIdentTable);

}
