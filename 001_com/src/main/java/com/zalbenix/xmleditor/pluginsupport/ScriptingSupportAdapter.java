/*
 * Implements ScriptingSupport by forwarding each call unchanged to one ScriptingManager. As a
 * result, evaluated results, and failures of both evaluation and execution, reach the manager's
 * registered output handlers before the call returns or throws.
 */
package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.share.scripting.OutputHandler;
import com.zalbenix.share.scripting.ScriptingException;
import com.zalbenix.share.scripting.ScriptingSupport;

import java.util.Vector;

public class ScriptingSupportAdapter
    implements ScriptingSupport
{

    ScriptingManager scripting;

    public ScriptingSupportAdapter(ScriptingManager manager)
    {
        this.scripting = manager;
    }

    public Object evaluateScript(Object bean, String script)
        throws ScriptingException
    {
        return scripting.evaluate(bean, script);
    }

    public void executeScript(Object bean, String script)
        throws ScriptingException
    {
        scripting.execute(bean, script);
    }

    /**
     * Returns the manager's own languages Vector rather than a copy, so any change the caller
     * makes alters the manager's list.
     */
    public Vector getRegisteredLanguages()
    {
        return scripting.getRegisteredLanguages();
    }

    public String getLanguage(String filename)
    {
        // Null when BSF cannot tell the language from the file name.
        return scripting.languageFromFilename(filename);
    }

    public void addOutputHandler(OutputHandler oh)
    {
        scripting.addOutputHandler(oh);
    }

    public void removeOutputHandler(OutputHandler oh)
    {
        scripting.removeOutputHandler(oh);
    }
}
