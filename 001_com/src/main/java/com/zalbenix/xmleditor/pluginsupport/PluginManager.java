package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.configuration.ConfigurationBuilder;
import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.configuration.PageList;
import com.zalbenix.share.utils.PluginConfigurationListEditPanel;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.share.utils.UIFactory;
import com.zalbenix.ui.ListEditPanelAdapter;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.ChainedResources;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.utils.PluginViewLookup;
import com.zalbenix.utils.PluginViewRegistry;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.plugin.FeatureManager;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** 
 * Manages XMLEditorPlugIn implementations, including installing/uninstalling
 * them, registering plugins from plugin directories or remote class loaders
 * and instantiating the enabled ones.
 */
public class PluginManager implements LocaleListener,
	PropertyChangeListener,
	UILafActionListener
{
    protected Vector plugins;
    protected Hashtable pluginsEnabledStates = new Hashtable();
    
    protected Hashtable pluginConfs = new Hashtable();
    
    
    protected PluginViewLookup pluginViews = new PluginViewLookup();
    protected PluginViewRegistry sppluginViews = new PluginViewRegistry();
    protected PlugInLoader editorPlugins = new PlugInLoader();
    protected Hashtable editors = new Hashtable();
    protected XMLEditor editor;

    /**
       Prefix for plugin keys.
    */
    public static final String KEYS_PREFIX = "plugin";
    public static final String VIEW_KEYS_PREFIX = "pluginview";

    /** Debugging flag. */
    public static final boolean DEBUG = true;

    /**
       Create an object of this class.
    */
    public PluginManager(XMLEditor editor){
		plugins = new Vector();
        this.editor = editor;
		com.zalbenix.xmleditor.pluginsupport.PluginSupport.install(
			editor);

        //register as a property change listener
        XmlEditorSettings.getInstance().addPropertyChangeListener(this);

        //install the UIFactory
        UIFactory.setInstance(createUIFactoryInstance());
    }
    
    protected UIFactory createUIFactoryInstance() {
        return new UIFactory() {

            protected ListEditPanel createRealListEditPanel(PluginConfigurationListEditPanel tled) {
                return new ListEditPanelAdapter(tled);
            }
        };
    }
    
	/**
       Instantiate XMLEditorPlugIn-implementing objects for each enabled
       plugin known to the plugin loader.
    */
	public void instantiateStoragePlugins(){
	// Names come from every directory and class loader registered since the last
	// deregisterPlugins.
	Enumeration e = editorPlugins.enumeratePluginNames();
		
	    while(e.hasMoreElements()){
            String plugin = (String) e.nextElement();
            if (isPluginEnabled(plugin))
                instantiatePlugin(plugin);
	    }
    }

	/**
       Instantiate an object implementing the XMLEditorPlugIn interface
       for the specified class. If instantiation fails, no Exception is
       propagated, but rather a message is printed.
     */
	public void instantiatePlugin(String className){
	try{
	    System.err.println("Loading Data Plugin: " + className);

		XMLEditorPlugIn xep = editorPlugins.getPlugIn(className);
        if (xep != null)
		{
			initializePlugin(xep);
			// initializePlugin catches install failures. A plugin that then has no editors entry
			// was not installed, so it is not added here.
			if (editors.containsKey(xep))
				plugins.addElement(xep);
		}
        else
            System.err.println("Invalid plugin: " + className);
		}catch(Exception e){
		System.err.println("Exception in instantiatePlugin for " +
			className + ": " + e);
        e.printStackTrace();
		}catch(Error e){
		System.err.println("Error in instantiatePlugin for " + 
			className + ": " + e);
        }
	}
	
	/** De-Install all installed plugin objects. */
	public void deInstallXMLEditorPlugIns(){
		for(int i=0; i<plugins.size(); i++){
			XMLEditorPlugIn xep = (XMLEditorPlugIn)plugins.elementAt(i);
			xep.deinstall();
			// The editors map is keyed by plugin instance, so removing the instance drops its
			// PluginSupport.
			editors.remove(xep);
		}
		plugins.removeAllElements();
	}
	
	/**
       Initialize the specified XMLEditorPlugIn instance by
       calling the install(PluginSupport) method on it.
	*/
	public void initializePlugin(XMLEditorPlugIn xep){
        try{
            // Each plugin gets its own PluginSupport and FeatureManager. It is stored only if
            // install returns normally.
            PluginSupport as = new PluginSupport(new FeatureManager());
            xep.install(as);
            editors.put(xep, as);
        }catch(NoClassDefFoundError e){
			System.err.println("Exception while initializing plugin '" +
							   xep.getName() + "': " + e);
            e.printStackTrace();
		}catch(Exception e){
			System.err.println("Exception while initializing plugin '" +
							   xep.getName() + "': " + e);
            e.printStackTrace();
		}
	}

	/** 
       Access to the FeatureManager object for the specified plugin
       (or null if there is no such plugin).
	*/
	public FeatureManager getFeatureManager(XMLEditorPlugIn xep){
	PluginSupport as = null;
		if(xep == null)
			return null;
		as = (PluginSupport)editors.get(xep);
		if(as == null)
			return null;
		return as.getFeatureManager();
	}
	
	/**
       Add a menu items as returned by the getMenuItems()
       method of all installed plugin objects to the specified
       menu.
    */
	public void createMenus(JMenu jm){
		// Each plugin has its own try block, so a failure in one plugin's menus does not stop the
		// others. Items added before the failure stay in the menu. A non-JMenuItem element ends up
		// in the catch as a ClassCastException.
		for(int i=0; i<plugins.size(); i++){
		XMLEditorPlugIn xep = (XMLEditorPlugIn)plugins.elementAt(i);
		Vector v = null;
			try{
				v = xep.getMenuItems();
				if(v != null){
					for(int j=0; j<v.size(); j++){
						JMenuItem jmi = (JMenuItem)v.elementAt(j);
						jm.add(jmi);
					}
				}
			}catch(Exception e){
			System.err.println("Exception while fetching menus from " + 
								"plugin '" + xep.getName() + "': " + e);
			}
		}
	}
	
    /** Call rebuildUI() on all plugins. */
	public void updatePluginsUI(){
		// A failing plugin is logged and skipped so the rest are still rebuilt.
		for(int i=0; i<plugins.size(); i++){
		XMLEditorPlugIn xep = (XMLEditorPlugIn)plugins.elementAt(i);
			try{
				xep.rebuildUI();
			}catch(Exception e){
			System.err.println("Exception while updating UI of plugin '" +
								xep.getName() + "': " + e);
			}
		}
	}
	
    // LocaleListener
	/** Called from the editor to notify plugins of a locale change. */
	public void localeChanged(LocaleEvent le){
	Locale lcl = le.getLocale();
		for(int i=0; i<plugins.size(); i++){
		XMLEditorPlugIn xep = (XMLEditorPlugIn)plugins.elementAt(i);
			try{
				xep.localeChanged(lcl);
			}catch(Exception e){
			System.err.println("Exception while firing localeChanged " +
								"on plugin '" + xep.getName() + "': " + e);
			}
		}
	}
	
	/** 
        Distribute beforeLAFAction() receipt of an UILafActionListener.
    */
	public void beforeLAFAction(){
		for(int i=0; i<plugins.size(); i++){
			XMLEditorPlugIn xep = (XMLEditorPlugIn)plugins.elementAt(i);
			try {
				xep.beforeLAFAction();
			} catch(Exception e) {
				System.err.println("Exception while calling beforeLAFAction "
								+ "on plugin '" + xep.getName() + "': " + e);
			}
		}
	}
	
	/**
       Distribute afterLAFAction() receipt of an UILafActionListener.
    */
	public void afterLAFAction(){
		for(int i=0; i<plugins.size(); i++){
			XMLEditorPlugIn xep = (XMLEditorPlugIn)plugins.elementAt(i);
			try{
				xep.afterLAFAction();
			}catch(Exception e){
			System.err.println("Exception while calling afterLAFAction "
							+  "on plugin '" + xep.getName() + "': " + e);
			}
		}
	}
    
    /**
     * Checks whether there is a plugin view from the specified
     * plugin installed.
     * @param pluginName a plugin name
     * @return true iff a view from the specified plugin is installed
     */
    public boolean isPluginViewInstalled(String pluginName) {
        return pluginViews.hasPlugin(pluginName);
    }
    
    /** @return the pluginViews of this object */
    public PluginViewLookup getPluginViews() {
        return pluginViews;
    }
    
    /** @return the SP plugin views of this object */
    public PluginViewRegistry getSPPluginViews() {
        return sppluginViews;
    }
    
    /**
     * Returns the loader of editor plugins.
     * @return the editor plugins
     */
    public PlugInLoader getXMLEditorPlugins() {
        return editorPlugins;
    }
    
    protected void preRegisterPlugins(String disabledPluginsPropertyValue) {
        // Clearing first means every state set through setPluginEnabled is lost. Afterwards only
        // the names in the string are disabled.
        pluginsEnabledStates.clear();
        if (disabledPluginsPropertyValue != null && disabledPluginsPropertyValue.length() > 0) {
            // Tokens are split on any whitespace, so "a  b\tc" yields a, b and c.
            StringTokenizer stok = new StringTokenizer(disabledPluginsPropertyValue);
            while (stok.hasMoreTokens()) {
                String name = stok.nextToken();
                pluginsEnabledStates.put(name, Boolean.FALSE);
            }
        }
        
        //deinstall all plugins
        deInstallXMLEditorPlugIns();
        
        // dereregister all plugins
        deregisterPlugins();
    }
    
    protected void postRegisterPlugins() {
        try {
			instantiateStoragePlugins();
		} catch (IllegalArgumentException ex) {
			System.err.println(ex);
			System.err.println("Probably caused by incorrectly installed Plugin.\nPlease reinstall all plugins in the Preferences Dialog.");
		}
    }
    
    /**
     * (Re)register plugins from the specified plugins dirs,
     * and add the newly found plugins to the internal list of plugins.
     * Clears the list if no plugins dir is specified.
     * @param pluginsDirs the list of directories that contain plugins
     * @param disabledPluginsPropertyValue a space-separated list of disabled plugin names
     */
    public void registerPluginsFromPluginsDirs(String pluginsDirs, String disabledPluginsPropertyValue) {
        
        preRegisterPlugins(disabledPluginsPropertyValue);
        
        // Existing plugins are already deinstalled and deregistered at this point. Returning here
        // therefore leaves no plugins at all, and postRegisterPlugins is not run.
        if (pluginsDirs == null || pluginsDirs.length() == 0) {
            //no plugins/no dir
            return;
        }
 
        Vector pluginsDirVector = FileUtils.splitPathList(pluginsDirs);

        //check all plugin directories in order
		try {
            for (Enumeration e = pluginsDirVector.elements(); e.hasMoreElements(); ) {
                String pluginsDir = (String) e.nextElement();
                System.err.println("Inspecting " + pluginsDir);
                registerPluginsFromPluginsDir(pluginsDir);
            }
		} catch (IllegalArgumentException ex) {
			System.err.println(ex);
			System.err.println("Probably caused by invalid plugin.\nPlease check all plugins in plugin directory.");
		}
        postRegisterPlugins();
    }
    
    public static String getDefaultPluginsDir() {
        String pluginsDir = "plugins";
        
        // If the base dir is null or missing, the relative path "plugins" is used instead,
        // resolved against the working directory. For example, if "/app/jars" exists, the result
        // is "/app/jars" joined with "plugins".
        String jarsList = FileUtils.getBaseDirWithoutSuffix("jars");
        if (jarsList != null) {
            //if jars doesn't exist, don't use it
            if (new File(jarsList).exists()) {
                System.err.println(jarsList + " exists");
                pluginsDir = FileUtils.joinPaths(jarsList, pluginsDir);
            } else {
                System.err.println(jarsList + " doesn't exist");
            }
        }
        
        System.err.println("Using " + pluginsDir + " as default plugins directory");
        return pluginsDir;
    }
    
    public void makePluginConfs(PageList pages) {
        //make pages for each plugin
        Enumeration en = pluginConfs.keys();
        while (en.hasMoreElements()) {
            XMLEditorPlugIn plugin = (XMLEditorPlugIn) en.nextElement();
            PluginConf pc = (PluginConf) pluginConfs.get(plugin);
            
            //chain the plugin's resources with the editor's resources
            ResourcesSource rs = pc.resourcesSource;
            ChainedResources chainedRs = new ChainedResources(rs, ResourceManager.getInstance(),ResourceManager.getInstance().getProperties());
            
            Properties props = pc.properties;
            
            PropertiesSource ps = pc.propertiesSource;
            
            ConfigurationContext cx = new ConfigurationContext(
                    props, ps, chainedRs, XMLEditor.getPreferredLocale(), editor.getFrame(), editor.getHistoryManager());

            //give the ConfigurationContext the plugin's own classloader
            cx.setClassLoader(plugin.getClass().getClassLoader());
            
            ConfigurationBuilder.createPages(pages, cx);
        }        
    }
    
    public void addPluginConf(XMLEditorPlugIn plugin, Properties props, PropertiesSource ps, ResourcesSource rs) {
        PluginConf pc = new PluginConf(props, ps, rs);
        // A second call for the same plugin instance replaces the earlier configuration.
        pluginConfs.put(plugin, pc);
    }
    
    public void removePluginConf(XMLEditorPlugIn plugin) {
        pluginConfs.remove(plugin);
    }
    
    static class PluginConf {
        Properties properties;
        PropertiesSource propertiesSource;
        ResourcesSource resourcesSource;
        PluginConf(Properties p, PropertiesSource ps, ResourcesSource rs) {
            properties = p;
            propertiesSource = ps;
            resourcesSource = rs;
        }
    }
    
    
	/** 
        Property changes are ignored.
	*/
    public void propertyChange(PropertyChangeEvent pce) {
    }
    
    public void registerRemotePlugins(Vector classLoaders) {
        // An empty list clears all states, so every remote plugin is treated as enabled.
        preRegisterPlugins("");
		for (Enumeration e = classLoaders.elements(); e.hasMoreElements(); ) {
            URLClassLoader remoteLoader = (URLClassLoader) e.nextElement();
            pluginViews.registerRemote(remoteLoader);
            sppluginViews.registerRemote(remoteLoader);
            // Each loader is registered with all three registries, as each directory is in
            // registerPluginsFromPluginsDir.
            editorPlugins.registerRemote(remoteLoader);
		}
        postRegisterPlugins();
    }
	
	/** 
		Register plugins from the specified plugins dir.
	*/
	public void registerPluginsFromPluginsDir(String pluginsDir) {
        pluginViews.registerFromDir(pluginsDir);
        sppluginViews.registerFromDir(pluginsDir);
        editorPlugins.registerFromDir(pluginsDir);
	}
	
    public void deregisterPlugins() {
        pluginViews.clearAll();
        sppluginViews.clearAll();
        editorPlugins.clearAll();
    }
	/** 
        Notify the specified plugin through PluginSupport.
	*/
	public void notifyPlugin(XMLEditorPlugIn xep, int messageCode){
	PluginSupport.notifyPlugin(xep, messageCode);
	}

    /**
     * Once set, this flag is never reset by this class.
     */
    boolean lafOverridden = false;
    
    public void pluginOverridesLAF() {
        lafOverridden = true;
    }
    
    public boolean isPluginOverridingLAF() {
        return lafOverridden;
    }
    
    public boolean isPluginEnabled(Object name) {
        Boolean enabled = (Boolean)pluginsEnabledStates.get(name);
        // A name with no entry counts as enabled, so plugins are enabled by default and only an
        // explicit FALSE disables one.
        return enabled == null ? true : enabled.booleanValue();
    }
    
    public void setPluginEnabled(Object name, boolean enabled) {
        pluginsEnabledStates.put(name, enabled ? Boolean.TRUE : Boolean.FALSE);
    }
    
    public String getPluginEnabledPropertyString() {
        StringBuffer value = new StringBuffer();
        for (Enumeration en = pluginsEnabledStates.keys(); en.hasMoreElements(); ) {
            String name = (String) en.nextElement();
            // This is a reference comparison, so it counts only the Boolean.FALSE constant as
            // disabled. It holds because this class only ever stores Boolean.TRUE or
            // Boolean.FALSE. A name mapped to FALSE is treated as disabled, and TRUE or a missing
            // entry counts as enabled.
            boolean enabled = (Boolean) pluginsEnabledStates.get(name) != Boolean.FALSE;
            if (!enabled) {
                value.append(name);
                value.append(" ");
            }
        }
        // Drops the trailing separator, so "a b " becomes "a b". With no disabled plugins the
        // result is "". Names follow Hashtable enumeration order, not the order they were
        // disabled.
        return value.length() > 0 ? value.substring(0, value.length() - 1) : "";
    }
    
}
