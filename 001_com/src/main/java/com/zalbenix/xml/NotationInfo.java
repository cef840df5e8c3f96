/*
 * Holds a notation declaration. Its name is given only at construction and answered as the node
 * name; its public and system identifiers can be replaced later through the setters.
 */
package com.zalbenix.xml;

/**
 * A notation declaration held by name with its public and system identifiers.
 */
public class NotationInfo implements NotationDecl
{
  protected String name;
  protected String publicId;
  protected String systemId;

  public NotationInfo(String name, String publicId, String systemId)
  {
    this.name = name;
    this.publicId = publicId;
    this.systemId = systemId;
  }

  public String getNodeName()
  {
    return name;
  }

  public String getPublicId()
  {
    return publicId;
  }

  public String getSystemId()
  {
    return systemId;
  }

  public void setPublicId(String publicId)
  {
    this.publicId = publicId;
  }

  public void setSystemId(String systemId)
  {
    this.systemId = systemId;
  }
}
