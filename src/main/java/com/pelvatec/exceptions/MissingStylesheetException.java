package com.pelvatec.exceptions;

/**
 * Checked exception with the three usual constructor forms; the cause-only form takes its message
 * from the cause.
 */
public class MissingStylesheetException extends Exception {

	private static final long serialVersionUID = 6639075906875329817L;

	/**
	 * Create a new MissingStylesheetException
	 * 
	 * @param message
	 */
	public MissingStylesheetException(String message) {
		super(message);
	}

	/**
	 * Create a new MissingStylesheetException
	 * 
	 * @param message
	 * @param cause
	 */
	public MissingStylesheetException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Create a new MissingStylesheetException
	 * 
	 * @param cause
	 */
	public MissingStylesheetException(Throwable cause) {
		super(cause);
	}
}
