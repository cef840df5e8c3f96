/*
 * Holds the fixed description of one plug-in document: display name, root element name, document
 * system ID, DTD system and public IDs, and, with the six-argument constructor, a stylesheet
 * system ID. Constructors set these values once and the PlugInDocument getters return them
 * unchanged. The save system ID is the only value changed later, through setSaveSystemID, and it
 * is null until then. Nothing in this class assigns entityResolver or an owning plug-in, so
 * getEntityResolver and getPlugIn return null unless a subclass supplies them.
 */
package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.xmleditor.plugin.PlugInDocument;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;

import java.io.InputStream;

import org.xml.sax.EntityResolver;

public class BasePlugInDocument implements PlugInDocument
{
	
	String displayName;
	String rootElementName;
	String documentSystemID;
	String doctypeSystemID;
	String doctypePublicID;
	String styleDocumentSystemID;
	InputStream styleDocumentStream;
	EntityResolver entityResolver;
	String saveSystemID = null;
	
	/**
	 * Being private, this constructor keeps instances from being made with every descriptor unset,
	 * so subclasses must call one of the public constructors.
	 */
	private BasePlugInDocument(){}
	
	/**
	 * The stylesheet system ID is left null here, so getStyleDocumentSystemID returns null for
	 * documents built this way.
	 */
	public BasePlugInDocument(
		String displayName, String rootElementName, String sysID, String dtdID, String dtdPublicID
		)
	{
		this.displayName = displayName;
		this.rootElementName = rootElementName;
		this.documentSystemID = sysID;
		this.doctypeSystemID = dtdID;
		this.doctypePublicID = dtdPublicID;
	}

	public BasePlugInDocument(
		String displayName, String rootElementName, String sysID, String dtdID, String dtdPublicID, String cssSysID
		)
	{
		this.displayName = displayName;
		this.rootElementName = rootElementName;
		this.documentSystemID = sysID;
		this.doctypeSystemID = dtdID;
		this.doctypePublicID = dtdPublicID;
		this.styleDocumentSystemID = cssSysID;
	}

	public XMLEditorPlugIn getPlugIn()
	{
		return null;
	}

	public String getDisplayableName()
	{
		return displayName;
	}
	
	public EntityResolver getEntityResolver()
	{
		return this.entityResolver;
	}

	public String getRootElementName()
	{
		return this.rootElementName;
	}

	public String getDocumentSystemID()
	{
		return this.documentSystemID;
	}

	public String getDoctypeSystemID()
	{
		return this.doctypeSystemID;
	}

	public String getDoctypePublicID()
	{
		return this.doctypePublicID;
	}

	public String getStyleDocumentSystemID()
	{
		return this.styleDocumentSystemID;
	}

	public void setStyleDocumentStream(InputStream stream)
	{
		this.styleDocumentStream = stream;
	}

	public String getSaveSystemID()
	{
		return this.saveSystemID;
	}

	/**
	 * Null means no save target has been chosen yet; the value is stored as given, with no check.
	 */
	public void setSaveSystemID(String systemID)
	{
		this.saveSystemID = systemID;
	}

}
