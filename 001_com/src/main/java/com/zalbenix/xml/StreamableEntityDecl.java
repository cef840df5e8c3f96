/*
 * Adds to an entity declaration setters for its ids, encoding, XML version, notation and value,
 * plus a stream identifier and a saved flag that tells whether it must still be written out.
 */
package com.zalbenix.xml;

import com.zalbenix.share.xml.XMLEntityDecl;
import com.zalbenix.utils.UniqueId;

public interface StreamableEntityDecl extends XMLEntityDecl {
  public void setSystemId(String sysId);
  public void setPublicId(String pubId);
  public void setEncoding(String encoding);
  public void setXMLVersion(String version);
  public void setNotationName(String name);
  public void setValue(String value);

  public UniqueId getStreamUID();
  public void setStreamUID(UniqueId uid);

  public boolean needsToBeSaved();
  public void setSaved(boolean isSaved);
}
