package com.zalbenix.net.protocol.pluginresource;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class PluginResourceHandler extends URLStreamHandler {

    
    public URLConnection openConnection(URL u) throws IOException {
        URLConnection uc =  new PluginResourceConnection(u);
        return uc;
    }

    
    protected void parseURL(URL u, String spec, int start, int limit) {
	String protocol = u.getProtocol();

	String host = u.getHost();
	int port = u.getPort();
	String file = u.getFile();
	String ref = u.getRef();
	
	if (start <= limit - 2 && spec.charAt(start) == '/' && spec.charAt(start + 1) == '/') {	
	    start += 2;

	    int slashIndex = spec.indexOf('/', start);
	    if (slashIndex < 0)
		slashIndex = limit;

	    // at this point, look to see if there's a port number...
	    int colonIndex = spec.indexOf(':', start);
	    port = -1;
	    if (colonIndex < slashIndex && colonIndex >= 0) {
		// there's a port number...
		try {
		    port = Integer.parseInt(spec.substring(colonIndex + 1, slashIndex));
		} catch (Exception e) {
		    // stick with default port; assume spec doesn't override
		}
		if (colonIndex > start) {
		    host = spec.substring(start, colonIndex);
		}
	    } else {
		host = spec.substring(start, slashIndex);
	    }
	    start = slashIndex;
	    file = null;
	} else if (host == null) {
	    host = "";
	}

	if (start < limit) {
	    if (file != null) {
		int queryIndex = file.indexOf('?');
		if (queryIndex > -1) {
		    int slashIndex = file.lastIndexOf('?', queryIndex) + 1;
		    file = file.substring(0, slashIndex);
		}
	    }
	    
	    if (spec.charAt(start) == '/') {
		// spec starts with a '/', use it as absolute path
		file = spec.substring(start, limit);
	    } else if (file != null && file.length() > 0) {
		// there's an existing file record, use as relative path
		int slashIndex = file.lastIndexOf('/');
		file = file.substring(0, slashIndex) + "/" + spec.substring(start, limit);
	    } else {
		// use as top-level relative path
		file = "/" + spec.substring(start, limit);
	    }
	}
	
	if (file == null || file.length() == 0) {
	    file = "/";
	}


	/*
	 * Normalize the part after "/+/": remove all "/./" segments and
	 * collapse every "/../" with the segment before it. A "/../"
	 * without a preceding segment is rejected.
	 */

	int i;

	if ((i = file.indexOf("/+/")) != -1) {
	    String manifest = file.substring(0, i);
	    int lastSlash = -1;
	    String thisFile = file.substring(i+2);
	    while ((i = thisFile.indexOf("/./")) >= 0)
		thisFile = thisFile.substring(0, i) + thisFile.substring(i+2);

	    while ((i = thisFile.indexOf("/../")) >= 0) {
		/*
		 * Each time we hit a /../, search backwards for the
		 * previous segment and zap the two segments.
		 */
		if ((lastSlash = thisFile.lastIndexOf('/', i-1)) < 0) {
		    throw new SecurityException("malformed: too many ../ in a pluginresource: spec");
		}
		thisFile = thisFile.substring(0, lastSlash) + thisFile.substring(i+3);
	    }

	    file = manifest + "/+" + thisFile;
	}
	
	setURL(u, protocol, host, port, file, ref);

	// constructing the manager validates the URL and throws a MalformedURLException
	try {
	    new PluginResourceManager(u);
	}
	catch (MalformedURLException e) {
	    throw new SecurityException("Invalid plugin resource URL");
	}	
    } 
    
}
