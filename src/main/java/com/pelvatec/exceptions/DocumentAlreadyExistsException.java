package com.pelvatec.exceptions;

/**
 * Thrown when a document is created with an id that already exists in the
 * system
 *
 */
public class DocumentAlreadyExistsException extends Exception {

	private static final long serialVersionUID = -327600525383022318L;

	/**
	 * Carries only a message; no cause and no document id are kept.
	 */
	public DocumentAlreadyExistsException(String message) {
		super(message);
	}
}
