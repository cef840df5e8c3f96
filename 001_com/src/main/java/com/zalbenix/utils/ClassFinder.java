package com.zalbenix.utils;

import java.io.File;

/**
 * Finds the classes of plugins, each plugin file (directory or archive) through its own
 * PluginClassLoader, which is replaced when the file has changed.
 */
public class ClassFinder
{
	static MultiSourceClassLoader loader = new MultiSourceClassLoader();

	public static Class findClass(File plugin, String className)
		throws ClassNotFoundException
	{
		return loader.loadClassFrom(plugin, className, true);
	}
}
