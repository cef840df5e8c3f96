package com.zalbenix.share.scripting;

import java.util.Vector;

/**
    This interface defines the behaviour of a scripting engine in the editor environment.
 */

public interface ScriptingSupport
{
    /**
    Entry point for the script evaluation.
    The Object if any is an entry point into the environment.
     */
    public abstract Object evaluateScript( Object current, String script) throws ScriptingException;

    /** Executes a script without returning a result. */
    public abstract void executeScript( Object current, String script) throws ScriptingException;

    /**
        Return the language for the given short name.
     */
    public abstract String getLanguage( String shortName );

    /**
    	Return a vector with Language types
     */
    public abstract Vector getRegisteredLanguages() ;

    /**
        Output handlers should register themselves with the scripting subsystem.
    */
    public void addOutputHandler( OutputHandler output);

    /**
        Don't forget to get rid of output handlers if you no longer need them.
    */
    public void removeOutputHandler( OutputHandler output);
}
