package com.zalbenix.utils;

import com.zalbenix.utils.debug.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class loader that reads classes from one source, a directory or an archive, and leaves the
 * classes it does not find there to the class loader of the application.
 */
public class SourceClassLoader extends ClassLoader
{
	protected static final int LOAD_TRACE = DebugLog.registerSource("SourceClassLoader", 0);

	protected File source;

	/**
	 * @throws IllegalArgumentException when the source does not exist
	 */
	public SourceClassLoader(File source)
		throws IllegalArgumentException
	{
		if (source == null || !source.exists())
			throw new IllegalArgumentException("no plugin source " + source);
		this.source = source;
	}

	/** Classes of the Java platform, which only the system may define. */
	protected boolean isSystemClass(String className)
	{
		return className.startsWith("java.") || className.startsWith("javax.");
	}

	protected Class findSystemClass(String className, boolean resolve)
		throws NoClassDefFoundError, ClassNotFoundException
	{
		return Class.forName(className, resolve, SourceClassLoader.class.getClassLoader());
	}

	/** Reads length bytes of the stream, or all of it when the length is unknown (negative). */
	protected byte[] readBytes(InputStream is, int length)
		throws IOException
	{
		if (length < 0)
			return is.readAllBytes();
		return is.readNBytes(length);
	}
}
