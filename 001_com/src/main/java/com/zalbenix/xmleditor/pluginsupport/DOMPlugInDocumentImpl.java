/*
 * Adds a DOM Document and an optional explicit root Element to the base plug-in document, both
 * supplied after construction through their setters.
 */
package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.xmleditor.plugin.DOMPlugInDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMPlugInDocumentImpl
	extends BasePlugInDocument implements DOMPlugInDocument 
{

	protected Element root;
	protected Document doc;

	public DOMPlugInDocumentImpl(String name, String rootName, String sysID, String dtdID, String dtdPublicID)
	{
		super(name, rootName, sysID, dtdID, dtdPublicID);
	}

	public Document getDocumentNode()
	{
		return doc;
	}

	public void setDocumentNode(Document doc)
	{
		this.doc = doc;
	}

	public void setDocumentElement(Element root)
	{
		this.root = root;
	}

	/**
	 * An explicitly set root takes precedence over the Document's own element, so the two can
	 * differ; with neither set the result is null.
	 */
	public Element getDocumentElement()
	{
		if (this.root != null)
		{
			return this.root;
		}
		else
		if (this.doc != null)
		{
			return this.doc.getDocumentElement();
		}
		else
		{
			return null;
		}
	}

	

}
