/*
 * Gives a URL connection onto a local file: connect turns the URL's path, decoded with UrlDecoder,
 * into a File, and both stream getters call connect first, so they work without an explicit
 * connect. Input and output are both enabled when the connection is built.
 */
package com.zalbenix.net.protocol.file;

import com.zalbenix.net.UrlDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileURLConnection extends URLConnection {
    
    private boolean debug = false;
    private File file = null;
    
    protected FileURLConnection(URL url) {
	super(url);
	this.url = url;
        setDoInput(true);
        setDoOutput(true);
	log("INSTANCIATED WITH " + url.toExternalForm());
    }
    
    
    public void connect() throws IOException {
	// The early return means the File is built only by the first connect call.
	if (connected) return;
	
	file = new File(UrlDecoder.decode(url.getFile()));
	connected = true;
	log("Connection succesful");
    }
    
    
    public InputStream getInputStream() throws IOException {
        log("CALLED getInputStream()");
	connect();
	return new FileInputStream(file);
    }    

    
    public OutputStream getOutputStream() throws IOException {
        log("CALLED getOutputStream()");
	connect();
        // FileOutputStream replaces an existing file's contents rather than appending to them.
        return new FileOutputStream(file);
    }    

    
    private void log(String str) {
	if (debug) System.out.println("#####FileURLConnection: " + str);
    }
    
}
