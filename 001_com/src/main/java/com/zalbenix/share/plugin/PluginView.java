package com.zalbenix.share.plugin;

import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.url.DialogFactory;
import com.zalbenix.share.utils.Utilities;
import com.zalbenix.share.xml.XMLGrammar;

import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.Writer;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/** A PluginView  renders XML elements in a visual, graphical way. */

public abstract class PluginView extends View implements XMLView, Utilities.ByteWaiter {

    /**
     * Created lazily by getDOMElement and then reused for the life of the view.
     */
    private org.w3c.dom.Element domElement;
    /**
     * Null unless the element's document implements PluginHelper. getEntityResolver, getGrammar,
     * getDialogFactory and the url reading methods need it to be non-null.
     */
    private PluginHelper helper;
    private PseudoType pseudoType = PSEUDO_NORMAL;
    /**
     * Defaults to non-interactive. It is read again on every getEntityResolver call, so a change
     * applies to later calls only.
     */
    private boolean interactiveResolving = false;

    /** The constructor for this PluginView class. */
    
    public PluginView(Element elem) {
        super(elem);
        // Only a document implementing PluginHelper provides a helper. Without one, attribute
        // lookups fall back to the text element's own attributes.
        if (elem.getDocument() instanceof PluginHelper) 
            helper = (PluginHelper) elem.getDocument();
    }
    
    /** Sets what pseudotype this view has. Views can load and instantiate this
        view more than once, with different pseudo types. */

    public void setPseudoType (PseudoType pseudoType) {
        // The pseudo type drives offsets, hasText and which attribute set the helper returns, so
        // set it before any of those are queried.
        this.pseudoType = pseudoType;
    }
    
    /** see View#getStartOffset */
    
    public int getStartOffset() {
	    // BEFORE and AFTER views cover no text. Their start and end offsets are equal: the
	    // element's end offset for AFTER, its start offset otherwise.
	    return ((pseudoType == PSEUDO_NORMAL) ? super.getStartOffset() :
            ((pseudoType == PSEUDO_AFTER) ? getElement().getEndOffset() : 
                     getElement().getStartOffset()));
    }
    
    /** see View#getEndOffset */
    
    public int getEndOffset() {
	    return ((pseudoType == PSEUDO_NORMAL) ? super.getEndOffset() :
            ((pseudoType == PSEUDO_AFTER) ? getElement().getEndOffset() : 
                     getElement().getStartOffset()));
    }
    
    /** Returns the attribute of the DOM represented by the element of this
        plugin view and the given attribute name. */
    
    public Object getAttribute(Object attribute) {
        return getAttribute(getElement(), attribute);
    }

    /** Returns the attribute of the DOM represented by the given element
        and the given attribute name. */

    public Object getAttribute(Element element, Object attribute) {
        // Without a helper the pseudo type is ignored and the element's own attribute set is used;
        // a null set gives null.
        if (element == null) return null;
        else if (helper != null) {
            PseudoType pseudoType = getPseudoType();
            // Any pseudo type other than PSEUDO_NORMAL or PSEUDO_BEFORE maps to
            // PluginHelper.AFTER.
            return helper.getAttribute(element, attribute,
                ((pseudoType == XMLView.PSEUDO_NORMAL) ? PluginHelper.NORMAL :
                    ((pseudoType == XMLView.PSEUDO_BEFORE) ? PluginHelper.BEFORE : PluginHelper.AFTER)));
        } else if (element.getAttributes() != null)
            return element.getAttributes().getAttribute(attribute);
        else return null;
    }
    
    /** Returns the attributes of the DOM represented by the element of
        this plugin view */
    
    public AttributeSet getAttributes() {
        return getAttributes(getElement());
    }

    /** Returns the attributes of the DOM represented by the given element. */
    
    public AttributeSet getAttributes(Element elem) {
        // Uses the same mapping and the same fallback as getAttribute(Element, Object).
        if (elem == null) return null;
        else if (helper != null) {
            PseudoType pseudoType = getPseudoType();
            return helper.getAttributes(elem, 
                ((pseudoType == XMLView.PSEUDO_NORMAL) ? PluginHelper.NORMAL :
                 ((pseudoType == XMLView.PSEUDO_BEFORE) ? PluginHelper.BEFORE : PluginHelper.AFTER)));
        } else return elem.getAttributes();
    }

    public PseudoType getPseudoType() {
        return pseudoType;
    }
    
    /** returns the corresponding text element */
    
    public Element getElement(org.w3c.dom.Element elem) {
        if (helper != null) 
            return helper.unwrapDOMElement(elem);
        else return null;
    }

    /** returns a DOM element (an instance of an implementation of 
                                org.w3c.dom.Element) corresponding to this view's element */
    
    public org.w3c.dom.Element getDOMElement() {
        // Wrapping happens at most once. While the helper is null, domElement stays null and every
        // call returns null.
        if ((domElement == null) && (helper != null)) 
            domElement = helper.wrapDOMElement(getElement());
        return domElement;
    }
    
    /** Reads the file named by s as a SAX input source */
    
    protected org.xml.sax.InputSource urlToInputSource(String s) 
        throws org.xml.sax.SAXException, java.io.IOException {
        return Utilities.urlToInputSource(
            s, getEntityResolver());
    }

    /** Reads the file named by s as a stream */
    
