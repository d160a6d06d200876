package com.pelvatec.util.security;

import com.pelvatec.util.StreamUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Provides a very simple means for encrypting and decrypting data using a password.
 * 
 * The cipher used internally by this class is a 64-bit block DES, ECB mode, PKCS5 padding.
 * 
 * The keys are generated from passwords using an iterated SHA-1 hash of the password bytes,
 * truncated to the DES key length.
 *
 */
public class CryptoUtil {
	private static final int KEYLENGTH = 64;
	private static final String XFORM = "DES/ECB/PKCS5Padding";
	private static final String HARDCODEDPASSWORD = CryptoUtil.class.getName();
	private static final int SEEDLENGTH = 3;
	
	/**
	 * Encrypts with a default secret key combined with a random seed.
	 * @param clearText input for encryption
	 * @return seed and encrypted blob, encoded to Base64
	 * @throws IOException if the encoded bytes cannot be converted
	 */
	public static String encrypt(String clearText) throws IOException {
		SecureRandom random = new SecureRandom();
		byte[] seed = new byte[SEEDLENGTH];
		random.nextBytes(seed);
		byte[] encryptedText = encrypt(
			clearText.getBytes(), 
			new BigInteger(seed).toString(36) + HARDCODEDPASSWORD
		);		
		byte[] all = new byte[SEEDLENGTH + encryptedText.length];
		for (int i = 0; i < SEEDLENGTH; i++)
			all[i] = seed[i];
		for (int i = 0; i < encryptedText.length; i++) 
			all[i + SEEDLENGTH] = encryptedText[i];
		Base64 encoder = new Base64();
		return StreamUtil.toString(encoder.encode(all), "US-ASCII");
	}

	/**
	 * Decrypts with a default secret key combined with the stored seed.
	 * @param encryptedString input for decryption, encoded to Base64
	 * @return decrypted text
	 * @throws IOException if the string cannot be converted to bytes
	 * @throws IllegalBlockSizeException if the encrypted data has an invalid length
	 * @throws BadPaddingException if padding is incorrect
	 * @throws NoSuchPaddingException if the padding scheme is not available
	 * @throws NoSuchAlgorithmException if the cipher algorithm is not available
	 * @throws InvalidKeyException if the derived key is invalid
	 */
	public static String decrypt(String encryptedString) throws
		IOException, InvalidKeyException,
		NoSuchAlgorithmException, NoSuchPaddingException,
		IllegalBlockSizeException, BadPaddingException {
		Base64 encoder = new Base64();
		byte[] all = encoder.decode(
			StreamUtil.toBytes(encryptedString, "US-ASCII")
		);
		byte[] seed = new byte[SEEDLENGTH];
		for (int i = 0; i < SEEDLENGTH; i++)
			seed[i] = all[i];
		byte[] cipherData = new byte[all.length - SEEDLENGTH];
		for (int i = 0; i < cipherData.length; i++)
			cipherData[i] = all[i + SEEDLENGTH]; 

		byte[] decryptedData = decrypt(
			cipherData, 
			new BigInteger(seed).toString(36) + HARDCODEDPASSWORD
		);
		return new String(decryptedData);
	}
	
	/**
	 * Encrypts some data bytes using the provided password
	 * 
	 * @param data the data to encrypt
	 * @param password the password to use to generate the key
	 * @return the encrypted data bytes
	 */
	public static byte [] encrypt(byte [] data, String password) {
    	try {
            final Cipher cipher = Cipher.getInstance(XFORM);
            cipher.init(Cipher.ENCRYPT_MODE, getKeyFromPassword(password));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);            
        }
	}
    
	/**
	 * Decrypts some data bytes using the provided password
	 *
	 * @param data the encrypted data bytes
	 * @param password the password used in encryption
	 * 
	 * @return the decrypted (clear text) data bytes
	 */
    public static byte [] decrypt(byte [] data, String password) 
    	throws NoSuchPaddingException, InvalidKeyException, IOException, 
    		IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException {
        final Cipher cipher = Cipher.getInstance(XFORM);
        cipher.init(Cipher.DECRYPT_MODE, getKeyFromPassword(password));
        return cipher.doFinal(data);
    }
	
	private static byte[] hash(byte[] data, int iterations) {
		final MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		digest.update(data);
		for (int i = 0; i < iterations; ++i) {
			digest.update(digest.digest());
		}
		return digest.digest();
	}

    private static Key getKeyFromPassword(String password) throws IOException {
    	byte [] hash = CryptoUtil.hash(StreamUtil.toBytes(password, "UTF-8"), 8443);
    	byte [] truncHash = new byte[KEYLENGTH / Byte.SIZE];
    	for (int i = 0; i < truncHash.length; i++)
    		truncHash[i] = hash[i];
    	return new SecretKeySpec(truncHash, "DES");
    }
    
}
