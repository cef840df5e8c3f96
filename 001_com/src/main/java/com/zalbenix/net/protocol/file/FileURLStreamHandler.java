package com.zalbenix.net.protocol.file;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class FileURLStreamHandler extends URLStreamHandler {
    
    protected URLConnection openConnection(URL u) throws IOException {
        URLConnection uc =  new FileURLConnection(u);
        return uc;
    }
    
}
