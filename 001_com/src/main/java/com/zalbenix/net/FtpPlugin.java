/*
 * Protocol plugin for the "FTP" method. The name from getMethod is handed to both the
 * FtpEntityResolver and the FtpHelper it builds, and its icon is loaded lazily from
 * /images/ftp.gif.
 */
package com.zalbenix.net;

import com.zalbenix.chooser.FtpHelper;
import com.zalbenix.share.url.URLEntityResolver;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.xml.entityresolvers.FtpEntityResolver;

import javax.swing.ImageIcon;

public class FtpPlugin
extends ProtocolPlugin {

	protected static ImageIcon icon = null;
	protected static boolean iconLoaded = false;

	public ImageIcon getIcon() {
		// The flag is set even if loading throws, so a missing image is reported once. Later calls
		// return null without trying again.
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
		return "/images/ftp.gif";
	}

	public String getMethod() {
		return "FTP";
	}

	public URLEntityResolver getEntityResolver() {
				return (URLEntityResolver) new FtpEntityResolver(getMethod());
	}

	public URLHelper getHelper( ResourcesSource resourceSource, PropertiesSource propertiesSource ) {
			return (URLHelper) new FtpHelper(getMethod(), resourceSource, propertiesSource);
	}
}
