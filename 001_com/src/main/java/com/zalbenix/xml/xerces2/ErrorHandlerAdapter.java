package com.zalbenix.xml.xerces2;

import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *  An adapter class which makes an org.xml.sax.ErrorHandler usable as an org.apache.xerces.xni.parser.XMLErrorHandler.
 */
public class ErrorHandlerAdapter implements XMLErrorHandler {

  /**
   * Each XNI callback forwards to this SAX handler. domain and key are dropped.
   */
  ErrorHandler errorHandler;

  /**
   * Constructor for ErrorHandlerAdapter.
   * 
   * @param errorHandler The SAX error handler that this class adapts.
   */
  public ErrorHandlerAdapter(ErrorHandler errorHandler) {
    this.errorHandler=errorHandler;
  }

  /**
   * A warning. A warning is informational and does not necessarily 
   * represent a problem. For example, a validation constraint that 
   * is checked optionally produces a warning when it fails.
   */
  public void warning(java.lang.String domain, java.lang.String key, org.apache.xerces.xni.parser.XMLParseException exception) throws XNIException {
    try {
      errorHandler.warning(toSAXParseException(exception));
    } catch (SAXException e) {
      // A SAXException from the handler is rethrown as XNIException so it propagates through the
      // Xerces pipeline.
      throw toXNIException(e);
    }	
  }

  /**
   * An error. An error represents a recoverable problem. For example, 
   * a validation constraint that always fails produces an error.
   */
  public void error(java.lang.String domain, java.lang.String key, org.apache.xerces.xni.parser.XMLParseException exception) throws XNIException {
    try {
      errorHandler.error(toSAXParseException(exception));
    } catch (SAXException e) {
      throw toXNIException(e);
    }
  }

  /**
   * A fatal error. A fatal error represents a non-recoverable problem such 
   * as a well-formedness constraint fails.
   */
  public void fatalError(java.lang.String domain, java.lang.String key, org.apache.xerces.xni.parser.XMLParseException exception) throws XNIException {
    try {
      errorHandler.fatalError(toSAXParseException(exception));
    } catch (SAXException e) {
      throw toXNIException(e);
    }
  }

  /**
   * The wrapped cause is passed on if present, otherwise the XMLParseException itself, so the
   * origin stays reachable.
   */
  private SAXParseException toSAXParseException(XMLParseException e) {
    return new SAXParseException(
				 e.getMessage(),
				 e.getPublicId(), 
				 e.getLiteralSystemId(), 
				 e.getLineNumber(), 
				 e.getColumnNumber(),
				 (e.getException()!=null) ? e.getException() : e
				 );
  }

  private XNIException toXNIException(SAXException e) {
    // Same unwrapping as toSAXParseException: the inner exception if any, else the SAXException.
    return new XNIException(e.getMessage(), (e.getException()!=null) ? e.getException() : e);
  }

}
