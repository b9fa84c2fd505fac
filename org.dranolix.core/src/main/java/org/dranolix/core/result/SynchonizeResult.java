/*
 * Empty result type: it has no fields, no methods and no supertype beyond Object.
 */
package org.dranolix.core.result;

public class SynchonizeResult {

}
