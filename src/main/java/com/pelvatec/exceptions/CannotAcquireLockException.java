package com.pelvatec.exceptions;

/**
 * Thrown when a lock cannot be acquired by a thread
 *
 */
public class CannotAcquireLockException extends Exception {

	private static final long serialVersionUID = 5478035379773454448L;
	/* The name of the lock we could not acquire */
	public final String lock;

	/**
	 * Create a new lock exception
	 * 
	 * @param message
	 * @param lock
	 */
	public CannotAcquireLockException(String message, String lock) {
		super(message);
		this.lock = lock;
	}

	/**
	 * Create a new lock exception
	 * 
	 * @param message
	 * @param lock
	 * @param cause
	 */
	public CannotAcquireLockException(String message, String lock, Throwable cause) {
		super(message, cause);
		this.lock = lock;
	}

	@Override
	public String toString() {
		// Append the lock name in brackets only when one was given, so a null lock leaves the
		// standard exception text unchanged.
		return super.toString() + (lock != null ? " [" + lock + "]" : "");
	}
}
