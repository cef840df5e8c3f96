/*
 * An unchecked exception that carries the given reason as its message.
 */
package com.zalbenix.share.event;

public class CancelException extends RuntimeException {

    public CancelException (String reason) {
        super (reason);
    }
}
