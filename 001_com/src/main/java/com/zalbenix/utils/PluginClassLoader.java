package com.zalbenix.utils;

import com.zalbenix.utils.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A Classloader capable of loading classes and files from
 * inside plugins.  Plugin files can be either plain directories
 * or Zip/Jar/Spp files.  Classes that cannot be found in the plugin
 * are loaded through the system class loader.
 * <p>
 * A new loader can be created with duplicate() so that a plugin
 * can be replaced whilst the system is running.
 * </p>
 */
public class PluginClassLoader extends SourceClassLoader
{
	/**
	 * Each loader takes the next number from this shared counter.
	 */
	private static int lastInstanceId = 0;
	private int instanceId;
		
	/**
	 * Create a new PluginClassLoader using the given source.
	 */
	public PluginClassLoader(File source)
		throws IllegalArgumentException
	{
		super(source);
		
		this.instanceId = lastInstanceId++;
	}
	
	/**
	 * Return whether a pluign has been updated since we last loaded it's class.
	 */
	public synchronized boolean isStale(String className) {
		ClassCacheEntry cce = (ClassCacheEntry) classCache.get(className);
		if (cce == null) return false;
		// Classes from the system loader have no file and are never stale.
		if (cce.isInMemory()) return false;
		// Stale means the source file's modification time differs from the one recorded when the
		// class was defined.
		return cce.file.lastModified() != cce.lastModified;				
	}
	
	public PluginClassLoader duplicate() {
		// The copy starts with an empty class cache, so it defines classes afresh from the same
		// source.
		return new PluginClassLoader(this.source);
	}

	
	/**
	 * Returns the class with the given name, loading it if necessary.
	 *
	 * The class cache is checked first.  If the class is not cached, an attempt
	 * is made to load it from this loader's source directory or archive.  If
	 * that fails, the class is loaded through the system class loader.
	 *
	 * The loaded class is cached using a Hashtable.
	 *
	 * @param className	The string name of the class.
	 * @param resolve	If true the class is resolved before it is returned.
	 *
	 * @return	an instance of the Class object for the class name.
	 * @exception	ClassNotFoundException if the class can't be found.
	 */	
	public synchronized Class loadClass(String className, boolean resolve)
		throws ClassNotFoundException
	{
		DebugLog.writeLog(LOAD_TRACE,
			"loadClass(" +
			className + ") resolve=" + resolve
			+ " source=" + source + ", " + source.isDirectory());
		
		// A cached name returns the earlier Class without reading the source again.
		ClassCacheEntry cce = (ClassCacheEntry) classCache.get(className);
		if (cce != null)
		{
			DebugLog.writeLog(LOAD_TRACE, " returning cached value");
			Class ret = cce.clazz;
			if (resolve) resolveClass(ret);
			return ret;
		}

		cce = new ClassCacheEntry();
		byte data[] = null;
		
		try
		{
			// A read error is treated like a missing class and falls through to the system loader.
			if (this.source.isDirectory())
				data = readClassFromDir(this.source, className, cce);
			else
				data = readClassFromZip(this.source, className, cce);
		}
		catch (IOException ignore)
		{
		}
				
		if (data != null)
		{
			// Loaded locally
			DebugLog.writeLog(LOAD_TRACE, " class loaded by our means");
			Class kls = defineClass(className, data, 0, data.length);
			cce.clazz = kls;
			// cce.file was set by the reader that found the data; this time is what isStale()
			// compares against.
			cce.lastModified = cce.file.lastModified();
			classCache.put(className, cce);
			if (resolve)
				resolveClass(kls);
			return kls;
		}
		else
		{
			DebugLog.writeLog(LOAD_TRACE, " class loaded by the system");
			// if we couldn't load the data from our file we'll delegate
			// the loading to the System CLassLoader
			if (isSystemClass(className))
			{
				try
				{
					Class kls = findSystemClass(className, resolve);
					if (kls != null)
					{
						if (resolve)
							resolveClass(kls);
						return kls;
					}
				}
				catch (Exception ignored)
				{
				}
				// Any failure for a system class becomes ClassNotFoundException; for other names
				// findSystemClass's exceptions pass through.
				throw new ClassNotFoundException(className);
			}
			else
			{
				return findSystemClass(className, resolve);
			}
		}
	}
	
	
	/**
	 * Overridden to cache all classes loaded from the system
	 */
	protected Class findSystemClass(String className, boolean resolve)
		throws NoClassDefFoundError, ClassNotFoundException
	{
		Class sysClazz = super.findSystemClass(className, resolve);
		ClassCacheEntry cce = new ClassCacheEntry();
		cce.file = null;
		cce.clazz = sysClazz;
		// With no file recorded, isInMemory() holds and isStale() returns false for this entry.
		cce.lastModified = Long.MAX_VALUE;
		classCache.put(className, cce);
		return sysClazz;
	}
	
