/*
 * A checked NoSuchFieldException subtype carrying no message or cause.
 */
package com.appsee;

class MissingFieldException extends NoSuchFieldException {
	public MissingFieldException() {
		super();
	}
}
