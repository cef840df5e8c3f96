package com.zalbenix.net.protocol.pluginresource;

import java.net.URL;

/**
 * A class to represent a plugin resource url.
 */

class PluginResourceUrl {
    private String base;
    private String member;
    private boolean file;
    private boolean zip;
    public boolean isValid() {
	return file || zip;
    }
    public boolean isZip() {
	return zip;
    }

    public String getBase() {
	return base;
    }
    public String getMember() {
	return member;
    }

    public PluginResourceUrl(URL url) {
	/* Check for a valid URL, or return immediately */
	String file = url.getFile();
	if (file.startsWith("/FILE")) {
	    this.file = true;
	    file = file.substring(5);
	} else if (file.startsWith("/ZIP")) {
	    this.zip = true;
	    file = file.substring(4);
	} else {
	    return;
	}
	base   = file.substring(0, file.indexOf("/+/"));
	member = file.substring(file.indexOf("/+/") + 3); // strip /+/ too
    }

}
