package com.zalbenix.net;

import com.zalbenix.share.url.URLEntityResolver;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.url.URLPlugin;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.ClassFinder;
import com.zalbenix.utils.ClassFileReader;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.PluginClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

/**
 * Static registry of URL plugins, keyed by method name. pluginsByMethod and methodNames must
 * always change together so the index-based readers stay consistent.
 */
public class PluginRegistry {

  // The map that contains all plugins by protocol
  private static Hashtable      pluginsByMethod = new Hashtable();
  /**
   * Method names in registration order. getHelpers and getEntityResolvers read by index, so the
   * order of registration decides the order of their results.
   */
  private static Vector         methodNames     = new Vector();

  private static ImageIcon      defaultIcon     = null;

  /**
   * Register the built-in plugins
   */ 
  static {
    // Order matters: getEntityResolvers skips the first two registered methods, which are "File"
    // and "Catalog" from here. Registering built-ins first also means a dynamically loaded plugin
    // with the same method is ignored by register.
    register(new FilePlugin());
    register(new CatalogPlugin());
    register(new FtpPlugin());
    register(new HttpPlugin());

    // retrieve default plugin icon
    try {
      // If the icon cannot be loaded, defaultIcon stays null and getIcon returns null for methods
      // without their own icon.
      defaultIcon= new ImageIcon(
    	URLPlugin.class.getResource("/images/hehe.gif")
      );
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }

  /**
   * Register a plugin
   */
  public static void register(URLPlugin plugin) {
    // First registration wins: a second plugin with the same method is dropped, which also keeps
    // methodNames free of duplicates.
    if (((URLPlugin) pluginsByMethod.get(plugin.getMethod())) != null) {
      return;
    }
    pluginsByMethod.put(plugin.getMethod(), plugin);
    methodNames.addElement(plugin.getMethod());
  }

  /**
   * Unregister a plugin
   */
  public static void unregister(URLPlugin plugin) {
    // Removing a method that was never registered changes nothing.
    pluginsByMethod.remove(plugin.getMethod());
    methodNames.removeElement(plugin.getMethod());
  }
	
  /**
   * @return  the methods of all registered plugins
   */
  public static Enumeration getMethods() {
    // Hashtable key order, not registration order.
    return pluginsByMethod.keys();
  }

  /**
   * @return  the method registered at position i
   */
  private static String getMethodName(int i) {
    return (String) methodNames.elementAt(i);
  }

  /**
   * @return  the plugin registered for this method, or null
   */
  public static URLPlugin getPlugin(String method) {
    // Hashtable rejects null keys, hence the guard.
    if (method != null) {
      return (URLPlugin) pluginsByMethod.get(method);
    }
    return null;
  }

  // ------------ Plugin adapters ---------------

  /**
   * @return  the plugin icon, or the default icon if there is none
   */
  public static ImageIcon getIcon(String method) {
    URLPlugin plugin = getPlugin(method);
    ImageIcon icon = null;
    if (plugin != null) {
      icon = plugin.getIcon();
    }
    if (icon != null) {
      return icon;
    }
    return defaultIcon;
  }

  /**
   * @return  the plugin presentation name, or an abbreviated path if no plugin is registered
   */
  public static String getPresentationName(String method, String url, String relativeTo) {
    URLPlugin plugin = getPlugin(method);
    if (plugin != null) {
      return plugin.getPresentationName(url, relativeTo);
    }
    return abbreviatePath(url, relativeTo);
  }

  /**
   * Shortens paths longer than 40 characters to "..." followed by
   * the trailing part, cut at a '/' where possible.
   */
  static String abbreviatePath(String path, String relativeTo) {
    // A path that does not parse as a URI is kept as given. A null from toUri fails on getPath and
    // lands in the same catch.
    if (path == null) return null;
    try {
      path = UrlUtils.toUri(path).getPath();
    } 
    catch (Exception e) {
    // no action !
    }
    if (path.length() <= 40) return path;
    // With a 50-character path, the search for '/' starts at index 13. The result is "..." plus at
    // most 37 characters, so 40 at most; if no '/' follows, the last 37 characters are kept.
    int slashIndex = path.indexOf('/', path.length() - 37);
    if (slashIndex == -1) {
      return "..." + path.substring(path.length() - 37);
    }
    return "..." + path.substring(slashIndex);
  }

  // ------------ Helper adapters ---------------

  /**
   * Is the plugin of this method able to provide
   * and <code>URLHelper</code> ?
   *   <b>true</b> in the case it is a <code>protocolPlugin</code>
   */
  public static boolean hasHelper(String method) {
    URLPlugin     plugin;
 
    if ((plugin = getPlugin(method)) != null) {
      // protocolPlugin create an helper on need
      if (plugin instanceof ProtocolPlugin) {
        return true;
      }
      return plugin.getHelper() != null;
    }
    return false;
  }

  /**
   * Retrieve <code>URLHelper</code> for the specific <code>method</code>.
   */
  public static URLHelper getHelper2(
    String method, ResourcesSource resourcesSource, PropertiesSource propertiesSource
  ) {
    URLPlugin     plugin = getPlugin(method);
    URLHelper     helper = null;
            
    if (plugin != null) {
      if (plugin instanceof ProtocolPlugin) {
        // For a protocol we do not use a singleton
        // to retrieve helper
        // protocolPlugin create an helper on need
        helper = ((ProtocolPlugin)plugin).getHelper(resourcesSource, propertiesSource);
      } else {
        // singleton
        helper = plugin.getHelper();
      }
    }
    return helper;
  }

  /**
   * Retrieve array of <code>URLHelper</code>
   * between registered plugins.
   * <br>
   * With <code>withMultipleHelper</code> the first slot is left empty.
   *
   * @see       PluginRegistry#getHelper2(String, ResourcesSource, PropertiesSource)
   */
  public static URLHelper[] getHelpers(
    boolean withMultipleHelper, ResourcesSource resourcesSource, PropertiesSource propertiesSource
  ) {
    int           i;
    int           j;
    int           nb;
    URLHelper[]   result;
  
    // The first pass only counts so the array can be sized. Both passes must see the same
    // registry, or the fill loop overruns or leaves null slots. Each ProtocolPlugin builds a fresh
    // helper per call, so the helpers from this pass are discarded.
    for (i = 0, nb = 0; i < methodNames.size(); i++) {
      if (getHelper2(getMethodName(i), resourcesSource, propertiesSource) != null)
        nb ++;
    }
    // Example: three helpers with withMultipleHelper gives length 4, with slot 0 left null.
    result = new URLHelper[nb + ((withMultipleHelper) ? 1 : 0)];
    for (i = (withMultipleHelper) ? 1 : 0, j = 0; j < methodNames.size(); j++) {
      URLHelper helper = getHelper2(getMethodName(j), resourcesSource, propertiesSource);
      if (helper != null) {
        result[i++] = helper;
      }
    }
    return result;
  }

  /**
   * @return  the entity resolver of the "Catalog" plugin
   */
  public static URLEntityResolver getCatalogResolver() {
    return getEntityResolver("Catalog");
  }
	
  /**
   * @return  the entity resolver of the "File" plugin
   */
  public static URLEntityResolver getFileResolver() {
    return getEntityResolver("File");
  }

  /**
   * @return  the entity resolver of the plugin for this method, or null
   */
  public static URLEntityResolver getEntityResolver(String method) {
    URLPlugin plugin = getPlugin(method);
    if (plugin != null) {
      return plugin.getEntityResolver();
    }
    return null;
  }
	
  /**
   * @return  the entity resolvers of all plugins registered after the first two
   */
  public static URLEntityResolver[] getEntityResolvers() {
    int size = methodNames.size();
    // Requires at least two registered methods. Slots are null for plugins without a resolver.
    URLEntityResolver[] resolvers = new URLEntityResolver[size - 2];
    for (int i = 2; i < size; i++) {
      URLEntityResolver resolver = getEntityResolver(getMethodName(i));
      resolvers[i - 2] = resolver;
    }
    return resolvers;
  }

  protected static void log(String what) {
    // debug output is disabled
  }

  /**
   * Scans all files with name .class and .jar 
   * in the specified directory and registers them with checkPlugin if they 
   * implement com.zalbenix.share.url.URLPlugin. Scans subdirectories recursively.
   * This method is for dynamic loading.
   */
  public static void registerFromDirectory(String dir) {
    File pluginsDir = new File(dir);
    // A missing path or a plain file is ignored without any message.
    if ((!pluginsDir.exists()) || (!pluginsDir.isDirectory())) {
      return;
    }
    String[] files = pluginsDir.list();
    for (int i = 0; i < files.length; i++) {
      try {
        // The extension match ignores case. Every other name is recursed into, and that call
        // returns at once when the name is not a directory.
        String filename = files[i].toLowerCase();
        if (filename.endsWith(".class")) {
          File file = new File(FileUtils.joinPaths(dir, files[i]));
          String className = ClassFileReader.readClassName(file);
          // The class name is used to find the directory its package tree starts from, so the
          // class can be looked up under that root.
          File pluginRoot = FileUtils.findRootForClass(className, file);
          checkPlugin(pluginRoot, className);
        } else if (filename.endsWith(".jar")) {
          registerFromJar(new File(dir, files[i]));
        } else {
          registerFromDirectory(FileUtils.joinPaths(dir, files[i]));
        }
      }
      catch (Exception e) {
        // A failure on one entry is reported and the scan continues with the next.
        System.err.println("Exception in registerFromPluginsDir " + e);
      }
    }
  }

  /**
   * Scans a .jar archive, specified by a File. Checks for META-INF/services/com.morphon.plugins file.
   * If it exists registeres all class from that file. If not registeres all classes in the archive.
   */
  protected static void registerFromJar(File jar) throws IOException {
    ZipFile archive = new ZipFile(jar);
    try {
    // With a services file, only the listed classes are checked.
    ZipEntry services = archive.getEntry("META-INF/services/com.morphon.plugins");
    if (services != null) {
      // reverse-order list
      Vector classNames = new Vector();
      BufferedReader reader = new BufferedReader(new InputStreamReader(archive.getInputStream(services)));
      try {
      String line = null;
      while ((line = reader.readLine()) != null) {
        // Lines are taken as they are, blank ones included. Names that fail to load are skipped by
        // checkPlugin.
        classNames.addElement(line);
      }
      } finally {
        reader.close();
      }
      // Lines are checked last to first. Since the first registration wins, the last listed class
      // for a method takes it.
      for (int i = classNames.size() - 1; i >= 0; i--) {
        String className = (String) classNames.elementAt(i);
        checkPlugin(jar, className);
      }
    } else {
      Enumeration e = archive.entries();
      while (e.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) e.nextElement();
        if (entry.isDirectory()) {
          continue;
        }
        if (!entry.getName().toLowerCase().endsWith(".class")) {
          continue;
        }
        String entryName = entry.getName();
        // Example: "com/x/Foo.class" becomes "com.x.Foo"; 6 is the length of ".class". Nested
        // classes such as "Foo$Bar" are checked too.
        String className = entryName.substring(0, entryName.length() - 6).replace('/', '.');
        checkPlugin(jar, className);
      }
    }
    } finally {
      archive.close();
    }
  }

