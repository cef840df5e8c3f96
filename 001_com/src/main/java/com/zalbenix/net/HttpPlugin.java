/*
 * Protocol plugin for the "HTTP" method. It builds an HttpEntityResolver and an HttpChooser helper
 * that both receive the name from getMethod, and keeps the inherited PluginRegistry abbreviation
 * for presentation names.
 */
package com.zalbenix.net;

import com.zalbenix.chooser.HttpChooser;
import com.zalbenix.share.url.URLEntityResolver;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.xml.entityresolvers.HttpEntityResolver;

import javax.swing.ImageIcon;

public class HttpPlugin
extends ProtocolPlugin {


	protected static ImageIcon icon = null;
	protected static boolean iconLoaded = false;

	public ImageIcon getIcon() {
		// The icon and flag are this class's own statics, so the image is read at most once. A
		// failed load still sets the flag and leaves null.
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
		return "/images/web.gif";
	}

	public String getMethod() {
		return "HTTP";
	}

	public URLEntityResolver getEntityResolver() {
		return (URLEntityResolver) new HttpEntityResolver(getMethod());
	}

	public URLHelper getHelper( ResourcesSource resourceSource, PropertiesSource propertiesSource ) {
		return (URLHelper) new HttpChooser(this.getMethod(), resourceSource, propertiesSource);
	}


}
