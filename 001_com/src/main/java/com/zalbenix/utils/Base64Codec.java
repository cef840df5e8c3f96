/*
 * Converts between strings or byte arrays and Base64 text. A static nested codec does the bit work
 * through two lookup tables built once in its static initializer. The string methods turn text
 * into bytes with a named character set (ISO-8859-1 unless one is given), run the codec, and turn
 * the result back into a String with the same set, falling back to the platform default when that
 * set cannot be used. Decoding strips whitespace, checks the length and every character, and
 * accepts '=' padding only in the last group of four.
 */
package com.zalbenix.utils;

/**
 * This is a simple implementation of most of the Base64 codec. 
 *
 */

public class Base64Codec {

	public static String encode(final String s) {
		return encode(s, defaultEncoding());
	}

	/**
	 * Both the input bytes and the Base64 output string use the given encoding. If building the
	 * result string throws, the trace is printed and the whole job is redone with platform-default
	 * bytes and string.
	 */
	public static String encode(final String s, final String encoding) {
		if (s == null) {
			return null;
		}
		try {
			return new String(_Base64.encode(toBytes(s, encoding)), encoding);
		} catch (Exception x) {
			x.printStackTrace();
		}
		return new String(_Base64.encode(toBytes(s)));
	}

	static byte[] toBytes(final String s) {
		return s.getBytes();
	}

	/**
	 * After logging to System.err, this falls back to platform-default bytes when the named
	 * encoding cannot be used, so a non-null s always yields an array.
	 */
	static byte[] toBytes(final String s, final String encoding) {
		try {
			return s.getBytes(encoding);
		} catch (Exception x) {
			System.err.println("Exception in Base64.getBytes(" + s + ", " + encoding + "): " + x);
		}
		return toBytes(s);
	}

	/**
	 * Each char becomes exactly one byte under this set, so characters outside it come out as '?'
	 * and are lost.
	 */
	public static String defaultEncoding() {
		return "ISO-8859-1";
	}

	public static String decode(final String s) {
		return decode(s, defaultEncoding());
	}

	public static String decode(final String s, final String encoding) {
		if (s == null) {
			return null;
		}
		byte[] t = _Base64.decode(toBytes(s, encoding));
		// drop trailing zero bytes
		int i = t.length - 1;
		// An all-zero result leaves i at -1 and gives an empty string. Zero bytes that ended the
		// original data are removed as well.
		while (i >= 0 && t[i] == 0) {
			i--;
		}
		try {
			return new String(t, 0, i + 1, encoding);
		} catch (Exception e) {
			System.err.println("cannot use encoding " + encoding + " using default native encoding");
		}
		// Reached only when the encoding cannot build a String; the platform default is used
		// instead.
		return new String(t, 0, i + 1);
	}

	/**
	 * Raw byte versions that skip the string conversion and the trailing-zero trimming.
	 */
	public static synchronized byte[] decodeBytes(final byte[] data) {
		return _Base64.decode(data);
	}

	public static synchronized byte[] encodeBytes(final byte[] data) {
		return _Base64.encode(data);
	}

	public static boolean isBase64(final String s) {
		return _Base64.isBase64(s);
	}

	final static class _Base64 {
		/**
		 * Base64 alphabet as specified in Table 1 of RFC2045
		 */

		private static byte[] decodeTable = new byte[255];

		/**
		 * encodeTable maps a 6-bit value 0..63 to its alphabet byte. decodeTable is the inverse
		 * and holds -1 for any byte outside the alphabet.
		 */
		private static byte[] encodeTable = new byte[64];

