/*
 * Keeps a named list of element rules and attribute rules in insertion order, and gives lazy,
 * filtered views of it. getElementsContexts and getAttributesContexts wrap the list's enumeration
 * in a ContextEnumeration subclass. That subclass skips rules of the other kind and rules whose
 * name or position does not fit. Each view fetches one match ahead, so hasMoreElements only checks
 * whether that slot is filled.
 */
package com.zalbenix.text.dialogs.filter;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class Filter {
  String name;
  Vector contexts = new Vector();
  
  public Filter(String name) {
    this.name = name;
  }
  
  public String getName() {
    return name;
  }
  
  public void addContext(AbstractContext context) {
    contexts.addElement(context);
  }
  
  public Enumeration getContexts() {
    return contexts.elements();
  }

  public Enumeration getElementsContexts(String elementName, ElementsContext.Position position) {
    return new ElementsContextEnumeration(elementName, position, getContexts());
  }

  public Enumeration getAttributesContexts(String elementName) {
    return new AttributesContextEnumeration(elementName, getContexts());
  }
    
  /**
   * Look-ahead enumeration: nextContext holds the next match, or null when there are no more.
   * nextElement hands it out and then fetches the following one through findNext.
   */
  protected static abstract class ContextEnumeration implements Enumeration {
    Object nextContext;
    Enumeration source;

    ContextEnumeration(Enumeration e) {
      source = e;
    }

    public boolean hasMoreElements() {
      return nextContext != null;
    }
    
    public Object nextElement() throws NoSuchElementException {
      if (!hasMoreElements())
        throw new NoSuchElementException();
      Object rv = nextContext;
      nextContext = findNext();
      return rv;
    }
    
    protected abstract Object findNext();
  }
    
  protected static class ElementsContextEnumeration extends ContextEnumeration {
    String elementName;
    ElementsContext.Position position;
    
    ElementsContextEnumeration(String elementName, ElementsContext.Position position, Enumeration source) {
      super(source);
      this.elementName = elementName;
      this.position = position;
      // The first match is fetched here rather than in the base constructor, because findNext
      // reads elementName and position, which are set only after super returns.
      nextContext = findNext();
    }

    protected Object findNext() {
      while (source.hasMoreElements()) {
        AbstractContext n = (AbstractContext)source.nextElement();
        if (!(n instanceof ElementsContext))
          continue;
        ElementsContext elementsContext = (ElementsContext)n;
        // A null rule name or an UNSPECIFIED rule position acts as a wildcard. For example, a rule
        // with a null name and position AFTER matches a query for any element at AFTER, but not
        // one at BEFORE.
        if ((elementsContext.getElementName() == null || elementsContext.getElementName().equals(elementName)) 
            && (elementsContext.getPosition() == ElementsContext.Position.UNSPECIFIED || elementsContext.getPosition() == position))
          return elementsContext;
      }
      return null;
    }
  }
  
  protected static class AttributesContextEnumeration extends ContextEnumeration {
    String elementName;
    
    AttributesContextEnumeration(String elementName, Enumeration source) {
      super(source);
      this.elementName = elementName;
      nextContext = findNext();
    }

    protected Object findNext() {
      while (source.hasMoreElements()) {
        AbstractContext n = (AbstractContext)source.nextElement();
        if (!(n instanceof AttributesContext))
          continue;
        AttributesContext attributesContext = (AttributesContext)n;
        if (attributesContext.getElementName() == null || attributesContext.getElementName().equals(elementName))
          return attributesContext;
      }
      return null;
    }
  }
}
