/*
 * Collects SAX parser diagnostics into three text buffers with matching counters, one per
 * severity, and exposes them through the SourceLocation getters. warning, error and fatalError
 * each format one line holding the system id, line, column and message, append it to their buffer
 * and increment their counter. None of them throws, so this handler never stops parsing itself.
 * The getters only read this shared state, so they are meant to be called after parsing.
 */
package com.zalbenix.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ParseErrorCollector
  implements ErrorHandler, SourceLocation
{

  /**
   * Each buffer holds newline-terminated messages for one severity, read back by getPublicId
   * (errors), getSystemId (warnings) and getBaseSystemId (fatal errors).
   */
  StringBuffer errorMessages = new StringBuffer();
  StringBuffer fatalMessages = new StringBuffer();
  StringBuffer warningMessages = new StringBuffer();
  int errorCount;
  int warningCount;
  int fatalErrorCount = 0;


  public ParseErrorCollector()
  {
  }


  // SourceLocation
  public int getLineNumber()
  {
    // Returns how many times error() has been called, 0 before any parse.
    return errorCount;
  }


  public int getColumnNumber()
  {
    // Returns how many times fatalError() has been called.
    return fatalErrorCount;
  }


  public int getCharacterOffset()
  {
    // Returns how many times warning() has been called.
    return warningCount;
  }


  public int getEntityDepth()
  {
    return 0;
  }


  public String getPublicId()
  {
    return errorMessages.toString();
  }


  public String getSystemId()
  {
    return warningMessages.toString();
  }


  public String getBaseSystemId()
  {
    return fatalMessages.toString();
  }


  public String getEncoding()
  {
    return "";
  }


  // ErrorHandler
  public void warning(org.xml.sax.SAXParseException exception)
    throws org.xml.sax.SAXException
  {
    StringBuffer progressMessage = new StringBuffer();
    progressMessage.append("Warning at file ");
    progressMessage.append(exception.getSystemId());
    progressMessage.append("[line ");
    progressMessage.append(exception.getLineNumber());
    progressMessage.append(",column ");
    progressMessage.append(exception.getColumnNumber());
    progressMessage.append("]: ");
    progressMessage.append(exception.getMessage());
    progressMessage.append("\n");
    warningMessages.append(progressMessage);
    warningCount++;
  }


  public void error(org.xml.sax.SAXParseException exception)
    throws org.xml.sax.SAXException
  {
    StringBuffer progressMessage = new StringBuffer();
    progressMessage.append("Error at file ");
    progressMessage.append(exception.getSystemId());
    progressMessage.append("[line ");
    progressMessage.append(exception.getLineNumber());
    progressMessage.append(",column ");
    progressMessage.append(exception.getColumnNumber());
    progressMessage.append("]: ");
    progressMessage.append(exception.getMessage());
    progressMessage.append("\n");
    errorMessages.append(progressMessage);
    errorCount++;
  }


  public void fatalError(org.xml.sax.SAXParseException exception)
    throws org.xml.sax.SAXException
  {
    StringBuffer progressMessage = new StringBuffer();
    progressMessage.append("FatalError at file ");
    // Only fatal messages substitute " <Unknown> " for a null system id; warning and error append
    // the text "null" instead.
    if (exception.getSystemId() == null) {
      progressMessage.append(" <Unknown> ");
    }
    else {
      progressMessage.append(exception.getSystemId());
    }
    progressMessage.append("[line ");
    progressMessage.append(exception.getLineNumber());
    progressMessage.append(",column ");
    progressMessage.append(exception.getColumnNumber());
    progressMessage.append("]: ");
    progressMessage.append(exception.getMessage());
    progressMessage.append("\n");
    fatalMessages.append(progressMessage);
    fatalErrorCount++;
  }

}
