/*
 * Copies everything printed to it onto two other print streams, writing to first and then to
 * second. The superclass wraps a byte buffer that it needs only as a placeholder. The overridden
 * methods send output, flush and close to both targets.
 */
package com.zalbenix.utils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class TeePrintStream extends PrintStream {
    private PrintStream first;
    private PrintStream second;
    /**
     * The superclass constructor needs a stream. The overridden methods bypass this one and use
     * first and second instead.
     */
    private static final OutputStream NULL_STREAM = new ByteArrayOutputStream(0);

    public TeePrintStream(PrintStream _first, PrintStream _second) {
        super(NULL_STREAM);
        // Both targets are required, so a null one is rejected here instead of failing on the
        // first write.
        if (_first == null || _second == null)
            throw new NullPointerException("Null print stream");
        first = _first;
        second = _second;
    }

    public void flush() {
        first.flush();
        second.flush();
    }

    public void close() {
        first.close();
        second.close();
    }

    /**
     * Reports an error only when both targets report one. If only first has failed, this returns
     * false.
     */
    public boolean checkError() {
        return first.checkError() && second.checkError();
    }

    /**
     * Left empty so that this stream never sets its own error flag. checkError reads the errors
     * from the two targets instead.
     */
    protected void setError() {
    }

    public void write(int b) {
        first.write(b);
        second.write(b);
    }

    /**
     * Both targets get the same slice of buf. Off and len are passed on unchanged, so each target
     * checks the range itself.
     */
    public void write(byte buf[], int off, int len) {
        first.write(buf, off, len);
        second.write(buf, off, len);
    }

    public void print(boolean b) {
        first.print(b);
        second.print(b);
    }

    public void print(char c) {
        first.print(c);
        second.print(c);
    }

    public void print(int i) {
        first.print(i);
        second.print(i);
    }

    public void print(long l) {
        first.print(l);
        second.print(l);
    }

    public void print(float f) {
        first.print(f);
        second.print(f);
    }

    public void print(double d) {
        first.print(d);
        second.print(d);
    }

    public void print(char s[]) {
        first.print(s);
        second.print(s);
    }

    public void print(String s) {
        first.print(s);
        second.print(s);
    }

    public void print(Object obj) {
        first.print(obj);
        second.print(obj);
    }

    public void println() {
        first.println();
        second.println();
    }

    public void println(boolean x) {
        first.println(x);
        second.println(x);
    }

    public void println(char x) {
        first.println(x);
        second.println(x);
    }

    public void println(int x) {
        first.println(x);
        second.println(x);
    }

    public void println(long x) {
        first.println(x);
        second.println(x);
    }

    public void println(float x) {
        first.println(x);
        second.println(x);
    }

    public void println(double x) {
        first.println(x);
        second.println(x);
    }

    public void println(char x[]) {
        first.println(x);
        second.println(x);
    }

    public void println(String x) {
        first.println(x);
        second.println(x);
    }

    public void println(Object x) {
        first.println(x);
        second.println(x);
    }

}
