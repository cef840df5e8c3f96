package com.zalbenix.utils;

import com.zalbenix.share.plugin.SPPluginView;

public class PluginViewRegistry extends PluginViewLookup {
	static final Class[] EMPTY_TYPES = new Class[0]; 
	
	protected Class getBaseClass() {
		// The Class is looked up once and cached; a missing class surfaces as
		// NoClassDefFoundError.
		return pluginViewClass2 == null? (pluginViewClass2 = classForName("com.zalbenix.share.plugin.SPPluginView")): pluginViewClass2;
	}

	protected Class getInfoBaseClass() {
		return pluginViewInfoClass == null? (pluginViewInfoClass = classForName("com.zalbenix.share.plugin.PluginViewInfo")): pluginViewInfoClass;
	}

	protected Class[] getConstructorArgTypes() {
		// Plugin views declare no constructor argument types.
		return EMPTY_TYPES;
	}

	/**
	 * Return the Plugin view specified
	 */
	public synchronized SPPluginView getPluginView(String key) {
		return (SPPluginView) createPlugin(key);
	}
	
	// Cached Class lookups
	static Class pluginViewClass2;
	static Class pluginViewInfoClass;
	
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
