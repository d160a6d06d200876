package com.pelvatec.util.security;

import com.pelvatec.util.StreamUtil;
import com.pelvatec.util.xml.DOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A simple encryption system for encrypting and decrypting arbitrary byte data
 * with a password. The encrypted data is stored base64 encoded inside a small
 * XML document. The current implementation uses DES/ECB/PKCS5Padding.
 * 
 * Secrets can be encrypted using encodeSecret() and decrypted from previously
 * encrypted documents using decodeSecret().
 *
 */
public class SecretSafe {
	/**
	 * Encodes secret data as an encrypted XML document.
	 *   
	 * @param clear the unencrypted secret
	 * @param cipher the output for the resulting encrypted XML document; this should 
	 * be a write location in a safe place, preferably with protections that prevent that 
	 * file from being decoded by prying eyes.
	 * @param password the password used as the key input to the encryption process. 
	 * 
	 * @throws IOException if an error occurs reading the secret or writing the encrypted 
	 * data.
	 */
	public static void encodeSecret(
		InputStream clear, OutputStream cipher, String password
	) throws IOException {
		try {
			byte[] cipherData = CryptoUtil.encrypt(
				StreamUtil.readBytes(clear), password
			);
			Document doc = DOMUtil.getDocument("<secret-safe/>");
			Base64 encoder = new Base64();
			String text = StreamUtil.toString(
				encoder.encode(cipherData), "US-ASCII"
			);
			// wrap the encoded text into lines of 80 characters
			int count = 0;
			StringBuilder s = new StringBuilder();
			for (char c : text.toCharArray()) {
				if (count % 80 == 0) {
					s.append("\n");
				}
				count++;
				s.append(c);
			}
			s.append("\n");
			doc.getDocumentElement().setTextContent(s.toString());
			cipher.write(
				StreamUtil.toBytes(
					DOMUtil.toXml(doc), "US-ASCII"
				)
			);
		} catch (IOException ioe) {
			throw ioe;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Decodes secret data into a plain text output stream. This method expects a particular 
	 * supported XML format for the encrypted secret.
	 * 
	 * @param cipher the encrypted secret's XML document as in input stream
	 * @param clear the output location for the unencrypted secret
	 * @param password the password used as the key input to the decryption process. 
	 * @throws IOException if an error occurs reading the encrypted secret or writing the 
	 * plain text data to the output
	 */
	public static void decodeSecret(
		InputStream cipher, OutputStream clear, String password
	) throws IOException {
		try {
			Document doc = DOMUtil.getDocument(cipher);
			if (!doc.getDocumentElement().getTagName().equals("secret-safe")) {
				throw new IOException("Unknown data format.");
			}
			Base64 encoder = new Base64();
			byte[] cipherData = encoder.decode(StreamUtil.toBytes(
				doc.getDocumentElement().getTextContent(), "US-ASCII"
			));
			byte[] clearData = CryptoUtil.decrypt(cipherData, password);
			clear.write(clearData);
		} catch (IOException ioe) {
			throw ioe;
		} catch (SAXException se) {
			throw new IOException("Unknown data format.");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}
}
