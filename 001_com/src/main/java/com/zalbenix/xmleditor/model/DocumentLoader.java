/*
 * Starts every kind of document load in the editor. Each public method creates a fresh opener,
 * gives it its own Lifecycle linked to the status bar's progress component, configures it and
 * launches it. The plug-in, DOM and stream paths call run() directly, so the load happens inside
 * the calling method. The schema and URL paths call start() on a separate thread object; the URL
 * path can also wait for that thread to finish. Entity resolution uses either a newly built
 * EntityBroker or the plug-in document's own resolver, as chosen by resolverFor.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.text.CssLoader;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.catalog.CatalogManager;
import com.zalbenix.xml.entityresolvers.AbstractUrlEntityResolver;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.plugin.DOMPlugInDocument;
import com.zalbenix.xmleditor.plugin.FeatureManager;
import com.zalbenix.xmleditor.plugin.LoadingListener;
import com.zalbenix.xmleditor.plugin.PlugInDocument;
import com.zalbenix.xmleditor.plugin.StreamBasedPlugInDocument;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;

public class DocumentLoader extends CssLoader {
    private static int instanceCount=0;
    protected XMLEditor editor;
    public DocumentLoader(XMLEditor editor){
	this.editor=editor;
    }


    /**
     * A new broker is built on every call, so a resolver added to one broker (as in
     * openUrlWithResolver) does not affect other loads.
     */
    public EntityBroker createEntityResolver() {
	return EntityBroker.createBroker(ResourceManager.getInstance(), editor.getFrame(), editor
                                ,CatalogManager.getInstance(), XmlEditorSettings.getInstance());
    }

    /**
     * The cancel handler is not stored here; callers receive only the Lifecycle, which is shared
     * by the handler and the opener.
     */
    private Lifecycle createProgress(){
	Lifecycle lc=new Lifecycle();
	new CancelLoadingHandler(editor.getStatusBar().getProgressComponent(), lc);
	return lc;
    }
    
    public void loadDocument(PlugInDocument document) {
	// run() is called instead of start(), so this method returns only after the opener's run
	// method has returned.
	PluginDocumentLoader opener=new PluginDocumentLoader(editor,createProgress());
	opener.initDocument(document, resolverFor(document));
	opener.run();
    }

    public void openPlugIn(XMLEditorPlugIn plugin, LoadingListener loader,HistoryInfo sourceInfo, HistoryInfo doctypeInfo, HistoryInfo cssInfo, String rootElementName) {
	PluginDocumentLoader opener=new PluginDocumentLoader(editor,createProgress());
	opener.loadPlugInDocument(plugin, loader, sourceInfo, doctypeInfo, cssInfo, createEntityResolver(), rootElementName);
	opener.run();
    }

    public void openDomDocument(DOMPlugInDocument document){
        DOMPluginOpener opener=new DOMPluginOpener(editor,createProgress());
        // The cast is needed because resolverFor takes a PlugInDocument.
        opener.openDocument(document, resolverFor((PlugInDocument) document));
        opener.run();
    }

    public void openDomPlugIn(XMLEditorPlugIn plugin, LoadingListener loader, Document dom, HistoryInfo sourceInfo, HistoryInfo doctypeInfo, HistoryInfo cssInfo){
        DOMPluginOpener opener=new DOMPluginOpener(editor,createProgress());
        opener.openDocument(plugin, loader, dom,sourceInfo, doctypeInfo, cssInfo, createEntityResolver());
        opener.run();
    }

    public void openStreamDocument(StreamBasedPlugInDocument document){
	StreamBasedPluginOpener opener=new StreamBasedPluginOpener(editor,createProgress());
	opener.openDocument(document, resolverFor((PlugInDocument) document));
	opener.run();
    }

    public void openStreamPlugIn(XMLEditorPlugIn plugin, LoadingListener loader, HistoryInfo sourceInfo, HistoryInfo cssInfo) {
	StreamBasedPluginOpener opener=new StreamBasedPluginOpener(editor,createProgress());
	opener.openDocument(plugin, loader, sourceInfo, cssInfo, createEntityResolver());
	opener.run();
    }

    /**
     * These three methods synchronize on the loader, so only one of them configures and starts a
     * thread at a time. The work itself continues after the method returns.
     */
    public synchronized void openSchema(
	    HistoryInfo sourceInfo
        , HistoryInfo doctypeInfo
        ,String elementName
        , HistoryInfo cssInfo){
        editor.setUIState(5);
        DocumentCreatorThread docCreator = new DocumentCreatorThread(editor, createProgress());
        docCreator.configure(createEntityResolver(),sourceInfo,doctypeInfo,elementName,cssInfo);
        docCreator.start();
    }

    
    public synchronized void openUrl(HistoryInfo sourceInfo, HistoryInfo doctypeInfo, boolean allowSend, boolean inThread) {
	openUrlWithResolver(sourceInfo, doctypeInfo, null, allowSend, inThread);
    }

    public synchronized void openUrlWithResolver(HistoryInfo sourceInfo, HistoryInfo doctypeInfo, AbstractUrlEntityResolver resolver, boolean allowSend, boolean inThread) {
	editor.setUIState(5);
	Lifecycle lc=createProgress();
	EntityBrokerOpener opener = new EntityBrokerOpener(editor, lc);
	EntityBroker eb=createEntityResolver();
	// An extra resolver is added only to this load's broker, and only before open is called.
	if(resolver!=null)eb.addResolver(resolver);
	opener.open(eb, sourceInfo, doctypeInfo, allowSend ,editor);
	// The owner is set after the opener is configured and before its thread starts.
	lc.setOwner(opener);
	opener.start();
	//wait for the opener to finish
	if(inThread){
	    try {
		opener.join();
	    }catch(InterruptedException ix) {
	    }
	}
    }  
    
    /**
     * The editor's own broker is used only when the plug-in's feature manager exists, recognises
     * the feature and has it switched on. In every other case, including any exception while
     * checking, the document's own resolver is returned.
     */
    protected EntityResolver resolverFor(PlugInDocument pdoc){
	EntityResolver resolver=null;
	try{
	    FeatureManager fm=editor.getPlugInManager().getFeatureManager(pdoc.getPlugIn());
	    String fuier="http://morphon.com/xmleditor/features/use-internal-entityresolver";
	    if(fm!=null&&fm.isFeatureRecognized(fuier)&&fm.getFeature(fuier)){
		resolver=createEntityResolver();
	    }else{
		resolver=pdoc.getEntityResolver();
	    }
	}catch(Exception ex){
	    System.err.println(ex);
	    resolver=pdoc.getEntityResolver();
	}
	return resolver;
    }
}
