package com.pelvatec.util;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class StringUtil {
	/**
	 * Shared generator; random() locks on it around each use.
	 */
	private static SecureRandom random = new SecureRandom();

	/**
	 * Indent the given {@see text}. This also normalizes the line endings to
	 * either CR-LF or whatever line ending type is preferred by the system.
	 * 
	 * @param text
	 * @param indent
	 * @return
	 */
	public static String indent(String text, int indent) {
		StringBuilder s = new StringBuilder();
		for( int i = 0; i < indent; i++ ) {
			s.append(' ');
		}

		// Normalize the line endings to LF then to whatever
		// java likes
		text = text.replaceAll("\r\n", "\n");
		// CRLF must be collapsed before lone CR is replaced, or each CRLF would turn into two line
		// breaks.
		text = text.replaceAll("\r", "\n");
		// Each break becomes the system separator plus the indent, so every line, including the
		// first, starts with indent spaces. A trailing newline leaves a line of spaces only.
		text = text.replaceAll("\n", System.getProperty("line.separator", "\r\n") + s.toString());
		return s.toString() + text;
	}

	/**
	 * Joins an array together by a separator string
	 * 
	 * @param elements
	 * @param sep
	 * @return
	 */
	public static <T> String join(T[] elements, String sep) {
		StringBuilder s = new StringBuilder();
		for( T element : elements ) {
			// The separator goes only between non-empty parts, and nulls are skipped; e.g. ["a",
			// null, "", "b"] joined with "," gives "a,b".
			if( s.length() > 0 && element != null && element.toString().length() > 0 ) {
				s.append(sep);
			}
			if( element != null ) {
				s.append(element.toString());
			}
		}
		return s.toString();
	}

	/**
	 * Joins a collection together by a separator string
	 * 
	 * @param elements
	 * @param sep
	 * @return
	 */
	public static <T> String join(Collection<T> elements, String sep) {
		StringBuilder s = new StringBuilder();
		for( T element : elements ) {
			if( s.length() > 0 && element != null && element.toString().length() > 0 ) {
				s.append(sep);
			}
			if( element != null ) {
				s.append(element.toString());
			}
		}
		return s.toString();
	}

	/**
	 * Generate a random string with the given number of filled bits.
	 * The returned string will be a base 36 encoded string. This call is
	 * thread-safe
	 * 
	 * @param bits
	 * @return
	 */
	public static String random(int bits) {
		// Allocates ceil((bits + 1) / 8) bytes, one bit above the request to cover the sign bit of
		// the signed BigInteger; e.g. 128 bits gives 17 bytes.
		byte[] bytes = new byte[((bits + 1) / 8 + ((bits + 1) % 8 != 0 ? 1 : 0))];

		synchronized( random ) {
			random.nextBytes(bytes);
		}

		BigInteger big = new BigInteger(bytes);
		// abs drops any minus sign. Base 36 omits leading zeros, so the string length varies
		// between calls.
		return big.abs().toString(36);
	}

	/**
	 * Extra utility method to print out a map in a particular format
	 * 
	 * @param map
	 * @param delim
	 * @return
	 */
	public static String mapToString(Map<?, ?> map, String delim) {
		String message = "";

		// Create the format specifier
		int leftWidth = 0;
		for( Object key : map.keySet() ) {
			String k = key + "";
			if( k.length() > leftWidth ) {
				leftWidth = k.length();
			}
		}

		for( Map.Entry<?, ?> entry : map.entrySet() ) {
			String key = entry.getKey() + "";
			// Spaces after delim line values up one column past the longest key; e.g. with keys
			// "a" and "abc" the padding is 3 and 1.
			message += "\n\t" + String.format("%s" + delim + "%" + ((leftWidth - key.length()) + 1) + "s%s", key, "",
					entry.getValue() + "");
		}
		return message;
	}

	/**
	 * Trims whitespace from the beginning and end of the value
	 * 
	 * @param value
	 * @return
	 */
	public static CharSequence trim(CharSequence value) {
		if( value.length() == 0 ) {
			return "";
		}

		int startPos = 0;
		while((startPos < value.length()) && isWhitespace(value.charAt(startPos))) {
			startPos++;
		}
		// All-whitespace input returns empty before the end scan runs.
		if( startPos >= value.length() ) {
			return "";
		}
		int endPos = value.length() - 1;
		while((endPos >= 0) && isWhitespace(value.charAt(endPos))) {
			endPos--;
		}

		return value.subSequence(startPos, endPos + 1);
	}

	/**
	 * Trims whitespace from the end of the string value
	 * 
	 * @param value
	 * @return
	 */
	public static CharSequence rightTrim(CharSequence value) {
		if( value.length() == 0 ) {
			return "";
		}

		int endPos = value.length() - 1;
		while((endPos >= 0) && isWhitespace(value.charAt(endPos))) {
			endPos--;
		}

		return value.subSequence(0, endPos + 1);
	}

	/**
	 * Pads the value until it hits the given width
	 * 
	 * @param value
	 * @param length
	 * @return
	 */
	public static CharSequence padRight(CharSequence value, int length) {
		StringBuilder padding = new StringBuilder();
		// Values already at or past length are returned unpadded and are never truncated.
		for( int i = 0; i < length - value.length(); i++ ) {
			padding.append(' ');
		}
		return value + padding.toString();
	}

	/**
	 * Pads the value until it hits the given width
	 * 
	 * @param value
	 * @param length
	 * @return
	 */
	public static CharSequence padLeft(CharSequence value, int length) {
		StringBuilder padding = new StringBuilder();
		for( int i = 0; i < length - value.length(); i++ ) {
			padding.append(' ');
		}
		return padding.toString() + value;
	}

	/**
	 * Determine if the given character is a whitespace character
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isWhitespace(char c) {
		// Counts both Java whitespace and Unicode space characters, so a no-break space is trimmed
		// too.
		return Character.isWhitespace(c) || Character.isSpaceChar(c);
	}

	/**
	 * Get an enum from a string in an enum class
	 *
	 * @param c
	 * @param string
	 * @return
	 */
	public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
		if( c != null && string != null ) {
			try {
				// The name is trimmed and upper-cased in the root locale, so only upper-case constants
				// can match. An unknown name or a null argument yields null rather than an exception.
				return Enum.valueOf(c, string.trim().toUpperCase(Locale.ROOT));
			}
			catch( IllegalArgumentException ex ) {
				return null;
			}
		}
		return null;
	}
}
