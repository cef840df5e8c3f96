package com.zalbenix.share.scripting;

/**
    Reports a script that failed to run: the scripting engine's reason code, its message and the
    engine's exception as the cause.
*/

public class ScriptingException extends Exception
{
    /** The scripting engine's reason code. */
    protected int reason;

    public ScriptingException( int reason, String message, Throwable cause)
    {
        super( message, cause);
        this.reason = reason;
    }
}
