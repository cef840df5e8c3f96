package com.zalbenix.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Base for registries that find plugin classes in directories, jars and remote class loaders.
 * Subclasses name the base class a plugin must extend, the base class of its companion Info class,
 * and the constructor signature used to create it.
 */
public abstract class PluginRegistry {
	  /**
	   * Arguments for plugins whose constructor takes no parameters.
	   */
	  final static Object[] EMPTY_ARGS = new Object[0];
	  /** This instance is responsible for loading the plugins. */
	  protected MultiSourceClassLoader loader;

	  /**
	   * Created on first use and then shared by every local load from this registry.
	   */
	  protected MultiSourceClassLoader getLoader() {
	    if (loader == null) loader = new MultiSourceClassLoader();
	    return loader;
	  }

	  /** Hook for debug output; does nothing by default. */
	  protected void trace(String text) {
	  }

	  /**
	   * Directory names already scanned; markAllRegistered fills this for every registry at once.
	   */
	  private Hashtable registeredNames = new Hashtable();
	  protected abstract Class getBaseClass();
	  protected abstract Class getInfoBaseClass();
	  protected abstract Class[] getConstructorArgTypes();
	  
	  /** Stores the PluginRegistries. Each registry is mapped to its own
	    * table of registered plugin names. */
	  private static Hashtable registries = new Hashtable();

	  /** Constructor registers this registry. */
	  public PluginRegistry() {
	    // Every constructed registry stays referenced by the static table, and registerClass
	    // offers each found class to all of them.
	    registries.put(this, new Hashtable());
	  }

	  /** This method returns the correct hashtable for this
	    * registry from the static */
	  private Hashtable getTable() {
	    // Keyed by this instance; values are the origin File of each plugin name, or the
	    // placeholder for remote ones.
	    return (Hashtable)registries.get(this);
	  }

	  /** Tests whether registration is already done for the given
	    * Object. */
	  private boolean isRegistered(String id) {
	    return registeredNames.containsKey(id);
	  }

	  /** Marks the given names as registered. This is done by adding
	    * it to a private hashtable. */
	  private void markRegistered(String id) {
	    registeredNames.put(id, id);
	  }

	  /** Marks the given names as registered for all registries. This
	    * is done by adding it to a private hashtable. */
	  private static void markAllRegistered(String id) {
	    for (Enumeration elems = registries.keys(); elems.hasMoreElements(); )
	    {
	      PluginRegistry pr = (PluginRegistry)elems.nextElement();
	      pr.markRegistered(id);
	    }
	  }
	  
	  int registerDepth = 0;
	  /** Registers the plugin classes and jar files found in the given
	    * directory and, recursively, in its subdirectories. Each directory
	    * is only processed once.
	    */
	  public void registerFromDir(String directory) {
	    // The directory is marked in all registries before scanning. A later call on any registry,
	    // or a path leading back to it, then skips it.
	    if(isRegistered(directory)) return;
	    markAllRegistered(directory);
	    File pluginDir = new File(directory);
	    if(!pluginDir.exists() || !pluginDir.isDirectory()) {
	      --registerDepth;
	      return;
	    }
	    String[] files = pluginDir.list();
	    if (files == null) return;
	    for (int i = 0; i < files.length; i++) {
	      try {
	        // Anything that is neither a class file nor a jar is tried as a subdirectory; the
	        // recursive call returns at once when it is not one.
	        String module = files[i], lcModule = module.toLowerCase();
	        // Class files are registered under the name read from the file, with the root
	        // directory of their package as origin.
	        if (lcModule.endsWith(".class")) {
	          File f = new File(FileUtils.joinPaths(directory, files[i]));
	          String className = ClassFileReader.readClassName(f);
	          // see which dir the class comes from
	          File fOri = FileUtils.findRootForClass(className, f);
	          registerClass(fOri, className);
	        }
	        else if (lcModule.endsWith(".jar")) {
	          registerJar(new File(directory, files[i]));
	        }
	        else {
	          // recursive
	          registerFromDir(
	            FileUtils.joinPaths(directory, files[i]));
	        }
	      }
	      catch (Exception e) {
	        // A failing entry is reported and the scan goes on with the next one.
	        System.err.println("Exception in registerFromPluginsDir "+e);
	      }
	    }
	  }
	  
