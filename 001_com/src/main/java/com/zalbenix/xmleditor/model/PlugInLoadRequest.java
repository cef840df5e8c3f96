/*
 * Holds what a plug-in load needs: the plug-in and a loading listener in its own fields, and the
 * history and entity resolver in the fields it inherits from DocumentInfo.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.text.DocumentInfo;
import com.zalbenix.xmleditor.plugin.LoadingListener;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;

import org.xml.sax.EntityResolver;

public class PlugInLoadRequest extends DocumentInfo
{

    private XMLEditorPlugIn plugIn;
    private LoadingListener listener;

    public PlugInLoadRequest(XMLEditorPlugIn xmleditorplugin, LoadingListener loadinglistener, HistoryInfo historyinfo, EntityResolver entityresolver)
    {
        plugIn = xmleditorplugin;
        history = historyinfo;
        listener = loadinglistener;
        entityResolver = entityresolver;
    }

    public XMLEditorPlugIn getPlugIn()
    {
        return plugIn;
    }

    public LoadingListener getListener()
    {
        return listener;
    }

    /**
     * After clearing, getListener returns null and isListenerCleared reports true.
     */
    public void clearListener()
    {
        listener = null;
    }

    public boolean isListenerCleared()
    {
        return listener == null;
    }
}
