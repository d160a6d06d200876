/*
 * Checks that the project's exceptions keep their message and cause. The lock exception also keeps
 * its lock name, and its toString puts that name in brackets after the message only when the name
 * is not null.
 */
package com.pelvatec.exceptions;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExceptionsTest {
	@Test
	public void exceptionsCarryMessageCauseAndLockName() {
		Throwable cause = new IllegalStateException("busy");
		CannotAcquireLockException locked = new CannotAcquireLockException("no lock", "db", cause);
		assertEquals(CannotAcquireLockException.class.getName() + ": no lock [db]", locked.toString());
		assertSame(cause, locked.getCause());
		assertEquals("db", locked.lock);
		assertEquals(CannotAcquireLockException.class.getName() + ": no lock", new CannotAcquireLockException("no lock", null).toString());
		// Built from a cause alone, the exception takes the cause's toString as its message.
		assertEquals(cause.toString(), new MissingStylesheetException(cause).getMessage());
		assertSame(cause, new MissingStylesheetException("x", cause).getCause());
		assertEquals("exists", new DocumentAlreadyExistsException("exists").getMessage());
	}
}
