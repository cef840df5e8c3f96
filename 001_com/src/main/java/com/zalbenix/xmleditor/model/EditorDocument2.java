package com.zalbenix.xmleditor.model;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.plugin.PluginHelper;
import com.zalbenix.share.url.DialogFactory;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.share.xml.XMLGrammar;
import com.zalbenix.text.XmlDocument;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.RecursiveBuilder;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xml.xerces2.FallbackSAXParser;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.panels.FallbackGrammarsPanel;
import com.zalbenix.xmleditor.pluginsupport.PluginFileDialogs;
import com.zalbenix.xmleditor.xml.dom.DOMImplementationProvider;

import javax.swing.text.AttributeSet;

import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;

/** Document Model for Morphon documents.
  * Interprets the document based on a Grammar and a StyleResolver.
  */
public class EditorDocument2 extends XmlDocument
        implements PluginHelper {

    static {
        // Registers this editor's DOM implementation once, when the class loads; a failure is only
        // printed, so the class still loads without it.
        try {
            DOMImplementationRegistry
                .newInstance()
                .addSource(new DOMImplementationProvider());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Create an empty document.
      */
    protected EditorDocument2(PropertiesSource properties, ResourcesSource resources) {
        super(properties, resources);
    }

    /** Model construction: Creates and initializes an XMLDocument
      * from a given DOM node.
      * The resulting XMLDocument can be serialized into a
      * javax.swing document and then edited with the Swing
      * document model and editor views.
      */
    public EditorDocument2(
        Element domDoc, 
        ElementGrammar g,
        StyleResolver css,
    	SourceLocation info,
        EntityBroker resolver,
        PropertiesSource properties, ResourcesSource resources)
    {
        super(domDoc, g, css, info, resolver, properties, resources);
    }

    /** Model construction: Creates and initializes an XMLDocument
      * from an XML source stream.
      * The resulting XMLDocument can be serialized into a
      * javax.swing document and then edited with the Swing
      * document model and editor views.
      * If a CancelException is thrown, the parsing process has been cancelled
      */
    public EditorDocument2(
        ElementGrammar grammar,
        StyleResolver css,
        SourceLocation info, 
        EntityBroker resolver,
        TaskMonitor monitor,
        PropertiesSource properties, ResourcesSource resources)
        throws XmlEditException,
                CancelException
    {
        // Parses the stream during construction; a CancelException means the user cancelled, and
        // no document is returned.
        super(grammar, css, info, resolver, monitor, properties, resources);
    }

    public EditorDocument2(
    		EntityResolver resolver,
    		HistoryInfo info,
    		com.zalbenix.text.css.StyleResolver resolver2,
    		TaskMonitor monitor, Lifecycle cancelToken,
    		PropertiesSource properties, ResourcesSource resources) {
		super(resolver, info, resolver2, monitor, cancelToken, properties, resources);
	}

    protected RecursiveBuilder createSupport() {
        return new EditorDialogs(this);
    }
    
    public void changeCSS(StyleResolver style) {
    	// Records the new CSS in the current node's chooser history before it is applied; this is
    	// skipped when there is no chooser.
    	HistoryInfo chooser = currentNode.getChooser();
    	if (chooser!=null)
    		chooser.setCss(style.getCSSInfo(), XMLEditor.getInstance().getHistoryManager());
        super.changeCSS(style);
    }
    
    public Element wrapDOMElement(javax.swing.text.Element elem) {
    	// The argument must be an XmlElement, or the cast throws ClassCastException.
    	return (Element) ((XmlElement)elem).getDomNode();
    }
    
    public javax.swing.text.Element unwrapDOMElement(Element elem) {
    	return getWrapperFactory().toNativeNode(elem);
    }
    
    public XMLGrammar getGrammar() {
    	return getXmlParser();
    }

	public DialogFactory getDialogFactory() {
		return PluginFileDialogs.getInstance();
	}

	/**
	 * These attribute accessors return null for elements that are not XmlElements instead of
	 * failing.
	 */
	public AttributeSet getAttributes(javax.swing.text.Element elem) {
		if (elem instanceof XmlElement) {
			return ((XmlElement)elem).getAttributes();
		}
		return null;
	}

	public AttributeSet getAttributes(javax.swing.text.Element elem, int pos) {
		if (elem instanceof XmlElement) {
			return ((XmlElement)elem).getAttributes2(pos);
		}
		return null;
	}
	
	public Object getAttribute(javax.swing.text.Element elem, Object name) {
		if (elem instanceof XmlElement) {
			return ((XmlElement)elem).getAttribute(name);
		}
		return null;
	}

	public Object getAttribute(javax.swing.text.Element elem, Object name, int pos) {
		if (elem instanceof XmlElement) {
			return ((XmlElement)elem).getAttributeAt(name, pos);
		}
		return null;
	}

	/**
	 * Adds the fallback grammars
	 */
	protected void setParserFeatures(FallbackSAXParser parser) {
		// Base parser features are set first; the fallback grammars loaded from the document
		// properties are added after them.
		super.setParserFeatures(parser);
		parser.setFallbackResources(FallbackGrammarsPanel.loadFallbackGrammars(getProperties()));
	}
}