	  /**
	   * First looks for the plugin list in the services file of the jar.
	   * If there is none, every class file of the jar is registered.
	   */
	  public void registerJar(File file) throws IOException {
	    // When the jar has a services file, only the names listed in it are registered, one per
	    // line, and the class entries are not scanned.
	    ZipFile zfile = new ZipFile(file);
	    try {
	    ZipEntry entry = zfile.getEntry("META-INF/services/com.morphon.plugins");
	    if(entry!=null) {
	      Vector classes = new Vector();
	      BufferedReader reader = new BufferedReader(
	          new InputStreamReader(zfile.getInputStream(entry)));
	      String line = null;
	      while((line=reader.readLine())!=null) 
	        classes.addElement(line);
	      reader.close();
	      // Names are offered from the last line to the first.
	      for(int p=classes.size()-1; p>=0; --p)
	        registerClass(file,(String)classes.elementAt(p));
	    }
	    else {
	      for (Enumeration entries = zfile.entries();
	        entries.hasMoreElements(); ) {
	        entry = (ZipEntry)entries.nextElement();
	        if(entry.isDirectory()) continue;
	        if (entry.getName().toLowerCase().endsWith(".class")) {
	          String name = entry.getName();
	          // Turns an entry path into a class name: "a/b/Plugin.class" loses its 6-character
	          // suffix and becomes "a.b.Plugin".
	          name = name.substring(0, name.length() - 6).replace('/', '.');
	          registerClass(file, name);
	        }
	      }
	    }
	    } finally {
	      zfile.close();
	    }
	  }
	  private Hashtable pluginSources = new Hashtable();
	  /**
	   * Origin marker for remotely registered plugins. It claims to exist and be readable so
	   * findPluginFile passes it through, and the loaders then take the class from pluginSources
	   * instead of a file.
	   */
	  private File placeholder = new File("nullFile") {
	    public boolean exists() { return true; }
	    public boolean canRead() { return true; }
	  };
	  /** Registers the plugins listed in the services file that the given
	    * class loader provides. The loader is remembered so that the
	    * plugin classes can later be loaded from it.
	    * @param repository the class loader to read the plugins from. */
	  public void registerRemote(URLClassLoader repository) {
	    // Timing and name output to System.err is always on.
	    long start = 0; boolean trace = true;
	    if(trace) start = System.currentTimeMillis();
	    String path = "META-INF/services/com.morphon.plugins";
	    Vector classes = new Vector();
	    InputStream fastAccess = repository.getResourceAsStream(path);
	    if(fastAccess!=null) {
	      try {
	        if(trace) System.err.println("found fast access list");
	        BufferedReader reader = new BufferedReader(
	            new InputStreamReader(fastAccess));
	        String line = null;
	        while((line=reader.readLine())!=null) 
	          classes.addElement(line);
	        reader.close();
	      }
	      catch(IOException e) {
	        System.err.println("IOException in registerRemotePlugins "+e);
	      }
	      finally {
	        try { fastAccess.close(); } catch(IOException e) { }
	      }
	      // Remote names are stored without checkPlugin. Each one is also entered with the suffix
	      // "Info" so createInfoObject finds the same loader.
	      for(int p=classes.size()-1; p>=0; --p) {
	        String name = (String)classes.elementAt(p);
	        if(trace) System.err.println("  name["+p+"]="+name);
	        pluginSources.put(name, repository);
	        getTable().put(name, placeholder);
	        // may also be a Info class
	        pluginSources.put(name+"Info", repository);
	        getTable().put(name+"Info", placeholder);
	      }
	    }
	    else {
	      if(trace) System.err.println("did not find fast access list");
	    }
	    if(trace) {
	      long end = System.currentTimeMillis();
	      System.err.println(
	        "registerRemotePlugins took "+(end-start)+" ms");
	    }
	  }
	  /** Clears all registered plugins. */
	  public void clearAll() {
		// Only this registry's table is cleared; the registry itself stays in the static table.
		getTable().clear();
	    registeredNames.clear();
	    pluginSources.clear();
	  }
	  /**
	   * Offers the class to every registry. Scanning stops at the first one that already holds it
	   * from a real file, or at the first one whose checkPlugin accepts it, which then stores the
	   * source. A placeholder entry gets replaced. The order in which registries are tried follows
	   * Hashtable enumeration and is not fixed.
	   */
	  protected void registerClass(File source, String name) {
		// register the plugin in the first registry that accepts it,
	    // unless some registry already has it
	    for(Enumeration all=registries.keys(); all.hasMoreElements(); ) {
	      PluginRegistry registry = (PluginRegistry)all.nextElement();
	      Hashtable table = registry.getTable();
	      if(table.get(name)!=null && table.get(name)!=registry.placeholder) {
	        System.err.println("  "+name+" is already registered ");
	        break;
	      }
	      // first check whether this is really the type of module we need
	      if(registry.checkPlugin(source, name)) {
	        System.err.println(" plugin class found: "+name);
	        table.put(name, source);
	        break;
	      }
	    }
	  }

