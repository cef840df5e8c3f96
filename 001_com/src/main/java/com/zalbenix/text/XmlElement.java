/*
 * Declares what every element of the XML editor's document offers on top of Swing's Element: its
 * name, label and content, attribute lookup with a level argument, and navigation among parent,
 * siblings, children, leaves and document order. It also covers links to a DOM node, namespace
 * bindings and an aggregation tree node, CSS counters, background color and style invalidation,
 * and text output through writeTo. The interface holds no state, so storage and traversal rules
 * belong to the implementing classes.
 */
package com.zalbenix.text;

import com.zalbenix.css.ContentItem;
import com.zalbenix.text.tree.TreeAggregator;
import com.zalbenix.xml.NamespaceBindings;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;
import org.w3c.dom.css.Counter;

/**
 * An element of the XML editor's document.
 */
public interface XmlElement extends Element {
  public TreePath getTreePath();

  public Object getAttribute(Object key);

  /**
   * Like getAttribute but with an added level argument; getAttributes2 takes a level in the same
   * way.
   */
  public Object getAttributeAt(Object key, int level);

  public AttributeSet getAttributes2(int level);

  public String getName();

  public void setElementName(String tagName);

  public String getContent3();

  public void setContent(String content);

  public String getLabel();

  public void setLabel(String label);

  public String getNamespace();

  /**
   * The value here is typed NamespaceBindings; getDomNode and setDomNode keep a separate
   * org.w3c.dom Node.
   */
  public NamespaceBindings getXmlNode();

  public void setXmlNode(NamespaceBindings node);

  public boolean isRoot();

  public int getChildIndex();

  public int getLineNumber();

  public int getColumn();

  public boolean isEmptyElement();

  public XmlElement getPreviousSibling();

  public XmlElement getNextSibling();

  public XmlElement getFirstChild();

  public XmlElement getLastChild();

  public XmlElement getParentNode();

  public XmlElement getPreviousElement();

  public XmlElement getNextElement();

  public XmlElement getChildNodeAt(int index);

  public XmlElement getLastChildElement();

  public XmlElement getChildElementAt(int index);

  public Enumeration childElements();

  public XmlElement getTopElement();

  public XmlElement getOwnerElement();

  public XmlElement getLastDescendant();

  public XmlElement getContainingElement();

  public XmlDocumentSource getDocumentSource();

  public int getChildCount2();

  public int indexOfChild(XmlElement child);

  public int getDepthLevel();

  public ContentItem getCssCounter(Counter id);

  public void resetCounter();

  public String getTagName();

  public String getPath();

  public boolean isAncestorOf(XmlElement descendant);

  public boolean isSiblingOf(XmlElement other);

  public boolean isChildOf(XmlElement parent);

  public boolean isInline();

  public Stack getStack();

  public XmlElement getLastElementChild();

  public XmlElement getPreviousInlineElement();

  public XmlElement getCurrentElement();

  /**
   * The caller supplies the detail and indent values, and write failures reach the caller as
   * IOException.
   */
  public void writeTo(Writer writer, int detail, int indent) throws IOException;

  public void setExpanded(boolean expanded);

  public void removeChildren();

  public boolean getAllowsChildren();

  public int getOffset();

  public Node getDomNode();

  public void setDomNode(Node domNode);

  public EditorDocument getDocument2();

  public void commitChanges();

  /**
   * Set and get are paired, so the aggregation node is only available after a caller has attached
   * one.
   */
  public TreeAggregator.AggregationTreeNode getAggregationNode();

  public void setAggregationNode(TreeAggregator.AggregationTreeNode aggrNode);

  /**
   * Returns the Swing TreeNode view of the parent; getParentNode returns the parent as an
   * XmlElement.
   */
  public TreeNode getParent();

  /**
   * The caret compares this result with CSSColor.TransColor by identity and, while they match,
   * moves to getParentElement, so that constant stands for a transparent background.
   */
  public Color getBackgroundColor();

  public XmlElement getPreviousSibling2();
  public XmlElement getNextSibling2();
  public XmlElement getNextInDocument();
  public XmlElement getPreviousInDocument();
  public XmlElement getNextSiblingOrAncestor();
  public XmlElement getFirstLeaf();
  public XmlElement getFirstBranch();
  public XmlElement getNextLeafAfter(int index);
  public XmlElement getFirstNonEntityChild();
  public XmlElement getLastNonEntityChild();
  public XmlElement getElementAtOffset(int offset);
  public void invalidateStyles(boolean flag);

}
