/*
 * Three-way evaluation outcome; convert maps true to ok and false to ko.
 */
package org.dranolix.core.internal.element;

public enum EvaluationResult {
	ok,
	ko,
	error;

	static EvaluationResult convert(boolean b) {
		if (b){
			return ok;
		}else{
			return ko;
		}
	}
}