  /**
   * Checks if a class is a URL Plugin. If it is registers it in the list.
   */
  public static synchronized void checkPlugin(File jarFile, String className) {
    log("Plugins.checkPlugin " + jarFile + ":" + className);
    try {
      Class clazz;
      try {
        // Lookup failures mean "not a plugin" and return silently. Anything else reaches the outer
        // catch and is printed.
        clazz = ClassFinder.findClass(jarFile, className);
      } catch (ClassNotFoundException e) {
        // continue
        return;
      } catch (NoClassDefFoundError e) {
        // continue
        return;
      } catch (IllegalArgumentException e) {
        // continue
        return;
      }
      int modifiers = clazz.getModifiers();
      // The class is only instantiated after these checks pass: URLPlugin subtype, concrete, and a
      // public no-argument constructor.
      if (!URLPlugin.class.isAssignableFrom(clazz)) {
        // continue
        return;
      }
      if (Modifier.isInterface(modifiers)) {
        // continue
        return;
      }
      if (Modifier.isAbstract(modifiers)) {
        // continue
        return;
      }
      // need to load the class later
      Class loadedClass;
      try {
        // getConstructor only finds public constructors, so a plugin without a public no-argument
        // constructor is skipped.
        loadedClass = (new PluginClassLoader(jarFile)).loadClass(className, true);
        // check for parameterless constructor.
        loadedClass.getConstructor();
      } catch (NoSuchMethodException e) {
        // continue
        return;
      } catch (SecurityException e) {
        // continue
        return;
      }
      URLPlugin plugin;
      try {
        plugin = (URLPlugin) loadedClass.newInstance();
      } catch (InstantiationException e) {
        // continue
        return;
      } catch (IllegalAccessException e) {
        // continue
        return;
      } catch (IllegalArgumentException e) {
        // continue
        return;
      }
      register(plugin);
      System.err.println("Found and Registered URLPlugin : " + className);
    } 
    catch (Throwable e) {
      log("An exception occured while checking the plugin.");
      e.printStackTrace();
      // continue
    }
  }
}
