/*
 * Wraps another SAX InputSource and forwards identifiers, encoding and streams to it, so a change
 * made through either object is seen through both. On top of that it carries its own base system
 * id, a resolved flag and a UniqueId tracker created with the wrapper. The byte stream is handed
 * out wrapped in a buffer.
 */
package com.zalbenix.xml.entityresolvers;

import com.zalbenix.utils.UniqueId;
import com.zalbenix.utils.debug.DebugLog;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.InputSource;

public class DelegatingInputSource extends InputSource {
    /**
     * Created once per wrapper in the constructor and never replaced.
     */
    private UniqueId tracker;        

    public DelegatingInputSource(InputSource source) {
        this.source = source;
	this.tracker = new UniqueId();
    }

    /**
     * Kept on the wrapper only, not forwarded to the wrapped source.
     */
    void setBaseSystemId(String baseSystemId) {
        this.baseSystemId = baseSystemId;
    }

    String getBaseSystemId() {
        return baseSystemId;
    }


    /**
     * Each call wraps the wrapped source's current byte stream in a new BufferedInputStream;
     * returns null when the wrapped source has none.
     */
    public InputStream getByteStream() {
	InputStream idStream = source.getByteStream();
        if (idStream != null) {
            idStream = new BufferedInputStream(idStream);
	}
        return idStream;
    }

    public Reader getCharacterStream() {
        return source.getCharacterStream();
    }

    /**
     * @return encoding if known
     */
    public String getEncoding() {
        return source.getEncoding();
    }

    /**
     * @return the public identifier
     */
    public String getPublicId() {
        return source.getPublicId();
    }

    /**
     * @return the system Id
     */
    public String getSystemId() {
        return source.getSystemId();
    }

    /**
     * Sets the byte stream of the wrapped source.
     */
    public void setByteStream(InputStream byteStream) {
        source.setByteStream(byteStream);
    }

    /**
     * Sets the character stream of the wrapped source.
     */
    public void setCharacterStream(Reader characterStream) {
        source.setCharacterStream(characterStream);
    }

    /**
     * set the encoding (optional)
     * @param encoding
     */
    public void setEncoding(String encoding) {
        source.setEncoding(encoding);

    }

    /**
     * Set the public identifier
     */
    public void setPublicId(String publicId) {
        source.setPublicId(publicId);

    }

    /**
     * Set the system identifier
     * @param systemId
     */
    public void setSystemId(String systemId) {
        source.setSystemId(systemId);
    }

    public UniqueId getTracker() {
        return tracker;
    }

    public void setResolved(boolean resolved) {
        // Starts false and changes only through this method.
        this.resolved = resolved;
    }

    public boolean isResolved() {
        return resolved;
    }
    
    // Attributes
    InputSource source;
    String baseSystemId;
    private boolean resolved = false;
    /**
     * Registered once when the class loads, under the name Source.
     */
    private static int debugLevel = DebugLog.registerSource("Source", 3);
}