    protected java.io.InputStream urlToInputStream(String s) 
        throws org.xml.sax.SAXException, java.io.IOException {
        return Utilities.urlToInputStream(s, getEntityResolver());
    }
    
    /** Reads the file named by s as a reader */
    
    protected java.io.Reader urlToReader(String s) 
        throws org.xml.sax.SAXException, java.io.IOException {
        return Utilities.urlToReader(s, getEntityResolver());
    }
    
    /** Reads an input stream and returns the result as a byte array */
    
    protected static byte[] inputStreamToByteArray(java.io.InputStream is) 
        throws org.xml.sax.SAXException, java.io.IOException {
        return Utilities.inputStreamToByteArray(is);
    }
    
    /** Reads a reader and returns the result as a character array */
    
    protected static char[] readerToCharArray(java.io.Reader r) 
        throws org.xml.sax.SAXException, java.io.IOException {
        return Utilities.readerToCharArray(r);
    }
    
    /** Reads s as a byte array */
    
    protected byte[] urlToByteArray(String s) 
        throws org.xml.sax.SAXException, java.io.IOException {
        return Utilities.urlToByteArray(s, getEntityResolver());
    }
    
    /** Reads s as a character array */
    
    protected char[] urlToCharArray(String s) 
        throws org.xml.sax.SAXException, java.io.IOException {
        return Utilities.urlToCharArray(s, getEntityResolver());
    }

    /** Queues an inputstream, then calls bytesAreReady when it has been read */

    protected void queueByteArray(java.io.InputStream is) {
        // This view acts as the ByteWaiter, so bytesAreReady and then bytesReady receive the
        // bytes.
        Utilities.queueByteArray(is, this);
    }

    /** This method gets called from bytesAreReady. To be implemented by objects that need to define precisely what to do with these bytes */

    protected void bytesReady(byte[] b) {
        // Does nothing by default; override it to use the bytes from queueByteArray.
        return;
    }

    /** This method gets called after queueByteArray was called and the entities have been resolved (implements ByteWaiter)
    */
    public void bytesAreReady(byte[] b) {
        bytesReady(b);
    }

    /** Returns the currently active entity resolver using the default 
        non-interactive settings */
    
    public org.xml.sax.EntityResolver getEntityResolver() {
        return helper.getEntityResolver(getInteractiveResolving());
    }
    
    /** Returns the grammar currently in use */

    public XMLGrammar getGrammar() {
        return helper.getGrammar();
    }

    /** Returns the object that renders dialogs used to load URLs */

    public DialogFactory getDialogFactory() {
        return helper.getDialogFactory();
    }
    
    /** This method is called before the view goes down to prepare the view for this. */
    
    public void prepareBeforeSwitchingMode() {
        return;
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

    /** The elements() enumeration enumerates through the array of children 
	views, which are of course unnamed. This method can be used to give 
	the view a name. Mainly for debugging purposes. */

    public String debugPrint() {
	    return getClass().toString();
    }

    public void debugPrint(Writer w, int counter, int rightMargin) throws IOException {
        // Depth 0 is printed without indentation. Deeper levels get rightMargin spaces, not a
        // multiple of the depth.
        if (counter >= 1) {
            for (int i = 0; i < rightMargin; i++) {
                w.write(' ');
            }
        }
        w.write(debugPrint() + "\n");
    }

    public void editUpdate(XtendedMultipleEvent e, Shape allocation, ViewFactory f) {
        return;
    }

    public boolean hasText() {
        // BEFORE and AFTER views carry no text of their own.
        return (pseudoType == XMLView.PSEUDO_NORMAL);
    }

    /** see View#getViewIndex */
    
    public int getViewIndex(float x, float y, Shape allocation) {
	// Searches from the last child down, so with overlapping allocations the highest index wins.
	// Returns -1 when no child contains the point.
	for (int i = getViewCount() - 1; i >= 0; i--) {


	    Shape childAllocation = getChildAllocation(i, allocation);
	    // Children without an allocation are skipped.
	    if (childAllocation != null) {
		Rectangle bounds;
		if (childAllocation instanceof Rectangle) {
		    bounds = (Rectangle) childAllocation;
		} else {
		    bounds = childAllocation.getBounds();
		}
		if (bounds.contains(x,y)) {
		    return i;
		}
	    }
	}
	return -1;
    }

    public String getToolTipText(float x, float y, Shape allocation) {
	int i = getViewIndex(x, y, allocation);
        // Delegates to the child that was hit only when it is an XMLView. Any other child yields
        // null, not this view's own text.
        if (i >= 0) {
            Shape childAllocation = getChildAllocation(i, allocation);
            Rectangle bounds;
            if (childAllocation instanceof Rectangle) {
                bounds = (Rectangle) childAllocation;
            } else {
                bounds = childAllocation.getBounds();
            }
            if (bounds.contains(x,y)) {
                View view = getView(i);
                if (view instanceof XMLView) {
                    return ((XMLView) view).getToolTipText(x, y, childAllocation);
                } else {
                    return null;
                }
            }
        }
        // When no child is hit, this view's own text is returned, which is empty by default.
        return getToolTipText();
    }

    /** Returns the tooltip text associated with this view, if any */
    
    public String getToolTipText() {
        return "";
    }

    public boolean allowLeft() {
        return true;
    }

    public boolean allowRight() {
        return true;
    }
}