	/**
	 * Reads class data when given a directory as a source.
	 */
	private byte[] readClassFromDir(File plgDir, String className, ClassCacheEntry ce)
		throws IOException
	{
		// Package dots become path separators, e.g. a.b.C gives a/b/C.class on Unix.
		String fn = className.replace('.', File.separatorChar) + ".class";
		
		// strip leading characters that cannot start a Java identifier
		if (!Character.isJavaIdentifierStart(fn.charAt(0)))
		{
			int cPos = 1;
			while (!Character.isJavaIdentifierStart(fn.charAt(cPos++)))
				;
			fn = fn.substring(cPos);
		}
		
		File file = new File(plgDir, fn);
		if (!file.exists())
			return null;
			
		ce.file = file;
		
		InputStream is = new FileInputStream(file);
		try
		{
			return readBytes(is, (int)file.length());
		}
		finally
		{
			is.close();
		}
	}
	
	/**
	 * Reads class data when given a zip/spp archive as a source.
	 */	
	private byte[] readClassFromZip(File zipFile,  String className, ClassCacheEntry ce)
		throws IOException
	{
		// Zip entry names always use '/', whatever the platform.
		String fn = className.replace('.', '/') + ".class";
		
		ZipFile zf = new ZipFile(zipFile);
		try
		{
			ZipEntry entry = zf.getEntry(fn);
			if (entry == null)
				return null;
				
			ce.file = zipFile;
			// The whole entry is read before the finally block closes the archive.
			return readBytes(zf.getInputStream(entry), (int) entry.getSize());
		}
		finally
		{
			zf.close();
		}
	}

	/**
	 * Get the given named resource.  The resource can be from inside a 
	 * plugin directory or if it is not available in the plugin then
	 * an attempt is made to access it from the system classpath.
	 */
	public InputStream getResourceAsStream(String name)
	{
		InputStream resStream = null;
		if (source.isDirectory())
		{
			resStream = openResourceInDir(source, name);
		}
		else if (name.endsWith(".initArgs"))
		{
			// For an archive plugin, .initArgs files are read from the directory holding the
			// archive, not from inside it.
			resStream = openResourceInDir(new File(source.getParent()), name);
		}
		else 
			resStream = openResourceInZip(source, name);
			
		if (resStream != null)
			return resStream;
			
		// Try from System class loader
		return ClassLoader.getSystemResourceAsStream(name);
	}
	
	/**
	 * Opens the named resource in the given Plugin source directory.
	 */
	private InputStream openResourceInDir(File plgDir, String name)
	{
		String fn = name.replace('/', File.separatorChar);
		File file = new File(plgDir, fn);
		if (!file.exists())
			return null;
			
		try
		{
			return new FileInputStream(file);
		}
		catch (FileNotFoundException ignored)
		{
			return null;
		}
	}
	
	/**
	 * Opens the named resource in the given Plugin source zip/spp.
	 */
	private InputStream openResourceInZip(File zipFile,  String name)
	{
		try
		{
			ZipFile zip = new ZipFile(zipFile);
			ZipEntry entry = zip.getEntry(name);
			if (entry == null)
			{
				zip.close();
				return null;
			}

			// Need to close the ZipFile once we are finished with the entry			
			return new FilterInputStream(zip.getInputStream(entry))
			{	
				private final ZipFile archive;
				
				{
					this.archive = zip;
				}
				
				public void close()
					throws IOException
				{
					super.close();
					this.archive.close();
				}
			};
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	/**
	 * Get a URL for the named resource inside the plugin, or from the
	 * system classpath if the plugin does not contain it.
	 */
	public URL getResource(String name)
	{
		if (name == null)
			return null;

		if (!source.isDirectory())
		{
			try
			{
				ZipFile zf = new ZipFile(source.getAbsolutePath());
				ZipEntry entry = zf.getEntry(name);
				zf.close();
				if (entry != null)
				{
					// The entry's presence decides whether a plugin URL is made; this setting
					// picks the pluginresource or jar form.
					if (Encodings2.usePluginResourceUrls())
					{
						try
						{
							return new URL("pluginresource:/ZIP"
								+ source.getAbsolutePath()
								+ "/+/" + name);
						}
						catch (MalformedURLException e) 
						{
							e.printStackTrace();
							return null;
						}
					}
					else
					{
						try
						{
							return new URL("jar:file:" + source.getAbsolutePath()
								+ "!/" + name);
						}
						catch (MalformedURLException e) 
						{
							e.printStackTrace();
							return null;
						}
					}
				}
			}
			catch (IOException ignore)
			{
				ignore.printStackTrace();
				return null;
			}
		}
		else
		{
			String fn = name.replace('/', File.separatorChar);
			File file = new File(source, fn);
			if (file.exists())
			{
				try
				{
					return new URL("file", null, file.getAbsolutePath());
				}
				catch (MalformedURLException ignore)
				{
					ignore.printStackTrace();
					return null;
				}
			}
		}	
		
		// Reached when the plugin does not contain the resource.
		return ClassLoader.getSystemResource(name);
	}
	
	
	/**
	 * The representation of a cached class.
	 */
	private static class ClassCacheEntry {
		Class clazz;
		long lastModified;
		File file;
		
		private ClassCacheEntry() {
		}
		
		public boolean isInMemory() {
			return this.file == null;
		}
	}

	private Hashtable classCache = new Hashtable();
}
