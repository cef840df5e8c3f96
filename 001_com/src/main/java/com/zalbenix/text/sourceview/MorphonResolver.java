package com.zalbenix.text.sourceview;

import com.zalbenix.net.UrlUtils;
import com.zalbenix.share.url.OutputSource;
import com.zalbenix.share.url.URLEntityInfo;
import com.zalbenix.share.url.URLEntityResolver;
import com.zalbenix.share.utils.Interruptable;
import com.zalbenix.text.EditorSettings;

import java.awt.Frame;
import java.io.Reader;

import org.xml.sax.InputSource;

/** an interal resolver to support relative links in XML source view
 */

public class MorphonResolver implements URLEntityResolver {

  /**
   * Set by installResolver and cleared by deinstall. While it is null, resolveEntity returns null.
   */
  XMLSourceDocument document;

  /**
   * Brokers look this resolver up by this method name.
   */
  public static final String SOURCE_METHOD="Morphon-Source";

  public void setXMLSourceDocument(XMLSourceDocument document) { this.document = document; }

  public String getReason() { return ""; }

  public void install(Frame frame, Interruptable interruptable) { }

  public void deinstall() {
    document = null;
  }

  /** our method */

  public String getMethod() { return SOURCE_METHOD; }

  /** no output sources */

  public OutputSource getOutputSource(URLEntityInfo info) {
    return null;
  }

  /** no stylesheet backups */

  public void backupEntity(URLEntityInfo info, String stylesheet) {  }

  public void entityClosed(URLEntityInfo info) {  }


  /** look out if something matches in the document we represent and
   *  return its content as input source.
   */

  public InputSource resolveEntity(java.lang.String publicId, java.lang.String systemId) {
    // Resolves only this document's own entity: publicId must equal the description, and systemId
    // must name the title. Anything else, or any Throwable, yields null.
    try {
    if (document == null) return null;
    EditorSettings text = document.getText2();
    String uri = text.getTitle();

    // The title and the systemId are converted to URIs, so a plain path matches its URI form.
    if (uri != null && !UrlUtils.isValidUri(uri)) {
      uri = UrlUtils.toUri(uri).toString();
    }
    if (systemId != null && !UrlUtils.isValidUri(systemId)) {
      systemId = UrlUtils.toUri(systemId).toString();
    }

    {
      String pid = text.getDescription();
      if (equalsNullSafe(pid, publicId) && equalsNullSafe( uri, systemId)) {
        // The returned source reads the document's text and carries the same ids that were
        // matched.
        Reader reader = document.getReader();
        InputSource source = new InputSource(reader);
        source.setSystemId(uri);
        source.setPublicId(pid);
        return source;
      } else {
        return null;
      }
    }

    } catch (Throwable err) {
      err.printStackTrace();
      return null;
    }
  }

  /** Returns true if both String objects are <code>null</code>
   *  or equal each other. Otherwise <code>false</code> will be returned.
   */
  private final static boolean equalsNullSafe(final String one,
                                              final String two) {
    // Two nulls are equal; a single null is unequal to any string.
    return one == two ||
           (one != null && one.equals(two)) ||
           (two != null && two.equals(one));
  }

}
