package com.zalbenix.net;

import com.zalbenix.share.url.URLEntityResolver;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.url.URLPlugin;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import javax.swing.ImageIcon;

/**
 * This class has to be subclassed each time a new protocol has to be managed.<P>
 * 
 * It has to be accompanied by an implemented <code>URLHelper</code>,
 * a GUI interface to get the information about the URL from the user, and
 * an <code>URLEntityResolver</code> or a set of URLEntityResolvers, which
 * will manage the requests that can come from the parser and other parts like
 * a catalog for example.<P>
 * 
 * @see com.zalbenix.share.url.URLHelper
 * @see com.zalbenix.share.url.URLEntityResolver
 */

public abstract class ProtocolPlugin implements URLPlugin {

	/** 
	 * Gets the Iconific representation of the protocol.
	 * The Icon is a gif image
	 * @return Icon
	 */
	public abstract ImageIcon getIcon();
	
	/**
	 * Gets the URLEntityResolver which will be able
	 * to parse or get XML.
	 * Note that many URLEntityResolver can be managed by one URLHelper
	 * @return URLEntityResolver
	 */
	public abstract URLEntityResolver getEntityResolver();
	
	/**
	 * Gets the URLHelper which will launch a GUI to get
	 * the necessary information about the URL to fetch, and
	 * eventually the URLEntityResolver.
	 * Returns null by default.
	 * @return URLHelper
	 */
	public URLHelper getHelper() {
		
		// Returns null unless overridden; the plugins in this package override only the
		// two-argument form.
		return null;	
	}
	
	/**
	 * Each plugin builds its helper from the given resource and property sources, passing its own
	 * method name.
	 */
	public abstract URLHelper getHelper( ResourcesSource resourceSource, PropertiesSource propertiesSource );
	
	

	
	
	/**
	 * Gets a human readable representation of the resource, given the method name (e.g. http) and the uri.
	 * The default behaviour is to abbreviate the path through the plugin registry.
	 * @param methodName the method name used to acces the resource (e.g. http)
	 * @param resourceName the name of the resource, For example, if the method if <code>file://</code> it will be <code>/opt/java/poupette.xml</code>
	 * @return the presentation name
	 */
	public String getPresentationName(String methodName, String resourceName ) {
			// CatalogPlugin overrides this and returns the resource name unchanged.
			return PluginRegistry.abbreviatePath(methodName,resourceName);
	}	
	
}
