package com.zalbenix.xmleditor.model;

import com.zalbenix.text.CssLoader;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.chooser.HistoryManager;
import com.zalbenix.css.CSSParseException;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.plugin.LoadingListener;
import com.zalbenix.xmleditor.plugin.StreamBasedPlugInDocument;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;
import com.zalbenix.xmleditor.xml.XMLFactory;

import org.xml.sax.EntityResolver;

/**
 * A PlugInOpener for stream based plug in documents.
 */
public class StreamBasedPluginOpener extends PlugInModel
{
    /**
     * Constructs a StreamBasedPlugInOpener with the given XMLEditor
     * 
     * @param editor
     *            an XMLEditor
     */
    public StreamBasedPluginOpener(XMLEditor editor, Lifecycle lc)
    {
        super(editor, "StreamBasedPluginOpenerThread", lc, false);
    }

    /**
     * Sets the plug in document for this opener.
     * 
     * @param document
     *            the document to open.
     * @param er
     *            an entity resolver
     */
    public void openDocument(StreamBasedPlugInDocument document, EntityResolver er)
    {
        super.initDocument(document, er);
    }

    /**
     * Sets the plug in for this opener.
     * 
     * @param plugin
     *            an XMLEditorPlugIn
     * @param loader
     *            the LoadingListener
     * @param sourceInfo
     *            the source
     * @param cssInfo
     *            the css
     * @param eb
     *            the entity resolver
     */
    public void openDocument(XMLEditorPlugIn plugin, LoadingListener loader, HistoryInfo sourceInfo, HistoryInfo cssInfo,
            EntityBroker eb)
    {
        super.initPlugIn(plugin, loader, sourceInfo, null, cssInfo, eb);
    }

    /**
     * Parses the source and creates the XML data model. Returns the model
     * built.
     * 
     * @return EditorDocument the created plug in document.
     */
    protected EditorDocument parseDocument(TaskMonitor taskmonitor) throws XmlEditException, CancelException
    {
        StyleResolver sr = null;
        try
        {
            // A CSS parse failure is only logged: sr stays null and the document is still built,
            // just without styles. Other exceptions from the loader propagate.
            sr = CssLoader.loadCssWithProgress(entityResolver2, stylesheet, taskmonitor);
        }
        catch (CSSParseException e)
        {
            System.err.println("Can not load the styles : " + e.toString());
        }
        EditorDocument dom = XMLFactory.createModel(entityResolver2, source, sr, taskmonitor, cancelToken);
        // History bookkeeping happens only when the source asks for it. The entry is added to the
        // manager before the css is attached, and setCss is given that same manager.
        if (source.wantsHistory())
        {
            HistoryManager hm = XMLEditor.getInstance().getHistoryManager();
            hm.addEntry(source);
            if (stylesheet != null)
            {
                System.err.println("setting css to plugin xml");
                source.setCss(stylesheet, hm);
            }
            // The recently-used list is updated only on this history path.
            editor.addToRecentlyUsed(source);
        }
        return dom;
    }

}
