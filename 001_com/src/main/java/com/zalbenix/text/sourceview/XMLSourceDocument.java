/*
 * A syntax-highlighted XML document that also holds the EditorSettings it shows, an optional
 * HistoryInfo, a stylesheet string and a SourceLocation. All instances share one static
 * MorphonResolver. installResolver binds that resolver to this document and registers it with an
 * EntityBroker. reset takes it out of the settings' resolver config and then drops the settings.
 */
package com.zalbenix.text.sourceview;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.sourceview.xml.XmlSyntaxDocument;
import com.zalbenix.text.DocumentInfo;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.utils.DocumentSearch;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

/** text2 can be null, because it's only set when an input comes in the sourceview2
 *  We need a syntax document, but also need to remember text2. So we derive from
 *  syntaxdocument.
 */

public class XMLSourceDocument extends XmlSyntaxDocument {
  protected EditorSettings text;

  /**
   * Shared by every document. installResolver may swap it for the one already in the broker, and
   * the last document to call installResolver is the one it resolves against.
   */
  protected static MorphonResolver resolver = new MorphonResolver();
  protected HistoryInfo chooser;
  protected String stylesheet = null;
  protected SourceLocation xmlInfo = null;

  public XMLSourceDocument() {
    super();
    // A fresh DocumentInfo keeps getText2 non-null until reset clears it.
    text = new DocumentInfo();
  }

  public void reset() {
    super.reset();
    chooser = null;
    if (getText2() != null && getText2().getEntityResolverConfig() != null) {
      // This has to run before text is cleared, because the resolver config is reached through the
      // settings.
      getText2().getEntityResolverConfig().removeResolver(resolver);
    }
    this.text = null;
  }

  public EditorSettings getText2() { return text; }

  public void setText(EditorSettings text) { this.text = text; }

  public static MorphonResolver getResolver() { return resolver; }


  public void installResolver(final EntityBroker broker) {
    if (broker != null) {
      // With no resolver registered for "Morphon-Source", the shared one is bound here and added.
      // If a MorphonResolver already holds that method, it becomes the shared one and is rebound.
      // Any other class under that method, or a null broker, leaves everything unchanged.
      if (broker.findResolverByMethod(MorphonResolver.SOURCE_METHOD) == null) {
        resolver.setXMLSourceDocument(this);
        broker.addResolver(resolver);
      } else if (broker.findResolverByMethod(MorphonResolver.SOURCE_METHOD) instanceof MorphonResolver) {
        resolver = (MorphonResolver) broker.findResolverByMethod(MorphonResolver.SOURCE_METHOD);
        resolver.setXMLSourceDocument(this);
      }
    }

  }

  public void setStylesheet(String pi) { stylesheet = pi; }

  public void setChooser(HistoryInfo c) { chooser = c; }

  public String getStylesheetPI() {
    int DEBUG = 0;
    REMatch m;
    String regexp = "<\\?xml-stylesheet.*\\?>";
    try {
      // The search starts at offset 0, and the text of the first match is returned. No match or
      // any exception gives null.
      m = DocumentSearch.findRegExpNext(this, regexp, 0, RESyntax.RE_SYNTAX_PERL5, false);
      if (DEBUG != 0) System.err.println("Match is " + m);
      return m != null ? m.toString() : null;
    } catch (Exception e) {
      if (DEBUG != 0) {
        System.err.println("Exception in getStylesheetPI: " + e);
        e.printStackTrace();
      }
      return null;
    }

  }
  public void setXmlInfo(SourceLocation xmlInfo) { this.xmlInfo = xmlInfo; }
  public SourceLocation getXmlInfo() { return xmlInfo; }
  public boolean hasDeclarations() {
    SourceLocation info = getXmlInfo();
    // Any positive field counts as a declaration. A null location or all-zero fields give false.
    if (info != null && (info.getColumnNumber() > 0 || info.getLineNumber() > 0 || info.getEntityDepth() > 0 || info.getCharacterOffset() > 0))
      return true;
    else
      return false;
  }

  /** Nothing is reported for source documents. */
  public void reportErrors() {
  }
}
