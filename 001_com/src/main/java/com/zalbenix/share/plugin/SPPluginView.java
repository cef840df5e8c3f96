package com.zalbenix.share.plugin;

import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.url.DialogFactory;
import com.zalbenix.share.xml.XMLGrammar;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Element;

/** A SPPluginView  renders XML elements in a visual, graphical way. */

public abstract class SPPluginView extends javax.swing.JComponent {

    /**
     * Created lazily by getDOMElement, then reused.
     */
    private Element domElement;
    private PluginHelper helper;
    private javax.swing.text.Element element;
    private boolean interactiveResolving = false;

    public void setElement(javax.swing.text.Element el) {
        element = el;
        domElement = null;
        // The helper is replaced only by a document implementing PluginHelper; otherwise the
        // previous helper stays.
        if (el.getDocument() instanceof PluginHelper) {
            helper = (PluginHelper) el.getDocument();
        }
    }

    public javax.swing.text.Element getElement() {
        return element;
    }
    
    /** returns a DOM element (an instance of an implementation of 
     org.w3c.dom.Element) corresponding to this view's element */

    public org.w3c.dom.Element getDOMElement() {
        // Stays null while there is no helper; once wrapped, the result is reused.
        if ((domElement == null) && (helper != null)) {
            domElement = helper.wrapDOMElement(getElement());
        }
        return domElement;
    }
    
    /** Returns the currently active entity resolver using the default 
        non-interactive settings */
    
    public org.xml.sax.EntityResolver getEntityResolver() {
        return helper.getEntityResolver(getInteractiveResolving());
    }
    
    /** Is resolving interactive for this view? */

    public boolean getInteractiveResolving() {
        return interactiveResolving;
    }

    /** Sets interactive resolving for this view. Any view that wants to use
        non-interactive resolving needs to call this method before 
        getEntityResolver or getDialogFactory is called */

    public void setInteractiveResolving(boolean interactive) {
       interactiveResolving = interactive;    
    }

    /** Returns the grammar currently in use */

    public XMLGrammar getGrammar() {
        return helper.getGrammar();
    }

    /** Returns the object that renders dialogs used to load URLs */

    public DialogFactory getDialogFactory() {
        return helper.getDialogFactory();
    }

    /** Reads the file named by s as a SAX input source */
    
    protected org.xml.sax.InputSource urlToInputSource(String s) 
        throws org.xml.sax.SAXException, java.io.IOException {
        try {
            // Any failure, including a missing helper, is printed and turned into a null result
            // rather than thrown.
            org.xml.sax.EntityResolver er = getEntityResolver();
            // s is passed as the system id. A null from the resolver also reaches callers as null.
            return er.resolveEntity("",s);
        } catch (Exception e) {
            System.err.println("Exception while resolving "+s+": "+e);
        }
        return null;
    }

    /** Reads the file named by s as a stream */
    
    protected java.io.InputStream urlToInputStream(String s) 
        throws org.xml.sax.SAXException, java.io.IOException {
        org.xml.sax.InputSource is = urlToInputSource(s);
        if (is==null) return null;
        // May be null when the resolved source carries only a character stream or a system id.
        return is.getByteStream();
    }
    
    /** Reads the file named by s as a reader */
    
    protected java.io.Reader urlToReader(String s) 
        throws org.xml.sax.SAXException, java.io.IOException {
        org.xml.sax.InputSource is = urlToInputSource(s);
        if (is==null) return null;
        // May be null when the source carries only a byte stream or a system id.
        return is.getCharacterStream();
    }
    
    /** Reads an input stream and returns the result as a byte array */

    protected byte[] inputStreamToByteArray(java.io.InputStream is) 
        throws org.xml.sax.SAXException, java.io.IOException {
            // Null in, null out. An empty stream gives a zero-length array.
            if (is == null) return null;
            byte[] b = new byte[1024];
            int size = 0;
            int pos = 0;
            long length = 0;
            // Each read asks for up to 1024 bytes at pos, and the loop stops when read returns 0
            // or -1.
            try {
                // Read the data
                while ((size = is.read(b, pos, 1024)) > 0) 
                    {
                        pos += size;
                        
                        // Grow the buffer if our guess was too small
                        if (pos + 1024 > b.length) 
                            {
                                // The buffer grows by 1024 whenever fewer than 1024 bytes are
                                // free, so the next read always fits. Example: reading 1024 bytes
                                // grows it to 2048; 500 more bytes make pos 1524, which grows it
                                // to 3072.
                                byte[] temp = new byte[b.length + 1024];
                                System.arraycopy(b, 0, temp, 0, b.length);
                                b = temp;
                            }
                    }
                is.close();
                // Trims the result to the bytes actually read.
                byte[] bb = new byte[pos];
                System.arraycopy(b, 0, bb, 0, pos);
                return bb;
            } catch (java.io.IOException e) {
                // Close the input stream
                try {
                    // The stream is closed on both paths. A failing close here is ignored so that
                    // the original read error propagates.
                    is.close();            
                } catch (java.io.IOException e2) {
                    // Ignore these exceptions
                }
                throw e;
            } finally {
                
            }
         }
    
    /** Reads a reader and returns the result as a character array */

    protected char[] readerToCharArray(java.io.Reader r) 
        throws org.xml.sax.SAXException, java.io.IOException {

            if (r == null) return null;
            
            // Follows the same buffering and closing rules as inputStreamToByteArray, counted in
            // chars.
            char[] c = new char[1024];
            int size = 0;
            int pos = 0;
            long length = 0;
            
            try {
                
                // Read the data
                
                while ((size = r.read(c, pos, 1024)) > 0) {
                    pos += size;
                    
                    // Grow the buffer if our guess was too small 
                    
                    if (pos + 1024 > c.length) {
                        char[] temp = new char[c.length + 1024];
                        System.arraycopy(c, 0, temp, 0, c.length);
                        c = temp;
                    }
                }
                r.close();
                char[] cc = new char[pos];
                System.arraycopy(c, 0, cc, 0, pos);
                return cc;
            
            } catch (java.io.IOException e) {
                
                // Close the input stream
                
                try {
                    r.close();            
                } catch (java.io.IOException e2) {
                    
                    // Ignore these exceptions
                    
                }
                throw e;
            } finally {
            }
         }

    /** Reads the file named by s as a byte array */

    protected byte[] urlToByteArray(String s) 
        throws org.xml.sax.SAXException, java.io.IOException {
        // Null when the URL could not be resolved to a byte stream.
        return inputStreamToByteArray(urlToInputStream(s));
    }

    /** Reads the file named by s as a character array */
    
    protected char[] urlToCharArray(String s) 
        throws org.xml.sax.SAXException, java.io.IOException {
        return readerToCharArray(urlToReader(s));

    }
    
    /** The elements() enumeration enumerates through the array of children 
	views, which are of course unnamed. This method can be used to give 
	the view a name. Mainly for debugging purposes. */

    public String debugPrint() {
	    return getClass().toString();
    }

    public void debugPrint(Writer w, int counter, int rightMargin) throws IOException {
        if (counter >= 1) {
            for (int i = 0; i < rightMargin; i++) {
                w.write(' ');
            }
        }
        // Indents by rightMargin spaces only when counter is at least 1.
        w.write(debugPrint() + "\n");
    }

    public void editUpdate(XtendedMultipleEvent e) {
        return;
    }

}
