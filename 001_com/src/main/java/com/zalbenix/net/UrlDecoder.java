package com.zalbenix.net;

import java.io.UnsupportedEncodingException;

/**
 * This class allows to get a last resort decoding on URL strings
 */

public class UrlDecoder {

	/**
	 * Taken from UrlEncoder when this class is initialised, so both use the same default.
	 */
	static String DEFAULT_ENCODING = UrlEncoder.encoding;


	/**
 	 * Translates a string from URL format to a regular string (standard text, with unicode etc.
 	 * A '+' becomes a space, and each run of %xy sequences is decoded as bytes.
	 * Uses the default encoding of <code>UrlEncoder</code>
	 *
	 * @param s the string to convert ;
	 * @return the decoded String;
	 */

	public static String decode( String s ) {
		String result = null;
		try {
			// Returns null when the default encoding is unsupported.
			result = decode(s,DEFAULT_ENCODING );
		} catch (UnsupportedEncodingException uee) {
		}
		return result;

	}

	/**
 	 * Translates a string from URL format to a regular string (standard text, with unicode etc.
 	 * A '+' becomes a space, and each run of %xy sequences is decoded as bytes.
 	 * Uses passed encoding
 	 *
	 * @param s the string to convert
	 * @param encoding the encoding to use
	 * @return a String;
	 * @throws UnsupportedEncodingException
	 */

	public static String decode(String s, String encoding)
		 throws UnsupportedEncodingException {
		if (s == null) {
			return null;
		}

		boolean needToChange = false;
		StringBuffer out = new StringBuffer();
		int numChars = s.length();
		int i = 0;

		// An empty encoding name is rejected before any decoding.
		if (encoding.length() == 0) {
			throw new UnsupportedEncodingException ("URLDecoder: empty string enc parameter");
		}

		while (i < numChars) {
			char c = s.charAt(i);
			switch (c) {
			case '+':
					out.append(' ');
					i++;
					needToChange = true;
					break;
				case '%':
				/*
				 * Starting with this instance of %, process all
				 * consecutive substrings of the form %xy. Each
				 * substring %xy will yield a byte. Convert all
				 * consecutive  bytes obtained this way to whatever
				 * character(s) they represent in the provided
				 * encoding.
			*/

				try {

					// (numChars-i)/3 is an upper bound for the number
					// of remaining bytes
					byte[] bytes = new byte[(numChars-i)/3];
					int pos = 0;

					// A run of escapes is gathered before conversion: for "%C3%A9x" the array
					// holds 2 bytes, C3 and A9, decoded together into one character under UTF-8. A
					// '%' with fewer than two characters after it ends the run and triggers the
					// exception below.
					while ( ((i+2) < numChars) &&
							(c=='%')) {
						bytes[pos++] =
							(byte)Integer.parseInt(s.substring(i + 1,i + 3),16);
						i+= 3;
						// Guarded so reading past the last escape does not index beyond the
						// string.
						if (i < numChars)
							c = s.charAt(i);
					}

					// A trailing, incomplete byte encoding such as
					// "%x" will cause an exception to be thrown

					if ((i < numChars) && (c=='%'))
						throw new IllegalArgumentException(
						 "URLDecoder: Incomplete trailing escape (%) pattern");

					out.append(new String(bytes, 0, pos, encoding));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - " + e.getMessage());
				}
				needToChange = true;
				break;
			default:
				out.append(c);
				i++;
				break;
			}
	}

	// When nothing was decoded, the same instance is returned.
	return (needToChange? out.toString() : s);
	}

}
