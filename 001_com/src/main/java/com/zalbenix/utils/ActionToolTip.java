package com.zalbenix.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * A class loader over a list of files, directories or archives, such as the pack of an additional
 * help set (see HelpSetLoader).
 */
public class ActionToolTip extends URLClassLoader
{
	public ActionToolTip(Vector files)
	{
		super(toUrls(files));
	}

	static URL[] toUrls(Vector files)
	{
		URL[] urls = new URL[files.size()];
		try
		{
			for (int i = 0; i < urls.length; i++)
				urls[i] = ((File) files.elementAt(i)).toURI().toURL();
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
		return urls;
	}
}