	  /** Method to query whether a given plugin exists. */
	  public boolean hasPlugin(String plugin) {
		// Null and empty names are never plugins; other names are matched after stripNamespace.
		if (plugin==null || plugin.equals("")) return false;
		// Strip components in front of last :
	    String PLUGINNAME = stripNamespace(plugin);
	    return getTable().containsKey(PLUGINNAME);
	  }
	  
	  /**
	   * Returns the file the given plugin was registered from.
	   */
	  protected File getPluginOrigin2(String plugin) {
	    if (plugin==null || plugin.equals("")) return null;
	    trace("getPluginOrigin("+plugin+")");
	    // Strip components in front of last :
	    String PLUGINNAME = stripNamespace(plugin);
	    return (File)getTable().get(PLUGINNAME);
	  }
	  
	  /** Returns an array of strings containing the names of all
	    * registered plugins. */
	  public String[] getPluginNames() {
	    // A snapshot of the keys; remote plugins appear twice, once with the "Info" suffix.
	    String[] result = new String[getTable().size()];
	    Enumeration elems = getTable().keys();
	    for (int i = 0; elems.hasMoreElements(); ) {
	      String moduleName = (String)elems.nextElement();
	      result[i++] = moduleName;
	    }
	    return result;
	  }
	  
	  /** Returns an enumeration of strings containing the names of all
	    * registered plugins. */
	  public Enumeration enumeratePluginNames() {
	    return getTable().keys();
	  }
	  
