package com.zalbenix.net;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * This factory is called by <code>URL</code> to handle specific protocols.
 * It creates a <code>FileURLStreamHandler</code>, a
 * <code>ProxyHttpHandler</code> and a <code>PluginResourceHandler</code><p>
 * 
 * 
 * @see com.zalbenix.net.protocol.file.FileURLStreamHandler
 * @see com.zalbenix.net.protocol.http.ProxyHttpHandler
 */

public class URLHandlerFactory implements  URLStreamHandlerFactory {

	/**
	 * Creates the specific URLStreamHandler for one protocol.
	 *
	 */
	public URLStreamHandler createURLStreamHandler(String protocol) {
		
		// Protocol names are matched case-sensitively.
		if( protocol.equals("file") )
			return new com.zalbenix.net.protocol.file.FileURLStreamHandler();
		
		if( protocol.equals("http") )
			return new com.zalbenix.net.protocol.http.ProxyHttpHandler();
			
		if( protocol.equals("pluginresource") )
			return new com.zalbenix.net.protocol.pluginresource.PluginResourceHandler();
		
		// Returning null makes URL fall back to its built-in handler for this protocol.
		return null;
		
	}
	
}
