/*
 * Builds an editor document for a plug-in as a loader task. One of the two setup methods,
 * initDocument or loadPlugInDocument, has to run before parseDocument, because it sets the root
 * element name that parseDocument hands to the grammar factory. parseDocument also uses the
 * inherited source, stylesheet, resolvers and cancel token. It loads the stylesheet, creates a
 * locator and a root element grammar, and wraps them in an EditorDocument2.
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
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.plugin.LoadingListener;
import com.zalbenix.xmleditor.plugin.PlugInDocument;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;
import com.zalbenix.xmleditor.xml.XMLFactory;

import org.xml.sax.EntityResolver;

public class PluginDocumentLoader extends PlugInModel
{

    private String rootElementName;

    public PluginDocumentLoader(XMLEditor xmleditor, Lifecycle lifecycle)
    {
        super(xmleditor, "plugincreatorThread", lifecycle, true);
    }

    public void initDocument(PlugInDocument plugindocument, EntityResolver entityresolver)
    {
        super.initDocument(plugindocument, entityresolver);
        // Reads the root name through the inherited plugInDocument field, so this line must stay
        // after the superclass call.
        rootElementName = plugInDocument.getRootElementName();
    }

    public void loadPlugInDocument(XMLEditorPlugIn xmleditorplugin, LoadingListener listener, HistoryInfo historyinfo, HistoryInfo historyinfo1, HistoryInfo historyinfo2, EntityBroker entitybroker, String rootName)
    {
        super.initPlugIn(xmleditorplugin, listener, historyinfo, historyinfo1, historyinfo2, entitybroker);
        // Here the root name comes from the caller instead of from a plug-in document.
        rootElementName = rootName;
    }

    protected EditorDocument parseDocument(TaskMonitor taskmonitor)
        throws XmlEditException, CancelException
    {
        StyleResolver styleresolver = null;
        try
        {
            // A stylesheet that fails to parse is only logged. styleresolver then stays null, and
            // that null is passed on to the document constructor.
            styleresolver = CssLoader.loadCssWithProgress(entityResolver2, stylesheet, taskmonitor);
        }
        catch(CSSParseException cssparseexception)
        {
            System.err.println((new StringBuffer()).append("Can not load style : ").append(cssparseexception.toString()).toString());
        }
        // The same locator object goes to both the grammar factory and the document constructor.
        SourceLocation sourcelocation = XMLFactory.createLocator();
        // The cancel token lets this step end with CancelException, and grammar caching follows
        // isGrammarCachingEnabled.
        ElementGrammar elementgrammar = XMLFactory.createRootElement(editor, entityResolver2, rootElementName, source, sourcelocation, cancelToken, isGrammarCachingEnabled());
        // The document receives entityResolver, while the stylesheet and grammar loads above used
        // entityResolver2.
        EditorDocument editordocument = new EditorDocument2(elementgrammar, styleresolver, sourcelocation, entityResolver, taskmonitor, XmlEditorSettings.getInstance(), ResourceManager.getInstance());
        // The history is attached after construction, so the document constructor never sees it.
        editordocument.getViewState().setChooser(source);
        return editordocument;
    }
}
