/*
 * Serves plugin resource URLs through a PluginResourceManager built in the constructor, which
 * throws for URLs it cannot parse. connect fetches the manager's content and stores it, and
 * getContent and getInputStream connect on first use.
 */
package com.zalbenix.net.protocol.pluginresource;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import sun.net.www.URLConnection;

public class PluginResourceConnection extends URLConnection {

    private Object content;
    private PluginResourceManager resource; 
    private static boolean debug = false;
    
    
    PluginResourceConnection(URL url) 
    throws MalformedURLException, IOException
    {
	super(url);
	log("PluginResourceConnection("+url+")");
	// If we don't create the connection, our resource is broken!
	// It will throw a MalformedURLException.
	resource = new PluginResourceManager(url);
    }

    
    public void connect() throws IOException 
    {
    log("Looking for "+super.url+" in PluginResourceManager");
    // The manager may return an image source, an audio clip or a stream; null means the resource
    // was not found, yet the connection is still marked connected.
    Object item = resource.getContent();
	if(item == null) {
	    log("Invalid resource name");
	    content = null;
	}
	else {
	    log("Found resource");
	    content = item;
	}
	super.connected = true;
    }

    
    public Object getContent()
    throws IOException 
    {
    if (!super.connected)
        connect();

    return content;
    }

	
    public InputStream getInputStream() throws IOException 
    {
    if (!super.connected)
        connect();

    // Only stream content is returned as it is; any other content, or null, makes the manager open
    // a new stream, which may itself be null.
    if (content instanceof InputStream) {
        return (InputStream)content;
    }
    else {
        return resource.openStream();
    }
    }

	
    private void log(String s) 
    {
    if (debug) {
            System.err.println(s);
    }
    }   

}