		static {
			// Starting every entry at -1 makes unlisted bytes, including '=' and whitespace, fail
			// isValidChar.
			for (int i = 0; i < 255; i++) {
				decodeTable[i] = (byte) (-1);
			}
			// 'A'..'Z' map to 0..25, 'a'..'z' to 26..51 and '0'..'9' to 52..61.
			int i = 'Z';
			while (i >= 'A') {
				decodeTable[i] = (byte) (i - 'A');
				--i;
			}
			i = 'z';
			while (i >= 'a') {
				decodeTable[i] = (byte) (i - 'a' + 26);
				--i;
			}
			i = '9';
			while (i >= '0') {
				decodeTable[i] = (byte) (i - '0' + 52);
				--i;
			}
			decodeTable['+'] = (byte) 62;
			decodeTable['/'] = (byte) 63;
			// Filled in the same order as decodeTable, so encodeTable[decodeTable[c]] is c for
			// every alphabet byte c.
			for (i = 0; i <= 25; i++) {
				encodeTable[i] = (byte) ('A' + i);
			}
			i = 26;
			int j = 0;
			while (i <= 51) {
				encodeTable[i] = (byte) ('a' + j);
				i++;
				j++;
			}
			i = 52;
			j = 0;
			while (i <= 61) {
				encodeTable[i] = (byte) ('0' + j);
				i++;
				j++;
			}
			encodeTable[62] = (byte) ('+');
			encodeTable[63] = (byte) ('/');
		}

		protected static boolean isWhitespace(final byte octect) {
			return (octect == ' ' || octect == '\r' || octect == '\n' || octect == '\t');
		}

		protected static boolean isPad(final byte octect) {
			return (octect == '=');
		}

		protected static boolean isValidChar(final byte c) {
			// Bytes 128..255 arrive as negative values, so the c >= 0 test keeps the table index
			// in range and treats them as invalid.
			return (c >= 0 && decodeTable[c] != -1);
		}

		public static boolean isBase64(final String value) {
			if (value == null) {
				return false;
			}
			return isBase64Bytes(value.getBytes());
		}

		/**
		 * Uses two passes: first count the non-whitespace bytes, then copy them. When nothing is
		 * removed, the input array itself is returned.
		 */
		public static synchronized byte[] stripWhitespace(final byte[] data) {
			if (data == null) {
				return null;
			}
			int newSize = 0;
			int len = data.length;
			for (int i = 0; i < len; i++) {
				if (!isWhitespace(data[i])) {
					newSize++;
				}
			}
			if (newSize == len) {
				return data;
			}
			byte[] newArray = new byte[newSize];
			int j = 0;
			for (int i = 0; i < len; i++) {
				if (!isWhitespace(data[i])) {
					newArray[j++] = data[i];
				}
			}
			return newArray;
		}

		public static synchronized boolean isBase64Bytes(final byte[] arrayOctect) {
			return (decodedLength(arrayOctect) >= 0);
		}

