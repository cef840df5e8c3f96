package com.zalbenix.share.scripting;

/**
    A callback for registration with a scripting engine.
    This ensures that the scripting component can give feedback
    to the editor component.
*/

public interface OutputHandler
{
    /**
        Normally, only Strings are used, but other implementations may make use of it.
    */
    public void print(Object o);

    /**
        Prints the object followed by a line break.
    */
    public void println(Object o);

    /**
        Clear the output stream.
    */
    public void clear();

    /**
    This callback allows the scripting engine to get a handle on
    an object of the document, such as the DOM tree.
    */
    public void documentObject(String currentVariable, Object o);

    /**
        Someplace to report the result of an evaluation.
    */
    public void evaluationResult(Object o);

    /**
        The most important one: tell the editor that something went awry.
    */
    public void scriptingException(ScriptingException exception);
}
