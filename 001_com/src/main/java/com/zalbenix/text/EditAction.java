/*
 * Describes one editing choice for an XML element. It inherits the naming data of ElementInfo and
 * adds a listener, a kind code (one of the four static constants), a target element, an index and
 * a position. Each constructor fills a different subset of these; any field it leaves out keeps
 * its initial -1 or null. updateIt can copy the element and a text range into the listener when
 * that listener is one of XmlDocument's insert listeners.
 */
package com.zalbenix.text;

import com.zalbenix.xml.ElementInfo;

import java.awt.event.ActionListener;

public class EditAction extends ElementInfo {
  protected ActionListener listener = null;
  protected int actionType = -1;
  protected int index = -1;
  protected int position = -1;
  protected XmlElement element = null;

  /**
   * Kind codes that are stored in actionType and read back through getActionType; the namespace
   * constructor picks NAMESPACEACTION itself.
   */
  static public int ACTIONLISTENER = 0;
  static public int ENTITYACTION = 1;
  static public int COMMENTACTION = 2;
  static public int NAMESPACEACTION = 3;

  /**
   * Builds a namespace action with a null display name and no listener. The namespace string is
   * written into the inherited namespace field rather than passed to super.
   */
  public EditAction(XmlElement element, String namespace, int index, int position) {
    super(null);
    this.namespace = namespace;
    this.actionType = NAMESPACEACTION;
    this.element = element;
    this.index = index;
    this.position = position;
  }

  public EditAction(String displayName, ActionListener listener, int actionType) {
    super(displayName);
    this.listener = listener;
    this.actionType = actionType;
  }

  public EditAction(String displayName, ActionListener listener, int actionType, XmlElement element, int index)
  {
    super(displayName);
    this.listener = listener;
    this.actionType = actionType;
    this.element = element;
    this.index = index;
  }

  /**
   * Chains to the three-argument constructor, then overrides the inherited valid flag.
   */
  protected EditAction(String displayName, ActionListener listener, int actionType, boolean valid) {
    this(displayName, listener, actionType);
    this.valid = valid;
  }

  protected EditAction(String displayName, XmlElement element, int actionType, int index, int position) {
    super(displayName);
    this.element = element;
    this.actionType = actionType;
    this.index = index;
    this.position = position;
  }

  /**
   * The -2 goes into the scope argument of ElementInfo's six-argument constructor, the slot that
   * the ElementInfo-copy constructor fills from getScope.
   */
  protected EditAction(String grammarNSKey, String elemName, String prefix, String localName, String ns, XmlElement element, ActionListener listener, int actionType, int index, int position, boolean valid)
  {
    super(grammarNSKey, elemName, prefix, localName, ns, -2);
    this.element = element;
    this.listener = listener;
    this.actionType = actionType;
    this.index = index;
    this.position = position;
    this.valid = valid;
  }

  /**
   * Copies the names, namespace, scope and valid flag of an existing ElementInfo, so the action
   * describes the same item. Element, index and position stay unset.
   */
  protected EditAction(ElementInfo entityInfo, ActionListener listener, int actionType) {
    super(entityInfo.getGrammarNSKey(), entityInfo.getName(), entityInfo.getPrefix(), entityInfo.getLocalName(), entityInfo.getNamespace(), entityInfo.getScope());
    valid = entityInfo.getValid();
    this.listener = listener;
    this.actionType = actionType;
  }

  public ActionListener getActionListener() { return listener; }
  public int getActionType() { return actionType; }
  public int getIndex() { return index; }
  public int getPosition() { return position; }
  public XmlElement getElement() { return element; }

  /**
   * Only XmlDocument's two insert listener types are touched. The comment listener receives the
   * element and offset but not the length, and any other listener is left unchanged.
   */
  public void updateIt(XmlElement element, int startOffset, int length) {
    if (listener instanceof XmlDocument.InsertInlineElementListener)
    {
      XmlDocument.InsertInlineElementListener iiel = (XmlDocument.InsertInlineElementListener)listener;
      iiel.element = element;
      iiel.offset = startOffset;
      iiel.length = length;
    }
    else if (listener instanceof XmlDocument.InsertCommentListener)
    {
      XmlDocument.InsertCommentListener icl = (XmlDocument.InsertCommentListener)listener;
      icl.element = element;
      icl.offset = startOffset;
    }
  }
}
