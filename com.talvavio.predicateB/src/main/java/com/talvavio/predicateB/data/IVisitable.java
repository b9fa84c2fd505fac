/*
 * Single entry through which an object receives any IDataVisitor implementation.
 */
package com.talvavio.predicateB.data;

public interface IVisitable {

	 <V extends IDataVisitor> void accept(V visitor);

}
