/*
 * Singleton that loads ImageIcons as class-loader resources and keeps one Hashtable of icons per
 * ClassLoader, keyed by the path string as the caller passed it. getIcon checks that cache first,
 * then asks loadIcon. loadIcon resolves the path and tries the given loader, then this class's
 * loader. A failed load returns notFoundIcon and is not cached, so a missing path is tried again
 * on every request.
 */
package com.zalbenix.ui;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class IconCache
{

    protected Hashtable loaderCaches;
    protected ImageIcon notFoundIcon;
    private static IconCache instance;

    public static IconCache getInstance()
    {
        // Created on first request and shared by every later caller.
        if(instance == null)
            instance = new IconCache();
        return instance;
    }

    private IconCache()
    {
        notFoundIcon = null;
        // loaderCaches must exist before the getIcon call below. notFoundIcon is still null during
        // that call, so if that image fails to load, it stays null and later failed lookups return
        // null.
        loaderCaches = new Hashtable();
        notFoundIcon = getIcon("/images/notfound.gif");
    }

    public ImageIcon getIcon(String path)
    {
        return getIcon(getClass().getClassLoader(), path);
    }

    public ImageIcon getIcon(ClassLoader classloader, String path)
    {
        Hashtable hashtable = getCacheForLoader(classloader);
        if(path == null)
            return notFoundIcon;
        // Keyed by the unresolved path, so "a.gif" and "/com/zalbenix/ui/a.gif" are cached as
        // separate entries even though they name the same resource.
        ImageIcon imageicon = (ImageIcon)hashtable.get(path);
        if(imageicon != null)
            return imageicon;
        imageicon = loadIcon(classloader, path);
        if(imageicon != null)
        {
            hashtable.put(path, imageicon);
            return imageicon;
        }
        else
        {
            return notFoundIcon;
        }
    }

    private Hashtable getCacheForLoader(ClassLoader classloader)
    {
        if(classloader == null)
        {
            // A null loader is replaced by this class's loader, with a warning and a stack trace
            // on System.err, so it shares that loader's cache.
            classloader = getClass().getClassLoader();
            System.err.println("getIconsHashtable with loader==null");
            Thread.dumpStack();
        }
        Hashtable hashtable = (Hashtable)loaderCaches.get(classloader);
        if(hashtable == null)
        {
            hashtable = new Hashtable();
            loaderCaches.put(classloader, hashtable);
        }
        return hashtable;
    }

    protected ImageIcon loadIcon(ClassLoader classloader, String path)
    {
        if(classloader == null || path == null)
            return null;
        path = resolveResourcePath(path);
        try
        {
            URL url = classloader.getResource(path);
            return new ImageIcon(url);
        }
        catch(Exception exception)
        {
            System.err.println((new StringBuffer()).append(path).append(" not found ").append(classloader).toString());
        }
        // The retry happens only when the given loader is not already this class's loader, since a
        // second try with the same loader would repeat the first.
        if(classloader != getClass().getClassLoader())
        {
            try
            {
                URL url1 = getClass().getClassLoader().getResource(path);
                return new ImageIcon(url1);
            }
            catch(Exception exception1)
            {
                System.err.println("   fallback doesn't work either");
            }
            return null;
        } else
        {
            return null;
        }
    }

    /**
     * A relative name gets this class's package prepended, so "a.gif" becomes
     * "com/zalbenix/ui/a.gif". A leading "/" is stripped, because ClassLoader.getResource takes
     * names without it.
     */
    private String resolveResourcePath(String path)
    {
        if(path == null)
            return path;
        if(!path.startsWith("/"))
        {
            Class type = getClass();
            while(type.isArray()) 
                type = type.getComponentType();
            String className = type.getName();
            int lastDot = className.lastIndexOf('.');
            if(lastDot != -1)
                path = (new StringBuffer()).append(className.substring(0, lastDot).replace('.', '/')).append("/").append(path).toString();
        } else
        {
            path = path.substring(1);
        }
        return path;
    }

}