		/**
		 * Each full group of three bytes becomes four characters, and one or two leftover bytes
		 * become a padded group of four. For example, "Man" (77, 97, 110) gives the values 19, 22,
		 * 5 and 46, which is "TWFu", and "M" alone gives "TQ==".
		 */
		public static synchronized byte[] encode(final byte[] binaryData) {
			if (binaryData == null) {
				return null;
			}
			int lengthDataBits = binaryData.length * 8;
			// The remainder is 0, 8 or 16: one leftover byte gives 8 and two leftover bytes give
			// 16.
			int fewerThan24bits = lengthDataBits % 24;
			int numberTriplets = lengthDataBits / 24;
			int i, byteTriplet;
			byte encodedData[] = null;
			byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;
			if (fewerThan24bits != 0) {
				encodedData = new byte[(numberTriplets + 1) * 4];
			} else {
				encodedData = new byte[numberTriplets * 4];
			}
			// Encode each group of three octets as four characters.
			for (i = 0; i < numberTriplets; i++) {
				byteTriplet = i * 3;
				b1 = binaryData[byteTriplet];
				b2 = binaryData[byteTriplet + 1];
				b3 = binaryData[byteTriplet + 2];
				l = (byte) (b2 & 0x0000000f);
				k = (byte) (b1 & 0x00000003);
				// Java's >> keeps the sign, so for a negative byte the XOR clears the copied sign
				// bits. For (byte)0xFF, -1 >> 2 is -1, and -1 ^ (byte)0xC0 is 63, the same as an
				// unsigned shift. val2 and val3 clear four and six bits the same way.
				byte val1 = ((b1 & (byte) 0xffffff80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ (byte) 0xc0);
				byte val2 = ((b2 & (byte) 0xffffff80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ (byte) 0xf0);
				byte val3 = ((b3 & (byte) 0xffffff80) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ (byte) 0xfc);
				// Map 6-bit value between 0-63
				encodedData[4 * i] = encodeTable[val1];
				// The second character takes the low 2 bits of b1 above the top 4 bits of b2; for
				// "Man", (1 << 4) | 6 = 22.
				encodedData[4 * i + 1] = encodeTable[val2 | (k << 4)];
				// The third character takes the low 4 bits of b2 above the top 2 bits of b3; for
				// "Man", (1 << 2) | 1 = 5.
				encodedData[4 * i + 2] = encodeTable[(l << 2) | val3];
				// The fourth character is the low 6 bits of b3; for "Man", 110 & 63 = 46.
				encodedData[4 * i + 3] = encodeTable[b3 & 0x0000003f];
			}
			// Pad end of data with '='. At most 2 '=' signs.
			byteTriplet = i * 3;
			// i equals numberTriplets here, so these indexes point at the leftover input bytes and
			// the last output group.
			int encodedIndex = i * 4;
			// One leftover byte: its 8 bits fill one character and 2 bits of the next,
			// zero-filled, followed by two pads.
			if (fewerThan24bits == 8) {
				b1 = binaryData[byteTriplet];
				k = (byte) (b1 & 0x00000003);
				byte val1 = ((b1 & (byte) 0xffffff80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ (byte) 0xc0);
				encodedData[encodedIndex] = encodeTable[val1];
				encodedData[encodedIndex + 1] = encodeTable[k << 4];
				encodedData[encodedIndex + 2] = (byte) '=';
				encodedData[encodedIndex + 3] = (byte) '=';
			} else if (fewerThan24bits == 16) {
				b1 = binaryData[byteTriplet];
				b2 = binaryData[byteTriplet + 1];
				l = (byte) (b2 & 0x0000000f);
				k = (byte) (b1 & 0x00000003);
				byte val1 = ((b1 & (byte) 0xffffff80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ (byte) 0xc0);
				byte val2 = ((b2 & (byte) 0xffffff80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ (byte) 0xf0);
				encodedData[encodedIndex] = encodeTable[val1];
				encodedData[encodedIndex + 1] = encodeTable[val2 | (k << 4)];
				encodedData[encodedIndex + 2] = encodeTable[l << 2];
				encodedData[encodedIndex + 3] = (byte) '=';
			}
			return encodedData;
		}

		/**
		 * Returns null if, after whitespace is stripped, the length is not a multiple of four, a
		 * character is outside the alphabet, padding appears anywhere but as "xx==" or "xxx=" at
		 * the very end, or the padded group has nonzero spare bits. An empty input gives an empty
		 * array.
		 */
		public static synchronized byte[] decode(final byte[] encodedData) {
			if (encodedData == null) {
				return null;
			}
			byte[] data = stripWhitespace(encodedData);
			// input whose length is not a multiple of four is rejected
			if (data.length % 4 != 0) {
				return null;
			}
			int numberQuadruple = (data.length / 4);
			if (numberQuadruple == 0) {
				return new byte[0];
			}
			byte decodedData[] = null;
			byte b1 = 0, b2 = 0, b3 = 0, b4 = 0;
			int i = 0;
			int encodedIndex = 0;
			int dataIndex = 0;
			decodedData = new byte[numberQuadruple * 3];
			// Every group except the last is decoded here and may not contain '='. The last group
			// is left for the padding checks below.
			for (; i < numberQuadruple - 1; i++) {
				if (!isValidChar(b1 = data[dataIndex++]) || !isValidChar(b2 = data[dataIndex++]) || !isValidChar(b3 = data[dataIndex++]) || !isValidChar(b4 = data[dataIndex++])) {
					return null;
				}
				byte d1 = decodeTable[b1];
				byte d2 = decodeTable[b2];
				byte d3 = decodeTable[b3];
				byte d4 = decodeTable[b4];
				decodedData[encodedIndex++] = (byte) ((d1 << 2) | (d2 >> 4));// 6 bits from char 1, 2 from char 2.
				decodedData[encodedIndex++] = (byte) (((d2 & 0xf) << 4) | ((d3 >> 2) & 0xf));// 4 bits from char 2, 4 from char 3.
				decodedData[encodedIndex++] = (byte) ((d3 << 6) | d4);// 2 bits from char 3, 6 bits from char 4.
			}
			// dataIndex now points at the final group, whose first two characters must always be
			// alphabet characters.
			if (isValidChar(b1 = data[dataIndex++]) && isValidChar(b2 = data[dataIndex++])) {
				byte d1 = decodeTable[b1];
				byte d2 = decodeTable[b2];
				b3 = data[dataIndex++];
				b4 = data[dataIndex++];
				if (!isValidChar(b3) || !isValidChar(b4)) {
					// For "TQ==", d2 is 16, its low 4 bits are zero, and the single byte is (19 <<
					// 2) | (16 >> 4) = 77.
					if (isPad(b3) && isPad(b4)) {
						if ((d2 & 0xf) != 0) {
							return null;
						} // last 4 bits should be zero.
						// encodedIndex equals i*3 here, so the result holds the full groups plus
						// one byte.
						byte[] tmp = new byte[i * 3 + 1];
						System.arraycopy(decodedData, 0, tmp, 0, i * 3);
						tmp[encodedIndex] = (byte) ((d1 << 2) | (d2 >> 4));
						return tmp;
					} else if (!isPad(b3) && isPad(b4)) {
						byte d3 = decodeTable[b3];
						if ((d3 & 0x3) != 0) {
							return null;
						} //last 2 bits should be zero.
						byte[] tmp = new byte[i * 3 + 2];
						System.arraycopy(decodedData, 0, tmp, 0, i * 3);
						tmp[encodedIndex++] = (byte) ((d1 << 2) | (d2 >> 4));// 6 bits from char 1, 2 from char 2.
						tmp[encodedIndex] = (byte) (((d2 & 0xf) << 4) | ((d3 >> 2) & 0xf));// 4 bits from char 2, 4 from char 3.
						return tmp;
					} else {
						return null;
					}
				} else { 
					// No PAD e.g 3cQl                  
					byte d3 = decodeTable[b3];
					// An unpadded final group fills the last three slots of the full-size array.
					byte d4 = decodeTable[b4];
					decodedData[encodedIndex++] = (byte) ((d1 << 2) | (d2 >> 4));// 6 bits from char 1, 2 from char 2.
					decodedData[encodedIndex++] = (byte) (((d2 & 0xf) << 4) | ((d3 >> 2) & 0xf));// 4 bits from char 2, 4 from char 3.
					decodedData[encodedIndex++] = (byte) ((d3 << 6) | d4);// 2 bits from char 3, 6 bits from char 4.
				}
				return decodedData;
			} else {
				return null;
			}
		}

		/**
		 * Returns -1 for null or undecodable input, 0 for empty input, and otherwise the decoded
		 * length. It runs a full decode, so isBase64Bytes costs as much as decoding.
		 */
		public static synchronized int decodedLength(final byte[] data) {
			if (data == null) {
				return -1;
			}
			if (data.length == 0) {
				return 0;
			}
			int len = -1;
			byte[] buf = decode(data);
			len = (buf != null) ? buf.length: -1;
			return len;
		}
	}
}
