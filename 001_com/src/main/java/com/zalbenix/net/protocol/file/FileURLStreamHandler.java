package com.zalbenix.net.protocol.file;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class FileURLStreamHandler extends URLStreamHandler {
    
    protected URLConnection openConnection(URL u) throws IOException {
        URLConnection uc =  new FileURLConnection(u);
        return uc;
    }

    /** Opens the output of a location; the JDK keeps its own file: handler, which has none. */
    public static OutputStream openOutputStream(URL u) throws IOException {
        URLConnection uc = "file".equals(u.getProtocol()) ? new FileURLConnection(u) : u.openConnection();
        uc.setDoOutput(true);
        return uc.getOutputStream();
    }
    
}
