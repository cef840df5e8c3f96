package com.zalbenix.xmleditor.plugin;

import java.io.InputStream;

/** Stream Interface implemented by Stream based documents that can be
 * opened by the XML editor.
 *
 * @see com.zalbenix.xmleditor.plugin.PlugInDocument
 * @see com.zalbenix.xmleditor.plugin.DOMPlugInDocument
 */
public interface StreamBasedPlugInDocument extends PlugInDocument
{
	/**
	 * Supplies the stream the document content is read from. Who closes it is not stated.
	 */
	public void setDocumentStream(InputStream is);
}
