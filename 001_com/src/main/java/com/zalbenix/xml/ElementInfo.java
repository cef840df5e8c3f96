package com.zalbenix.xml;

import com.zalbenix.share.xml.XMLElementInfo;

import java.util.Vector;

/**
 * Identifies an element by name, prefix, local name and namespace. Apart from grammarNSKey and
 * scope, every field stays null unless a constructor sets it, so callers must expect nulls.
 */
public class ElementInfo implements XMLElementInfo
{

  protected String name = null;
  protected String prefix = null;
  protected String localname = null;
  protected String namespace = null;
  protected String specialName = null;
  /**
   * Starts as the empty string rather than null, so toString2 never prints "null" for it.
   */
  protected String grammarNSKey = "";
  /**
   * -2 means the scope was never given. Only the six- and seven-argument constructors and setScope
   * change it.
   */
  protected int scope = -2;
  protected boolean valid = true;
  protected Vector allowedNnamespaces = null;
  /**
   * Defaults to 0, the value of VALIDATE_STRICT, unless the namespace-list constructor or the
   * setter assigns it.
   */
  protected int validatePolicy;

  /**
   * A shared, mutable instance named "<any>". Changes made through its setters are seen by every
   * user.
   */
  public static ElementInfo anyElement = new ElementInfo("<any>");


  public ElementInfo(String in_name)
  {
    name = in_name;
  }


  /**
   * This form is for a namespace wildcard. Its name stays null, so toString returns null until a
   * special name is set.
   */
  public ElementInfo(Vector allowedNamespaces, int validatePolicy)
  {
    allowedNnamespaces = allowedNamespaces;
    this.validatePolicy = validatePolicy;
  }


  public ElementInfo(String in_name, boolean in_valid)
  {
    name = in_name;
    valid = in_valid;
  }


  /**
   * For an element with local name name written with prefix prefix in
   * the namespace namespace. The returned object contains the identifying
   * name in the form prefix:localname.
   */
  public ElementInfo(String in_grammarNSKey, String in_name,
    String in_prefix, String in_localname,
    String in_namespace, int in_scope)
  {
    grammarNSKey = in_grammarNSKey;
    name = in_name;
    prefix = in_prefix;
    localname = in_localname;
    namespace = in_namespace;
    scope = in_scope;
  }


  /**
   * For an element with local name name possibly written with prefix prefix in
   * the namespace namespace. The returned object contains the identifying
   * name in the form prefix:localname.
   */
  public ElementInfo(String in_grammarNSKey, String in_name,
    String in_prefix, String in_localname,
    String in_namespace, int in_scope, boolean valid)
  {
    this(in_grammarNSKey, in_name, in_prefix, in_localname, in_namespace, in_scope);
    this.valid = valid;
  }


  public String getName()
  {
    return name;
  }


  public String getPrefix()
  {
    return prefix;
  }


  public String getLocalName()
  {
    return localname;
  }


  public String getNamespace()
  {
    return namespace;
  }


  public String getGrammarNSKey()
  {
    return grammarNSKey;
  }


  public int getScope()
  {
    return scope;
  }


  public void setScope(int scope)
  {
    this.scope = scope;
  }


  /**
   * Get special nice name to display
   */
  public String getSpecialName()
  {
    return specialName;
  }


  /**
   * Set special nice name to display
   */
  public void setSpecialName(String name)
  {
    this.specialName = name;
  }


  /**
   * This is the display text: the special name wins when one is set, otherwise the plain name,
   * which may be null.
   */
  public String toString()
  {
    if (getSpecialName() == null) {
      return getName();
    }
    else {
      return getSpecialName();
    }
  }


  /**
   * A diagnostic form that also shows the grammar key.
   */
  public String toString2()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("ElementInfo[grammarNSKey=" + grammarNSKey);
    sb.append(", name=");
    if (getSpecialName() == null) {
      sb.append(getName());
    }
    else {
      sb.append(getSpecialName());
    }
    sb.append("]");
    return sb.toString();
  }


  public boolean getValid()
  {
    return valid;
  }


  public void setAllowedNamespaces(Vector namespaces)
  {
    allowedNnamespaces = namespaces;
  }


  public Vector getAllowedNamespaces()
  {
    return allowedNnamespaces;
  }


  public int getValidatePolicy()
  {
    return validatePolicy;
  }


  public void setValidatePolicy(int policy)
  {
    validatePolicy = policy;
  }


}
