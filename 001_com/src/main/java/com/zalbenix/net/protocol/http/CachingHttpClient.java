/*
 * Extends the JDK HTTP client so that sockets are opened through UrlUtils.openSocket with a read
 * timeout taken from a system property. New reuses a client from the keep-alive cache, pointing it
 * at the requested URL, and builds a fresh one only when none is cached. Debug logging goes
 * through DebugLog under a source registered once at class load.
 */
package com.zalbenix.net.protocol.http;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import com.zalbenix.net.UrlUtils;
import com.zalbenix.utils.debug.DebugLog;

import sun.net.www.http.HttpClient;

public class CachingHttpClient extends HttpClient {
    static final int logLevel = DebugLog.registerSource("HttpClient", 0);
    private static boolean debug = false;


    public CachingHttpClient(URL url, String proxyHost, int proxyPort) throws IOException {
        super(url, proxyHost, proxyPort);
    }

    
    protected CachingHttpClient(URL url, boolean useCache) throws IOException {
        super(url,useCache);
    }

    
    protected Socket doConnect (String host, int port) throws IOException, UnknownHostException{
	if (debug) DebugLog.writeLog(logLevel, "created socket for http");
        // getSoTimeout is read on every connect, so a change to the property affects sockets
        // opened later.
        return UrlUtils.openSocket(host, port, getSoTimeout());
    }

    
    // Reuses a client from the keep-alive cache when one exists for the URL
    public static HttpClient New(URL url) throws IOException{
        CachingHttpClient ret = (CachingHttpClient) kac.get(url, null);
        if (ret == null) {
            ret = new CachingHttpClient(url, null, -1);
        }
	else {
	    // A cached client keeps its socket but still holds the URL it served before, so it is
	    // given this one.
	    ret.resetUrl(url);
	}
        return ret;
    }


    //Sets a new URL for an existing connection
    protected void resetUrl(URL url) {
	this.url = url;
    }
    
    private int getSoTimeout() {
	try {
	    // Integer.getInteger returns the default 0 when the property is unset or not a number, and
	    // that 0 is passed on to openSocket.
	    Integer returnThis = Integer.getInteger("com.zalbenix.net.http.SoTimeout", new Integer(0));
	    if (debug) DebugLog.writeLog(logLevel, " timeout: "+returnThis);
	    return returnThis.intValue();
	}
	catch (Exception e) {
	    if (debug) DebugLog.writeLog(logLevel, " cannot get timeout: "+"using default.");
	    if (debug) DebugLog.logExceptionAt(logLevel, e);
	    return 0;
	}
    }

    
}
