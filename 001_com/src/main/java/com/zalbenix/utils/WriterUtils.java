/*
 * Adapts a StringBuffer to the Writer API so PrintWriter output accumulates in memory.
 * asPrintWriter wraps the caller's buffer, so printed text appears directly in it.
 */
package com.zalbenix.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class WriterUtils {

    private static char chars[] = new char[100];

    public static PrintWriter asPrintWriter(StringBuffer buf) {
        return new PrintWriter(new StringBufferWriter(buf));
    }

    static public class StringBufferWriter extends Writer {
        private final StringBuffer buf;
/**
 * Once set by close, every write throws IOException; a wrapping PrintWriter catches that exception
 * and records it, where checkError reports it.
 */
private boolean closed =false;

        public StringBufferWriter(StringBuffer buf) {
            this.buf = buf;
        }

        public StringBufferWriter() {
            buf = new StringBuffer();
        }
        
        /**
         * Closing does not clear the buffer; text written so far remains readable from the
         * StringBuffer.
         */
        public void close() {
        	closed =true;
        }
        
        /**
         * Nothing to flush: each write goes straight into the buffer.
         */
        public void flush() {
        }
        
        public void write(char[] cbuf) throws IOException {
        	if (this.closed) throw new IOException("StringbufferWriter closed");
        	
            buf.append(cbuf);
        }
        
        public void write(int c) throws IOException {
           	if (this.closed) throw new IOException("StringbufferWriter closed");
           	
            buf.append((char) c);
        }
        
        public void write(char[] cbuf, int off, int len) throws IOException {
           	if (this.closed) throw new IOException("StringbufferWriter closed");
           	
            buf.append(cbuf, off, len);
        }
        
        public void write(String str) throws IOException {
           	if (this.closed) throw new IOException("StringbufferWriter closed");
           	
            buf.append(str);
        }
        
        public void write(String str, int off, int len) throws IOException {
           	if (this.closed) throw new IOException("StringbufferWriter closed");
           	
            // Appends len characters starting at off, e.g. "hello" with off 1 and len 3 appends
            // "ell"; an out-of-range span makes substring throw.
            buf.append(str.substring(off, off + len));
        }
    }

}
