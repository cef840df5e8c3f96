/*
 * Keeps one PluginClassLoader per File, keyed by its absolute path, in a Hashtable. loadClassFrom
 * sends a request to the loader for a given File, creating it on first use. It first lets
 * checkReload replace that loader with a duplicate when the class is stale. loadClass searches
 * every registered loader. Every public method synchronizes on this object.
 */
package com.zalbenix.utils;

import com.zalbenix.utils.debug.DebugLog;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class MultiSourceClassLoader extends ClassLoader {
    static final int logCategory = DebugLog.registerSource("MultipleSourceCL", 0);

    private Hashtable loaders;

    public MultiSourceClassLoader() {
        loaders = new Hashtable();
    }

    /**
     * Does nothing for a File that has no loader yet. Otherwise a stale class swaps in
     * loader.duplicate(), so later loads through this key use the new loader.
     */
    public synchronized void checkReload(File bin, String className) {
        String key = bin.getAbsolutePath();

        PluginClassLoader loader = (PluginClassLoader) (loaders.get(key));

        if (loader == null) return;

        if (loader.isStale(className)) {
            DebugLog.writeLog(logCategory, "class(" + className + ") needs reloading");
            loaders.put(key, loader.duplicate());
        } else
            DebugLog.writeLog(logCategory, "class(" + className + ") needs no reloading");
    }

    /**
     * Tries the registered loaders in Hashtable enumeration order, which is unspecified, and
     * returns the first class found. No parent loader is consulted, and it throws when no
     * registered loader has the class.
     */
    public synchronized Class loadClass(String className, boolean resolve)
            throws ClassNotFoundException {
        DebugLog.writeLog(logCategory, "loadClass(" + className + ")");

        for (Enumeration e = loaders.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();

            PluginClassLoader loader = (PluginClassLoader) (loaders.get(key));

            Class loadedClass;
            try {
                loadedClass = loader.loadClass(className, resolve);
            } catch (ClassNotFoundException ex) {
                continue;
            }

            if (loadedClass != null) return loadedClass;
        }

        throw new ClassNotFoundException(className);
    }

    public synchronized Class loadClassFrom(File bin, String className, boolean resolve)
            throws ClassNotFoundException {
        DebugLog.writeLog(logCategory, "loadClass(" + bin + "," + className + ")");

        checkReload(bin, className);

        PluginClassLoader loader = (PluginClassLoader) (loaders.get(bin.getAbsolutePath()));

        if (loader != null) {
            DebugLog.writeLog(logCategory, " loading class from existing loader");
            return loader.loadClass(className, resolve);
        }

        // The new loader is registered before the class is loaded. An IllegalArgumentException
        // from construction or loading is reported as ClassNotFoundException.
        try {
            DebugLog.writeLog(logCategory, " adding new loader for " + bin);

            loader = new PluginClassLoader(bin);
            loaders.put(bin.getAbsolutePath(), loader);

            return loader.loadClass(className, resolve);
        } catch (IllegalArgumentException ex) {
            throw new ClassNotFoundException(className);
        }
    }
}
