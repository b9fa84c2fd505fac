/*
 * Empty generic class with no fields or methods, so its instances carry no data.
 */
package org.dranolix.core.result.valuation;

public class ValuationExecutionResult<T> {
}
