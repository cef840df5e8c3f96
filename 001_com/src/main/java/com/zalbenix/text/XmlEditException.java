/*
 * Extends Error, so it is unchecked and needs no throws clause; it carries a message and
 * optionally the SourceLocation, which hasNode and getNode expose.
 */
package com.zalbenix.text;

import com.zalbenix.xml.SourceLocation;

public class XmlEditException extends java.lang.Error {

	String detail = null;

	SourceLocation node;

public XmlEditException(String str) {
	super( str);
}

public XmlEditException(String str, SourceLocation node) {
	super( str);
	this.node = node;
}

public boolean hasNode(){return node != null; }

public SourceLocation	getNode(){return node;}

public XmlEditException(){
}

}
