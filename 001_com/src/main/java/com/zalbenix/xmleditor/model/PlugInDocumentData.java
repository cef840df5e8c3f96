/*
 * Document info wrapping a PlugInDocument, whose displayable name becomes the reported name;
 * setLocale ignores its argument.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.text.DocumentInfo;
import com.zalbenix.xmleditor.plugin.PlugInDocument;

/**
 * Document info wrapping a PlugInDocument.
 */

public class PlugInDocumentData extends DocumentInfo {

	protected PlugInDocument plugInDocument;

	public PlugInDocumentData(PlugInDocument pd) {
		super();
		this.plugInDocument = pd;
	}
	
	public PlugInDocument getPlugInDocument() { 
		return this.plugInDocument;
	}
	
    public String getName() { 
        // The wrapped document may be null, in which case a fixed placeholder label is returned
        // instead.
        if ( this.plugInDocument != null ) {
            return this.plugInDocument.getDisplayableName();
        }
       return "[PlugInDocumentData without a Document]";
    }

    /**
     * Ignores the locale.
     */
    public void setLocale(String s){
    }
}
