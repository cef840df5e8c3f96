package com.zalbenix.share.text;

import javax.swing.text.BadLocationException;

import org.w3c.dom.Element;

/**
 * A counterpart of the Swing DocumentFilter that can also be used by
 * GUI components not belonging to a Swing document.  By default, every
 * operation is passed on unchanged to the filter bypass.
 */
public class XMLDocumentFilter
{
	/**
	 * Every method forwards its arguments unchanged; a subclass that overrides one must call the
	 * bypass itself, or the edit does not happen.
	 */
	public void remove(XMLFilterBypass fb, int offset, int length)
		throws BadLocationException
	{
		fb.remove(offset, length);
	}

	public void insertString(XMLFilterBypass fb, int offset, String text)
		throws BadLocationException
	{
		fb.insertString(offset, text);
	}

	/**
	 * @param fb origin of this operation
	 */
	public void replace(XMLFilterBypass fb, int offset, int length, String text)
		throws BadLocationException
	{
		fb.replace(offset, length, text);
	}

	/**
	 * Attribute edits go through the filter too, so the same subclass can intercept them.
	 */
	public void setXMLAttribute(
		XMLFilterBypass fb,
		Element element,
		String name,
		String ns_uri,
		String value)
	{
		fb.setXMLAttribute(element, name, ns_uri, value);
	}

	public void removeXMLAttribute(
		XMLFilterBypass fb,
		Element element,
		String name,
		String ns_uri)
	{
		fb.removeXMLAttribute(element, name, ns_uri);
	}

} // XMLDocumentFilter
