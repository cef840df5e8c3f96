package com.zalbenix.net;

import com.zalbenix.utils.Encodings2;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 *
 * This class allows to get a last resort encoding on URL strings
 */


public class UrlEncoder {

	static BitSet safeChars = new BitSet(256);
	/**
	 * Set in the static block below: "UTF8" when Encodings2.useUtf8() holds, otherwise the
	 * file.encoding system property.
	 */
	static String encoding = null;

	// Offset from a lowercase to an uppercase hex digit
	static final int caseDiff = ('a' - 'A');

    /**
     *  Static helper, not instantiated.
     *
     */
    private UrlEncoder() {
    }


    /**
     * Encodes a string into acceptable URL format.
     * Letters, digits and the characters -_.*&#47;: are kept, a space
     * becomes %20 and every other character is percent-encoded.
     * Uses the default encoding
     *
     * @param s the string to convert ;
     * @return the encoded String;
     */

    public static String encode( String s ) {
            String result = null;
            try {
                    // Returns null when the default encoding is unsupported.
                    result = encode(s,encoding );
            } catch (UnsupportedEncodingException uee) {
            }
            return result;

    }

    /**
     * Encodes a string into acceptable URL format.
     * Letters, digits and the characters -_.*&#47;: are kept, a space
     * becomes %20 and every other character is percent-encoded.
     * Uses passed encoding
     *
     */

    public static String encode(String s, String enc)
        throws UnsupportedEncodingException {
        if (s == null) {
            return null;
        }
        boolean needToChange = false;
        boolean needNewWriter = false;

        StringBuffer out = new StringBuffer(s.length());
        int initialSize = 10;
        ByteArrayOutputStream buf = new ByteArrayOutputStream(initialSize);
        // A run of consecutive unsafe characters shares this writer; after a safe character a new
        // one is made on the same buffer.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(buf, enc));

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!safeChars.get(c)) {
                try {
                    if (needNewWriter) {
                        // a safe character was written since the last encoding
                        writer = new BufferedWriter(new OutputStreamWriter(buf, enc));
                        needNewWriter = false;
                    }
                    writer.write(c);
                    /*
                     * If this character represents the start of a Unicode
                     * surrogate pair, then pass in two characters. It's not
                     * clear what should be done if a bytes reserved in the
                     * surrogate pairs range occurs outside of a legal
                     * surrogate pair. For now, just treat it as if it were
                     * any other character.
                     */
                    if (c >= 0xD800 && c <= 0xDBFF && (i+1) < s.length()) {
                        char d = s.charAt(i+1);
                        if (d >= 0xDC00 && d <= 0xDFFF) {
                            writer.write(d);
                            i++;
                        }
                    }
                    writer.flush();

                } catch(IOException e) {
                    // On a write failure the character is dropped from the output and the buffer
                    // is cleared.
                    buf.reset();
                    continue;
                }
                byte[] ba = buf.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    // Each byte becomes two uppercase hex digits: 0xE9 gives "%E9". forDigit
                    // yields lowercase, so caseDiff is subtracted from letters.
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                }
                // Cleared so the next unsafe character's bytes do not repeat these.
                buf.reset();
                needToChange = true;
            } else if (c == ' ') {
                out.append("%20");
                needToChange = true;
            } else {
                out.append(c);
                needNewWriter = true;
            }
        }
        // When nothing was encoded, the same instance is returned.
        return (needToChange? out.toString() : s);
    }
		static {
			for (int i = 'a'; i <= 'z'; i++) {
				safeChars.set(i);
			}
			for (int i = 'A'; i <= 'Z'; i++) {
				safeChars.set(i);
			}
			for (int i = '0'; i <= '9'; i++) {
				safeChars.set(i);
			}
			// Space counts as safe only so that it reaches the "%20" branch instead of being
			// encoded through the writer.
			safeChars.set(' ');
			safeChars.set('-');
			safeChars.set('_');
			safeChars.set('.');
			safeChars.set('*');
			// '/' and ':' stay literal so scheme and path separators survive.
			safeChars.set('/');        // For URLs (but not filenames)
      safeChars.set(':');       // For URLs

	// set encoding
			if (Encodings2.useUtf8() == false)
				encoding = System.getProperty("file.encoding");
			else
				encoding = "UTF8";

		}
}
