/*
 * Prepares a document whose content is an existing W3C DOM tree, so it can be opened without
 * parsing the XML text. One of the two openDocument methods must run first. They store the root
 * element and its name, and hand the source, doctype and CSS information to the superclass.
 * parseDocument then reads those fields to load the stylesheet, build a grammar for the root
 * element name and wrap the existing root element in a new editor document. When a plug-in passes
 * no doctype or CSS information, it is taken from the DOM's DOCTYPE and its top-level stylesheet
 * instructions.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.text.CssLoader;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.css.CSSParseException;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.plugin.DOMPlugInDocument;
import com.zalbenix.xmleditor.plugin.LoadingListener;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;
import com.zalbenix.xmleditor.xml.XMLFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.EntityResolver;

public class DOMPluginOpener extends PlugInModel {
    private String rootElementName;
    private Element rootElement;

    public DOMPluginOpener(XMLEditor editor, Lifecycle lc) {
        super(editor,"DOMPluginOpenerThread", lc, false);
    }

    /**
     * The opener returns a EditorDocument that uses a Document as its
     * data model
     */
    public void openDocument(DOMPlugInDocument document,EntityResolver entityResolver){
        // The superclass is initialised first so that its state is in place before the root
        // element is read from the document.
        super.initDocument(document, entityResolver);
        this.rootElementName=document.getRootElementName();
        this.rootElement=document.getDocumentElement();
        // Some documents return no element directly; in that case the root is taken from the
        // underlying DOM node, if there is one.
        if(this.rootElement==null&&document.getDocumentNode()!=null){
            this.rootElement=document.getDocumentNode().getDocumentElement();
        }
    }

    public void openDocument(XMLEditorPlugIn plugin, LoadingListener loader, Document dom,HistoryInfo sourceInfo, HistoryInfo doctypeInfo, HistoryInfo cssInfo, EntityBroker eb){
        // Doctype information is read from the DOM only when the caller passed none; with no
        // DOCTYPE either, it stays null.
        if(doctypeInfo==null){
            DocumentType docType=dom.getDoctype();
            if(docType!=null){
                String systemId=docType.getSystemId();
                String publicId=docType.getPublicId();
                doctypeInfo=new HistoryInfo(publicId,systemId, "1");
            }
        }
        if(cssInfo==null){
            // Only direct children of the Document node are scanned, so a stylesheet instruction
            // nested inside the root element is never found.
            Node n=dom.getFirstChild();
            while(n!=null){
                if(n.getNodeType()==Node.PROCESSING_INSTRUCTION_NODE){
                    ProcessingInstruction pi=(ProcessingInstruction)n;
                    String target=pi.getTarget();
                    String value=pi.getData();
                    if(XMLUtils.isStylesheetPI(target)){
                        String href=XMLUtils.getStylesheetHref(value);
                        String type=XMLUtils.getStylesheetType(value);
                        // Instructions with no href or with a type other than text/css are
                        // skipped, and the break makes the first matching one win.
                        if(href!=null&&"text/css".equals(type)){
                            cssInfo=new HistoryInfo(href,"3");
                            break;
                        }
                    }
                }
                n=n.getNextSibling();
            }
        }
        // The DOM must have a document element, because its name is read on the next line.
        this.rootElement=dom.getDocumentElement();
        this.rootElementName=rootElement.getNodeName();
        super.initPlugIn(plugin, loader, sourceInfo, doctypeInfo, cssInfo, eb);
    }

    protected EditorDocument parseDocument(TaskMonitor taskmonitor) throws XmlEditException,CancelException{
        StyleResolver sr=null;
        try {
            // A CSS parse error is only printed and sr stays null, so the document opens without
            // styles; other exceptions propagate.
            sr=CssLoader.loadCssWithProgress(entityResolver2,stylesheet,taskmonitor);
        }
        catch (CSSParseException e){
            System.err.println("Can not load style : "+e.toString());
        }

        SourceLocation xdoc=XMLFactory.createLocator();
        // The resolver is switched to non-interactive only while the grammar is built; the finally
        // block restores the previous setting even when creation throws.
        boolean interactive=entityResolver.isInteractive();
        entityResolver.setInteractive(false);
        ElementGrammar egram=null;
        try {
            egram=XMLFactory.createRootElement(editor,entityResolver,rootElementName, source, xdoc, cancelToken , isGrammarCachingEnabled());
        }
        catch (XmlEditException ex) {
            // When the error is swallowed, egram remains null and the document is built without a
            // grammar.
            if(source.getSystemID()!=null||source.getPublicID()!=null){
                //the error is only passed on when a system or public id was given
                throw ex;
            }
        }
        finally {
            entityResolver.setInteractive(interactive);
        }
    
        // The root element stored by openDocument is reused as the model rather than being rebuilt
        // from the source.
        EditorDocument document=new EditorDocument2(rootElement,egram,sr,xdoc,entityResolver,XmlEditorSettings.getInstance(),ResourceManager.getInstance());
        document.getViewState().setChooser(source);
        return document;
    }
}
