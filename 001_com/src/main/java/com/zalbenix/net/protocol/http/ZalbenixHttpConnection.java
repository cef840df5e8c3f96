package com.zalbenix.net.protocol.http;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import sun.net.www.http.HttpClient;
import sun.net.www.protocol.http.HttpURLConnection;

public class ZalbenixHttpConnection extends HttpURLConnection { 
    /** 
    * Create an HttpURLConnection with the designated proxy. 
    * 
    * @param u  the URL 
    * @param handler  the handler supplying the proxy for the connection 
    */ 
    protected ZalbenixHttpConnection(URL u, ProxyHttpHandler handler) throws IOException { 
        super(u, handler); 
    } 	

    public ZalbenixHttpConnection(URL url, String host, int port) 
        throws IOException 
    { 
     super(url, host, port); 
    }

    protected HttpClient getNewClient (URL url) throws IOException{ 
        return new CachingHttpClient(url, null, -1); 
    } 

    protected HttpClient getProxiedClient (URL url,  String proxyHost, int proxyPort) 
        throws IOException 
    { 
     return new CachingHttpClient(url, proxyHost, proxyPort); 
    }
    
    public void connect() throws IOException {
        if (connected) {
            return;
        }	
        try {
	    // plain http reuses a cached client unless the handler supplies a proxy; otherwise go through the handler's proxy
	    if ("http".equals(url.getProtocol())
		    && !(handler instanceof ProxyHttpHandler && ((ProxyHttpHandler)handler).getProxy() != null)) {
		http =  CachingHttpClient.New(url);
	    }
	    else {
		http = new CachingHttpClient(url, ((ProxyHttpHandler)handler).getProxy(), ((ProxyHttpHandler)handler).getProxyPort());
	    }
            ps = (PrintStream) http.getOutputStream ();
        } catch (IOException e) {
            throw e;
        }
        connected = true;
    }	
}
