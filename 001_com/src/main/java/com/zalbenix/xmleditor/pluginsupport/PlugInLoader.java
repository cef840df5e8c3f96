package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.utils.PluginRegistry;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;

import java.io.File;
import java.util.Hashtable;

/**
 * PlugIn Loader that caches the plugin instances it creates,
 * keyed by plugin directory and implementing class name.
 */

public class PlugInLoader extends PluginRegistry
{
	
    /**
     * The cache is static and shared by all loaders. clearAll on any loader empties it for every
     * loader.
     */
    private static Hashtable cache = new Hashtable();

    static final Class[] noArgTypes = new Class[0];

    protected Class getBaseClass()
    {
        return XMLEditorPlugIn.class;
    }

    protected Class getInfoBaseClass()
    {
        return null;
    }

    protected Class[] getConstructorArgTypes()
    {
        return noArgTypes;
    }

    /**
     * This erases the internal cache as well.
     */
    public void clearAll()
    {
        super.clearAll();
        cache.clear();
    }

    /**
     * Returns the cached instance for the directory and class
     * if there is one, otherwise creates and caches it.
     */
    protected synchronized Object instantiate(File dir,
                                              String iplementingClassName, Object[] args)
    {
        try
        {
            // The key combines the absolute directory and the class name, e.g. "/p/foo:x.Main".
            // The same class in another directory gets its own instance. args are not part of the
            // key, so a cached instance is reused whatever args are passed.
            String key = dir.getAbsolutePath() + ":" + iplementingClassName;

            if (cache.containsKey(key))
            {
                // A cached object that is not an XMLEditorPlugIn fails this cast. The Throwable
                // handler then returns null.
                return (XMLEditorPlugIn) cache.get(key);
            }

            Object rv = super.instantiate(dir, iplementingClassName, args);
            // Null results are not cached, so a failing plugin is retried on the next call.
            if (rv != null)
            {
                cache.put(key, rv);
            }
            return rv;
        }
        catch (Throwable t)
        {
            // Any Throwable, including errors, is printed and turned into null.
            trace("An exception occured while checking the plugin.");
            t.printStackTrace();
            return null;
        }
    }

    public synchronized XMLEditorPlugIn getPlugIn(String directory)
    {
        return (XMLEditorPlugIn) createPlugin(directory);
    }
}
