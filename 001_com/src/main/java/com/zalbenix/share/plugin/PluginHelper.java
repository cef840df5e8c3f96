package com.zalbenix.share.plugin;

import com.zalbenix.share.url.DialogFactory;
import com.zalbenix.share.xml.XMLGrammar;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/** This interface can be used by plugin view writers to retrieve helper 
    objects and methods from the text document of which this plugin view 
    is a part */

public interface PluginHelper {

    /** Constants for use in the getAttributes and getAttribute method. 
        NORMAL stands for the view's normal pseudo type, 
        BEFORE and AFTER for the before and after pseudo types */

    public static final int NORMAL = 1;
    /**
     * NORMAL, BEFORE and AFTER are distinct powers of two. PluginView passes exactly one of them
     * per call, chosen from its pseudo type.
     */
    public static final int BEFORE = 2;
    /**
     * PluginView also passes AFTER for any pseudo type that is neither normal nor before.
     */
    public static final int AFTER = 4;
    
    /** Initializes a DOM element from the given element; you can use this 
        method to represent different start and end tags of the same element 
        as the same DOM element */
    
    public org.w3c.dom.Element wrapDOMElement(Element element);
    
    /** Returns the text element that the given DOM element wraps */
    
    public Element unwrapDOMElement(org.w3c.dom.Element elem);
    
    /** Returns the entity resolver currently used by your implementation. 
        With this entity resolver, you can resolve local as well as remote 
        entities; if desired, you can use interactive (using GUIs) or 
        non-interactive methods. The non-interactive method can be useful 
        for plugin views that need to refresh (otherwise the user would be 
        asked to resolve entities every time the view is refreshed) */
    
    public org.xml.sax.EntityResolver getEntityResolver(
        boolean interactive);
    
    /** Returns the grammar associated with the current document */

    public XMLGrammar getGrammar();

    /** Returns an object that knows how to load different types of URLs
        (by showing a dialog or just returning resources found at the 
        given local or remote URL) */

    public DialogFactory getDialogFactory();

    /** Returns the attributes of the given text element. */

    public AttributeSet getAttributes(Element element);

    /** Returns the attributes of the given text element,
        using the given view type */

    public AttributeSet getAttributes(Element element, int typeView);

    /** Returns the attribute of the given text element
        with the given attribute name. */

    public Object getAttribute(Element element, Object attribute);

    /** Returns the attribute of the given text element,
        using the given view type */
   
    public Object getAttribute(Element element, Object attribute, int typeView);
}
