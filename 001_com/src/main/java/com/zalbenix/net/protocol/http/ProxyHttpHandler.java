/*
 * Exposes the proxy host and port kept by the JDK http handler. Each connection is given this
 * handler, so the connection can read those values back through the getters.
 */
package com.zalbenix.net.protocol.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import sun.net.www.protocol.http.Handler;

public class ProxyHttpHandler extends Handler {

    
    public ProxyHttpHandler() {
	super();
    }
    
    
    public ProxyHttpHandler(String proxy, int proxyPort) {
	super(proxy, proxyPort);
    }

    
    public String getProxy() {
	return this.proxy;
    }

    
    public int getProxyPort() {
	return this.proxyPort;
    }

    
    protected URLConnection openConnection(URL u) throws IOException {
        URLConnection uc =  new ZalbenixHttpConnection(u, this);
        return uc;
    }
    
}
