/*
 * Protocol plugin for the "Catalog" method. It builds a CatalogEntityResolver and a CatalogChooser
 * helper, both given the name from getMethod, and loads its icon lazily.
 */
package com.zalbenix.net;

import com.zalbenix.chooser.CatalogChooser;
import com.zalbenix.share.url.URLEntityResolver;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.xml.entityresolvers.CatalogEntityResolver;

import javax.swing.ImageIcon;

public class CatalogPlugin
extends ProtocolPlugin {


	protected static ImageIcon icon = null;
	protected static boolean iconLoaded = false;

	public ImageIcon getIcon() {
		// The flag is set even when loading throws, so a missing image is logged only once. After
		// that, null is returned without retrying.
		if (!iconLoaded) {
			try {
		    	icon = new ImageIcon(this.getClass().getResource(getIconResourceString()));
			} catch (Exception e) {
				System.err.println("unable to locate icon with resource string "+getIconResourceString());
			}
		    iconLoaded = true;
		}
		return icon;
	}

	public String getIconResourceString() {
		return "/images/catalog.gif";
	}

	/**
	 * This replaces the inherited PluginRegistry abbreviation, so the resource name is shown
	 * exactly as passed.
	 */
	public String getPresentationName(String methodName, String resourceName ) {
		return resourceName;
	}

	public String getMethod() {
		return "Catalog";
	}

	public URLEntityResolver getEntityResolver() {
			return new CatalogEntityResolver(getMethod());
	}

	public URLHelper getHelper( ResourcesSource resourceSource, PropertiesSource propertiesSource ) {
	 		return (URLHelper) new CatalogChooser(getMethod(), resourceSource, propertiesSource);
	}


}
