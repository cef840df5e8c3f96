package com.zalbenix.net.protocol.pluginresource;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import sun.applet.AppletAudioClip;
import sun.awt.image.ByteArrayImageSource;
import sun.awt.image.FileImageSource;

public class PluginResourceManager {

    private static boolean debug = false;

    private URL url;
    private String filePath;
    private String base;
    private String member;
    private boolean isZip;

    
    static { 
	System.loadLibrary("sysresource"); 
    }

    
    // Parses and validates a plugin resource URL
    PluginResourceManager(URL url) 
	throws MalformedURLException
    {
	this.url = url;
	
	PluginResourceUrl resourceUrl = new PluginResourceUrl(url);
	this.base = resourceUrl.getBase();
	this.member = resourceUrl.getMember();
	this.isZip = resourceUrl.isZip();

	if (this.base == null) {
	    throw new MalformedURLException(url+" is not a valid plugin resource URL");
	}
	this.filePath= this.base + File.separator + this.member;

	if (!resourceUrl.isValid()) {
	    throw new MalformedURLException(url+" is not a valid plugin resource URL");
	}

	if (!isZip || member.equals("") || isValidZipEntry(isZip, base, member)) {
	} else {
	    throw new SecurityException(url+" refers to a non plugin resource");
	}
    }


    // Wrapper for ZIP entry/local file
    // Must be synchronized to prevent more than
    // one caller from calling getResourceStream
    // simultaneously (and probably thrashing the disk)
    synchronized Object getContent() {
	if (isZip)
	    return getFromZip();
	else
	    return getFromFile();
    }


    // Stream semantics. Ignore zip/local for now. 
    // Could be modified to create piped streams for zip entries.
    InputStream openStream() {
	InputStream resource = null;
	log("PluginResourceManager.getLocalResourceStream::");
	if (isZip) {
	    log("  isZip; base: "+base+" member: "+member);
	    byte[] bytes = readZipEntry(base, member);
	    if (bytes == null) {
		return null;  // not found...
	    }
	    resource = new ByteArrayInputStream(bytes); 
	} else {
	    // must be local...
	    try {
		resource = new BufferedInputStream(new FileInputStream(filePath));		
	    } catch (Exception e) {
		log("Could not locate a resource base: "+base+" member: "+member);
		return null;
	    }
	}
	return resource;	    
    }

	
    private Object getFromZip() {
	// At this point, the base must be a zip file and
	// member is an entry other than the manifest
	// Create a stream to access the member...
	byte[] bytes = readZipEntry(base, member);
	if (bytes == null)
	    return null;
	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	// before returning the stream, check for Image or Audio content...
	String contentType = null;
	try {
	    // guess the type from the leading bytes of the stream
	    contentType = URLConnection.guessContentTypeFromStream(bais);
	} catch (IOException e) {
	    // content type stays unknown
	}
	if (contentType != null) {
	    if (contentType.startsWith("image")) {
		return  new ByteArrayImageSource(bytes);
	    } else if (contentType.startsWith("audio")) {
		return new AppletAudioClip(bytes);
	    } else
		return bais; // regular stream
	} else
	    return bais; // regular stream
    }


    private Object getFromFile() {
	if (filePath.regionMatches(true,filePath.length() - 6,".class",0,6)) {
	    throw new SecurityException("Can't read classfile as plugin resource");
	}
	// At this point, file is not a zip file and
	// is not a .class that's trying to be funny,
	// so try to open a BufferedInputStream...
	BufferedInputStream bis;
	try {
	    bis = new BufferedInputStream(new FileInputStream(filePath));
	} catch (Exception e) {
	    log("Could not locate a resource base: "+base+" member: "+member);
	    return null;
	}
	// before returning the stream, check for Image or Audio content...
	String contentType = null;
	try {
	    // test for special content types only...
	    contentType = URLConnection.guessContentTypeFromStream(bis);
	} catch (IOException e) {
	    log("Exception while guessing Content Type; e: "+e);
	}
	if (contentType != null) {
	    if (contentType.startsWith("image")) {
		log("getFromFile:: base: "+base+" member: "+member);
		try {
		    bis.close();
		} catch (IOException e) { }
		return new FileImageSource(filePath);
	    } else if (contentType.startsWith("audio")) {
		byte[] buf = readFully(bis);
		try {
		    bis.close();
		} catch (IOException e) { }
		return new AppletAudioClip(buf);
	    } else
		return bis; // regular stream
	}
	else
	    return bis; // regular stream
    }    

    
    /* Reads as many bytes as available() reports; available() is not
       guaranteed to return the total size of the stream. */
    private static byte[] readFully(InputStream is) {
	try {
	    int bytesAvailable = is.available();
	    int bytesRead = 0;
	    int bufferLength = bytesAvailable;
	    byte[] data = new byte[bufferLength];
	    while (bytesRead < bufferLength) {
		int count = is.read(data, bytesRead, bufferLength-bytesRead);
		if (count < 0) {
		    return null;
		}
		bytesRead += count;
	    }
	    return data;
	} 
	catch (Exception e) {
	    log("Unexpected internal exception... "+e);
	    throw new Error("Unexpected internal exception");
	}
    }


    static void log(String str) {
	if (debug) System.out.println("PluginResourceManager:: "+str);
    }


    private static byte[] readZipEntry(String zipFile, String zipEntry) {
	ZipFile zf = null;
	try {
	    zf = new ZipFile(zipFile);
	    ZipEntry ze = zf.getEntry(zipEntry);
	    InputStream is = zf.getInputStream(ze);
	    byte[] data = new byte[is.available()];
	    int bytesRead = 0;
	    while (bytesRead < data.length) {
		int count = is.read(data, bytesRead, data.length - bytesRead);
		if (count < 0) {
		    is.close();
		    return null;
		}
		bytesRead += count;
	    }
	    is.close();
	    return data;
	} 
	catch (Exception e) {
	    return null;
	}
	finally {
	    if (zf != null) {
		try {
		    zf.close();
		} catch (IOException e) { }
	    }
	}
    }

    
    private static boolean isValidZipEntry(boolean iszip, String zipFile, String zipEntry) {
	if (iszip) {
	    boolean ret = false;
	    ret = (readZipEntry(zipFile, zipEntry) != null);
	    return ret;
	}
	return false;
    }
    
}
