/*
 * Tests that encryption, password hashing and SecretSafe each reverse or verify their own output.
 * Encrypting the same text twice must give different results, while decrypting still returns the
 * original. SecretSafe writes a small ASCII XML document and refuses any input that is not such a
 * document.
 */
package com.pelvatec.util.security;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class SecurityTest {
	@Test
	public void whatEncryptGivesDecryptReturns() throws Exception {
		String cipherText = CryptoUtil.encrypt("clear text");
		// The same clear text encrypts differently each time, yet both forms decrypt to it.
		assertNotEquals(cipherText, CryptoUtil.encrypt("clear text"));
		assertEquals("clear text", CryptoUtil.decrypt(cipherText));
		byte[] data = {0, 1, 2, 3, 4, 5, 6, 7, 8};
		byte[] encrypted = CryptoUtil.encrypt(data, "password");
		// Nine bytes of input come back as 16 bytes of output.
		assertEquals(16, encrypted.length);
		assertArrayEquals(data, CryptoUtil.decrypt(encrypted, "password"));
	}

	@Test
	public void passwordValidatesAgainstItsSaltedHash() {
		String hash = PasswordUtil.generatePasswordHash("s3cret");
		// Each hash differs because it is salted, and validation is exact: a trailing space fails.
		assertNotEquals(hash, PasswordUtil.generatePasswordHash("s3cret"));
		assertTrue(PasswordUtil.validatePassword(hash, "s3cret"));
		assertFalse(PasswordUtil.validatePassword(hash, "s3cret "));
	}

	@Test
	public void secretSafeLocksAndOpensASecret() throws IOException {
		ByteArrayOutputStream locked = new ByteArrayOutputStream();
		byte[] secret = new byte[100];
		for (int i = 0; i < secret.length; i++)
			secret[i] = (byte) i;
		SecretSafe.encodeSecret(new ByteArrayInputStream(secret), locked, "password");
		// The locked form is ASCII text that starts with a secret-safe element on its own line.
		assertTrue(locked.toString("US-ASCII").startsWith("<secret-safe>\n"));
		ByteArrayOutputStream opened = new ByteArrayOutputStream();
		SecretSafe.decodeSecret(new ByteArrayInputStream(locked.toByteArray()), opened, "password");
		assertArrayEquals(secret, opened.toByteArray());
	}

	@Test
	public void secretSafeRefusesOtherDocumentsAndNonXml() {
		// A different root element and text that is not XML both give the same "Unknown data
		// format." error.
		for (String input : new String[] {"<other>AAAA</other>", "not xml"}) {
			try {
				SecretSafe.decodeSecret(new ByteArrayInputStream(input.getBytes()), new ByteArrayOutputStream(), "password");
				fail();
			} catch (IOException e) {
				assertEquals("Unknown data format.", e.getMessage());
			}
		}
	}
}
