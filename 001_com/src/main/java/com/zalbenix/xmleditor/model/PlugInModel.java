package com.zalbenix.xmleditor.model;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.plugin.XMLPane;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.plugin.FeatureManager;
import com.zalbenix.xmleditor.plugin.LoadingListener;
import com.zalbenix.xmleditor.plugin.PlugInDocument;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;
import com.zalbenix.xmleditor.pluginsupport.PluginSupport;

import org.xml.sax.EntityResolver;

/**
 * Support for loading, displaying and saving documents supplied by
 * editor plug-ins.
 */

public abstract class PlugInModel extends DocumentLoader2 {

  protected EntityResolver entityResolver2;
  protected PlugInDocument plugInDocument;
  protected XMLEditorPlugIn plugIn;
  protected LoadingListener loadingListener;

/**
 * Constructor for PlugInModel.
 * @param editor
 * @param goal
 * @param lifecycle
 * @param hidingErrors
 */
protected PlugInModel(
  XMLEditor editor,
  String goal,
  Lifecycle lifecycle,
  boolean hidingErrors) {
  super(editor, goal, lifecycle, hidingErrors);
}

/**
 * Fills stylesheet, source and resolvedSource from the plug-in document.
 */
protected void initDocument(PlugInDocument aPlugInDocument, EntityResolver theEntityResolver) {
  this.plugInDocument = aPlugInDocument;
  this.entityResolver2 = theEntityResolver;

  String theStyleDocumentSystemID = this.plugInDocument.getStyleDocumentSystemID();
  // The stylesheet entry is always created, even when its system ID is null.
  stylesheet = new HistoryInfo(theStyleDocumentSystemID, "3");

  String theDocumentSystemID = this.plugInDocument.getDocumentSystemID();
  if (theDocumentSystemID != null)  {
    // An existing history entry is reused; a new one is made only when none is found or the ID is
    // null.
    source=XMLEditor.getInstance().getHistoryManager().findBySystemId(theDocumentSystemID );
  }
  if (source == null) {
     source = new HistoryInfo(theDocumentSystemID, "2");
  }

    String savedDocument = this.plugInDocument.getDisplayableName();
    // The presentation string is overwritten on a reused history entry too.
    source.setPresentationString(savedDocument);
        
    FeatureManager _featureManager;
    // Failures in the feature lookup are only printed; the document still loads, without
    // local-copy mode.
    try {
     _featureManager= DocumentLoader2.editor.getPlugInManager().getFeatureManager( this.plugInDocument.getPlugIn() );
     
     String URI_USE_LOCALCOPY_FEATURE  ="http://morphon.com/xmleditor/features/use-localcopy-mode";

     // Local-copy mode needs the feature to be both recognized and switched on.
     if ( _featureManager != null && _featureManager.isFeatureRecognized(URI_USE_LOCALCOPY_FEATURE ) && _featureManager.getFeature(URI_USE_LOCALCOPY_FEATURE) ) {
       source.setWorkOnLocalCopy(true );
     }
    } catch (Exception e) {
     e.printStackTrace();   
    }



  source.setSaveID(this.plugInDocument.getSaveSystemID());
  String theDTD = this.plugInDocument.getDoctypeSystemID();
  String theDTDpublic =this.plugInDocument.getDoctypePublicID();
    
  // resolvedSource is set only when at least one doctype ID exists; otherwise it keeps its earlier
  // value.
  if ( theDTDpublic != null ||   theDTD !=null) {
    resolvedSource = new HistoryInfo( theDTDpublic, theDTD, "1");
  }
}

/**
 * Method initPlugIn.
 * @param aPlugIn
 * @param aLoadingListener
 * @param theStylesheetSource
 * @param theDocumentSource
 * @param theDTDSource
 * @param resolver
 */
public void initPlugIn(
  XMLEditorPlugIn aPlugIn,
  LoadingListener aLoadingListener,
  HistoryInfo theStylesheetSource,
  HistoryInfo theDocumentSource,
  HistoryInfo theDTDSource,
  EntityBroker resolver) {

  super.setSources(resolver, theStylesheetSource, theDocumentSource, theDTDSource);
  // The entity broker is also kept as the resolver handed to PlugInLoadRequest.
  this.entityResolver2 = resolver;
  this.loadingListener = aLoadingListener;
  this.plugIn = aPlugIn;

}

  /**
   * Notifies the loading listener that loading was aborted.
   */
  protected void updateUIState() {
    // loadingAborted is sent on every call, after the superclass update.
    super.updateUIState();

    if (this.loadingListener != null) {
      this.loadingListener.loadingAborted();
    }
  }
  /**
   * Method createParseContext.
   * @param loader
   * @param defaultFileChooser
   * @param url
   * @return EditorSettings
   */
  protected EditorSettings createParseContext(
    EntityBroker loader,
    UniqueId defaultFileChooser,
    HistoryInfo url) {
	
	// Once initDocument has set a plug-in document, it takes precedence over a load request
	// through the plug-in.
	if ( this.plugInDocument != null ) {
	  // if created from a PlugInDocument, prepare it with the information to load it as a document.
      return new PlugInDocumentData( this.plugInDocument );
	} else {
	  // standard loading, referencing the plug-in, the loading listener, the source & the entity resolver
      return new PlugInLoadRequest(this.plugIn, this.loadingListener, this.source, this.entityResolver2);
	}
  }

  public void addToEditor(TextEditorComponent pane) {

    // The listener gets the XML pane only after the pane is added to the editor.
    super.addToEditor(pane);
    // Issues an event after the new document is added to the window.
    if (this.loadingListener != null) {
      XMLPane xmlPane =
        PluginSupport.getXMLPaneInternal(pane);
      this.loadingListener.loadingFinished(xmlPane);
    }

  }
}
