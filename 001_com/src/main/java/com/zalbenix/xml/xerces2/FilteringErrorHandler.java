/*
 * Passes each parser report on to a delegate handler, but drops non-fatal errors whose key equals
 * the configured key. Warnings and fatal errors always pass through, and a null key filters
 * nothing.
 */
package com.zalbenix.xml.xerces2;

import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;

public class FilteringErrorHandler implements XMLErrorHandler {

  XMLErrorHandler delegate;
  String ignoredKey;

  public FilteringErrorHandler(XMLErrorHandler delegate, String ignoreMessage) {
    this.delegate = delegate;
    this.ignoredKey = ignoreMessage;
  }

  public void warning(String domain, String key, XMLParseException ex) 
    throws XNIException {
    delegate.warning(domain, key, ex);
  }

  public void error(String domain, String key, XMLParseException ex)
    throws XNIException {
    // The match is on the error key, not on the message text.
    if (ignoredKey != null && ignoredKey.equals(key)) {
      return;
    }
    delegate.error(domain,key, ex);
  }

  public void fatalError(String domain, String key, XMLParseException ex)
    throws XNIException {
    delegate.fatalError(domain, key, ex);
  }
}
