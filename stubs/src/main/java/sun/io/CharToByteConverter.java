/*
 * Stand-in for sun.io.CharToByteConverter (gone from Java since 8): tells whether a character can
 * be written in an encoding, through java.nio.charset.
 */
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class CharToByteConverter {

    protected CharsetEncoder encoder;

    protected CharToByteConverter(CharsetEncoder encoder) {
        this.encoder = encoder;
    }

    public static CharToByteConverter getConverter(String encoding) throws UnsupportedEncodingException {
        try {
            return new CharToByteConverter(Charset.forName(encoding).newEncoder());
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    public boolean canConvert(char c) {
        return encoder.canEncode(c);
    }
}
