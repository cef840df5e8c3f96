/*
 * Unchecked Error subclass that takes an optional message.
 */
package com.zalbenix.text;

public class EditorError extends Error {

    ////// Constructors

    public EditorError(String x) {
        super(x);
    }
    public EditorError() {}


}