	  /** Get the plugin as a Class. This can be used for introspection to
	    * see how the plugin looks like. */
	  public synchronized Class loadPluginClass(String moduleName) {
	    // Strip components in front of last :
	    String MODTYPE = stripNamespace(moduleName);
	    File file = findPluginFile(MODTYPE);
	    // The placeholder passes findPluginFile, so it is excluded here and the class comes from
	    // the remote loader.
	    if(file!=null && file!=placeholder)
	      return loadClassFromFile(file, MODTYPE);
	    // no file, try the remote class loader
	    ClassLoader repository = (ClassLoader)pluginSources.get(MODTYPE);
	    if(repository!=null) try {
	      return repository.loadClass(MODTYPE);
	    } 
	    catch (ClassNotFoundException e) {
	      System.err.println(
	        "ClassNotFoundException in getPluginClass "+e);
	    }
	    // Null when neither a file nor a remote loader provides the class.
	    return null;
	  }
	  /** Returns the readable file the plugin was registered from, or
	    * null if there is none.
	    * <p>
	    * Strips off the namespace of the plugin name to find the
	    * module.
	    */
	  public synchronized File findPluginFile(String moduleName) {
	    File file = getPluginOrigin2(stripNamespace(moduleName));
	    // Null for unknown names and for origins that no longer exist or cannot be read.
	    if(file==null || !file.exists() || !file.canRead()) return null;
	    return file;
	  }
	  /** Returns a cleaned interface name from the given full interface name.
	    * E.g. if moduleName is "hippocampus:das_plugin" the method
	    * returns "das_plugin". */
	  public synchronized String stripNamespace(String moduleName) {
	    // Keeps the part after the last colon, so "a:b:c" gives "c". A name whose only colon is
	    // its first character is returned whole. A null name throws.
	    int lastColon = moduleName.lastIndexOf(':');
	    if (lastColon > 0) return moduleName.substring(lastColon + 1);
	    return moduleName;
	  }
	  /** Finds a the class using the plugin loader. This code is
	    * extracted into its own method since it can throw exceptions. */
	  private synchronized Class loadClassFromFile(
	    File file, String moduleName) {
	    // Any failure, including linkage errors, yields null.
	    try {
	      return getLoader().loadClassFrom(file, moduleName, true);
	    }
	    catch (ClassNotFoundException e) {
	      return null;
	    }
	    catch (Throwable th) {
	      return null;
	    }
	  }
	  protected synchronized Object createPlugin(String moduleName) {
	    return createPlugin(moduleName, EMPTY_ARGS);
	  }
	  /** Tries to create the type */
	  protected synchronized Object createPlugin(
	    String moduleName, Object[] args) {
	    String MODTYPE = stripNamespace(moduleName);
	    File file = findPluginFile(MODTYPE);
	    // The placeholder also reaches this point; instantiate then loads the class remotely.
	    if(file!=null)
	      return instantiate(file, MODTYPE, args);
	    return null;
	  }
	  public synchronized Object createInfo(String moduleName) {
	    String MODTYPE = stripNamespace(moduleName);
	    File file = findPluginFile(MODTYPE);
	    if(file!=null) return createInfoObject(file, MODTYPE);
	    return null;
	  }
	  /** Tries to create a plugin Object of the given class.
	    * @param file the file containing the moduleName class.
	    * @param MODTYPE the name of the plugin class.
	    * @param args the constructor arguments.
	    */
	  protected synchronized Object instantiate(File file, String MODTYPE,
	                                            Object[] args) {
	    // Every failure returns null, including exceptions thrown by the plugin constructor, which
	    // the outer catch absorbs. args must match getConstructorArgTypes.
	    try {
	      Class plugin;
	      try {
	        if(file==placeholder) {
	          // load from remote source
	          ClassLoader repository =
	            (ClassLoader)pluginSources.get(MODTYPE);
	          if(repository==null) return null;
	          try {
	            plugin = repository.loadClass(MODTYPE);
	          } 
	          catch (ClassNotFoundException e) {
	            System.err.println(
	              "ClassNotFoundException in getPluginClass "+e);
	            return null;
	          }
	        }
	        else
	          plugin = getLoader().loadClassFrom(file, MODTYPE, true);
	      } 
	      catch (ClassNotFoundException e) {
	        return null;
	      }
	      int mod = plugin.getModifiers();
	      // Only concrete subclasses of the base class are created.
	      if (!getBaseClass().isAssignableFrom(plugin)) {
	        return null;
	      }
	    
	      // check for other property problems
	      if (Modifier.isInterface(mod)) {
	    	return null;
	      }
	    
	      // check if it is abstract
	      if (Modifier.isAbstract(mod)) {
	    	return null;
	      }
	        
	      // test with specific constructor
	      Constructor c = null;
	      try {
	        // Only a public constructor with exactly these parameter types is found.
	        c = plugin.getConstructor(getConstructorArgTypes());
	      }
	      catch (NoSuchMethodException e) {
	        //constructor not available
	        System.err.println("Constructor of "+MODTYPE+" not avail!");
	        return null;
	      }
	      catch (SecurityException e) {
	        //constructor protected
	        System.err.println("Constructor of "+MODTYPE+" protected by security!");
	        return null;
	      }
	        
	      // we appear to have a valid module, try to call it
	      Object module = null;
	      try {
	        module = c.newInstance(args);
	      }
	      catch (InstantiationException e) {
	        return null;
	      }
	      catch (IllegalAccessException e) {
	        // seems not to be public
	        return null;
	      }
	      catch (IllegalArgumentException e) {
	        return null;
	      }
	      return module;
	    }
	    catch(Throwable th) {
	      return null;
	    }
	  }
	  /** Checks whether the named class is a concrete subclass of the
	    * base class that has the expected constructor. */
	  protected synchronized boolean checkPlugin(File file, String MODTYPE) {
	    trace("Plugins.checkPlugin "+file+":"+MODTYPE);
	    try {
	      Class plugin;
	      try {
	        if(file==placeholder) {
	          // load from remote source
	          ClassLoader repository =
	            (ClassLoader)pluginSources.get(MODTYPE);
	          if(repository==null) return false;
	          try {
	            plugin = repository.loadClass(MODTYPE);
	          } 
	          catch (ClassNotFoundException e) {
	            System.err.println(
	              "ClassNotFoundException in getPluginClass "+e);
	            return false;
	          }
	        }
	        else
	          plugin = ClassFinder.findClass(file, MODTYPE);
	      }
	      catch (ClassNotFoundException e) {
	        return false;
	      }
	      catch(NoClassDefFoundError e) {
	        return false;
	      }
	      catch(IllegalArgumentException e) {
	        return false;
	      }
	      int mod = plugin.getModifiers();
	      if (!getBaseClass().isAssignableFrom(plugin)) return false;
	    
	      // check for other property problems
	      if (Modifier.isInterface(mod)) return false;
	    
	      // check if it is abstract
	      if (Modifier.isAbstract(mod)) return false;
	        
	      // test with specific constructor
	      try {
	        // Only the presence of the constructor is checked; nothing is instantiated.
	        plugin.getConstructor(getConstructorArgTypes());
	      }
	      catch (NoSuchMethodException e) {
	        return false;
	      }
	      catch (SecurityException e) {
	        return false;
	      }
	      return true;
	    } catch(Throwable th) {
	      trace("An exception occured while checking the plugin.");
	      // Unexpected failures are printed and count as rejection, so registration of other
	      // classes goes on.
	      th.printStackTrace();
	      return false;
	    }
	  }
	  protected synchronized Object createInfoObject(
	    File file, String MODTYPE) {
	    try {
	      // The Info class name is the plugin name plus "Info". For remote plugins, its loader is
	      // looked up under that name too.
	      String moduleInfoName = MODTYPE+"Info";
	      Class plugin;
	      try {
	        if(file==placeholder) {
	          // load from remote source
	          ClassLoader repository =
	            (ClassLoader)pluginSources.get(moduleInfoName);
	          if(repository==null) return null;
	          try {
	            plugin = repository.loadClass(moduleInfoName);
	          } 
	          catch (ClassNotFoundException e) {
	            System.err.println(
	              "ClassNotFoundException in getPluginClass "+e);
	            return null;
	          }
	        }
	        else
	          plugin = getLoader().loadClassFrom(file, moduleInfoName, true);
	      } 
	      catch (ClassNotFoundException e) {
	        return null;
	      }
	      int mod = plugin.getModifiers();
	      if (!getInfoBaseClass().isAssignableFrom(plugin)) {
	        return null;
	      }
	    
	      // check for other property problems
	      if (Modifier.isInterface(mod)) {
	    	return null;
	      }
	    
	      // check if it is abstract
	      if (Modifier.isAbstract(mod)) {
	    	return null;
	      }
	        
	      // we appear to have a valid info class, try to create it
	      try {
	        // The Info class needs a public no-argument constructor.
	        return plugin.newInstance();
	      }
	      catch (InstantiationException e) {
	        return null;
	      }
	      catch (IllegalAccessException e) {
	        // seems not to be public
	        return null;
	      }
	    }
	    catch(Throwable th) {
	      return null;
	    }
	  }

}
