/*
 * Contract for objects that PredicateBWriter writes and PredicateBReader rebuilds.
 */
package com.talvavio.predicateB.serialization;

import java.io.IOException;

public interface IPredicateBSerializable  {
	void writeFields(IPredicateBWriter writer) throws IOException;
}
