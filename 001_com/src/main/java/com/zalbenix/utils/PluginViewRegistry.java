/*
 * Configures PluginViewLookup for views: SPPluginView base class, PluginViewInfo info class, empty
 * constructor argument types, with getPluginView casting createPlugin's result.
 */
package com.zalbenix.utils;

import com.zalbenix.share.plugin.SPPluginView;

public class PluginViewRegistry extends PluginViewLookup {
	static final Class[] EMPTY_TYPES = new Class[0]; 
	
	protected Class getBaseClass() {
		// A missing class surfaces as NoClassDefFoundError.
		return SPPluginView.class;
	}

	protected Class getInfoBaseClass() {
		return com.zalbenix.share.plugin.PluginViewInfo.class;
	}

	protected Class[] getConstructorArgTypes() {
		return EMPTY_TYPES;
	}

	/**
	 * Return the Plugin view specified
	 */
	public synchronized SPPluginView getPluginView(String key) {
		return (SPPluginView) createPlugin(key);
	}
}
