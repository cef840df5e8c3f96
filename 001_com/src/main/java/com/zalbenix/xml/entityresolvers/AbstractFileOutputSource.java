/*
 * Gives an entity's save target as a stream or writer over a local cache file taken from
 * EntityBroker, and uploads that file when the stream is closed. Closing first closes the file,
 * then calls the subclass's flushit to send it, and finally hands the file back through
 * EntityBroker.setCacheFile, even when the upload throws.
 */
package com.zalbenix.xml.entityresolvers;

import com.zalbenix.share.url.OutputSource;
import com.zalbenix.share.url.URLEntityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilterOutputStream;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * super class for FtpOutputSource and HttpOutputSource
 */
abstract class AbstractFileOutputSource implements OutputSource {

    URLEntityInfo ei = null;
    File file = null;

    public AbstractFileOutputSource(URLEntityInfo ei) {
	this.ei = ei;
	this.file = EntityBroker.getCacheFile();
    }

    public OutputStream getOutputStream() throws IOException {

	return new FilterOutputStream(new FileOutputStream(file)) {
	    public void close() throws IOException {
		// The file must be fully closed before flushit reads it back.
		super.close();
		finish();
	    }
	};
    }

    public Writer getWriter() throws IOException {
	return new FilterWriter(new FileWriter(file)) {
	    public void close() throws IOException {
		super.close();
		finish();
	    }
	};
    }

    // Called from close to finish up with the data transfer
    private void finish() throws IOException {
	try {
	    flushit();
	} finally {
	    EntityBroker.setCacheFile(file);
	}
    }
    protected abstract void flushit() throws IOException;
}
