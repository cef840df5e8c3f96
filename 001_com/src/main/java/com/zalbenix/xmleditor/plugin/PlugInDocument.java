package com.zalbenix.xmleditor.plugin;

import java.io.InputStream;

import org.xml.sax.EntityResolver;

/**
 Document needed by XMLEditor.openDocument(...)
 A document to be used by the XMLEditor should be maintained by a plugin. 
 */
public interface PlugInDocument {
	/** 
	 * Get plugin that implements this document.
	 * @return Never null
	 */
	public XMLEditorPlugIn getPlugIn();
	/** 
	 * Get system id of the document.
	 * @return May be null
	 */
	public String getDocumentSystemID();
	/** 
	 * Get system id of the doctype of the document.
	 * @return May be null
	 */
	public String getDoctypeSystemID();	
	/** 
	 * Get public id of the doctype of the document.
	 * @return May be null
	 */
	public String getDoctypePublicID();	
	/** get name that can be used in menu's and the like
	 * @return Never null
	 */
	public String getDisplayableName();
	/** 
	 * Get entity resolver that resolves files for the document to be opened. Used for finding
	 * styles and the like.
	 * @return May be null
	 */
	public EntityResolver getEntityResolver();
	
	/** 
	 * Fetch root element name of the document.
	 * @return May be null
	 */
	public String getRootElementName();
	
    /**
     * No null contract is given for this id. The event codes below use 0 to 4, the same values as
     * XMLEditorPlugIn's codes, so the two sets must be kept in step. XMLEditorPlugIn also adds
     * DOCUMENT_CLOSED (5).
     */
    public String getStyleDocumentSystemID();
    /**
	 * Sets the stream of the style document, for plugins that maintain their own
	 * stylesheet for the document.
	 */
    public void setStyleDocumentStream(InputStream styleInput);
    
    /**
     * Sets the system id the document is saved to.
     */
    public void setSaveSystemID(String newSystemId);
    
    /** 
     * Get the save system id 
     */
    public String getSaveSystemID();
	
	// Notifications for the XMLEditorPlugIn
    /** 
     * Document is saved can be in non-commited state.
     */
    public static final int SAVED = 0;
    /** 
     * Document is commited.
     */
    public static final int COMMITED = 1;
	/** Style has changed */
	public static final int STYLECHANGED = 2;
	/** request save */
	public static final int SHOULDSAVE = 3;
	/** request commit */
	public static final int SHOULDCOMMIT = 4;
	
}
