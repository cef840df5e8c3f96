package com.zalbenix.share.url;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
    Lean-and-mean way of getting information into a URL.
 */
public interface OutputSource {
    /**
     * Offers both a byte stream and a character writer, so a caller can use whichever suits the
     * content.
     */
    public OutputStream getOutputStream() throws IOException;

    public Writer getWriter() throws IOException;
}
