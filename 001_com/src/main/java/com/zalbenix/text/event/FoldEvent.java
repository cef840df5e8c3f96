package com.zalbenix.text.event;

import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.MultiValueHashtable;

import java.util.Enumeration;

import javax.swing.text.Element;

/**
 *
 * One folding event. Used to setting folding states of elements.
 *
 */

public class FoldEvent {
  /**
   * Maps each ancestor to its child on the path toward a registered element, so one parent can
   * collect several children.
   */
  private MultiValueHashtable parentChildren = new MultiValueHashtable(true); // remembers parents
  private MultiValueHashtable optionsByElement = new MultiValueHashtable();  // remembers folding options by element
  private Object owner;
  private FoldingOption option = null;
  private int depth = 0;
  private int level = 0;

  /**
   * Sets one option for the whole event, so findOption returns it for every element.
   */
  public FoldEvent(FoldingOption option) {
    this.option = option;
  }

  /**
   * Level events always carry FOLDING_LEVEL. The level is only meaningful with that option.
   */
  public FoldEvent(int level) {
    this.option = FoldingOption.FOLDING_LEVEL;
    this.level = level;
  }


  /**
   * Leaves the event-wide option null, so findOption answers from the per-element table.
   */
  public FoldEvent(Element e, FoldingOption option) {
    addFolding(e, option);
  }

  public FoldEvent(Object owner, Element e, FoldingOption option) {
    this.owner = owner;
    addFolding(e, option);
  }

  public int getLevel() { return level; }

  public int getDepth() { return depth; }

  /**
   * Nothing in this class reads depth; callers raise and lower it.
   */
  public void incrementDepth() { depth++; }

  public void decrementDepth() { depth--; }

  public Object getOwner() { return owner; }


  public String toString() { return String.valueOf(option); }

  /**
   * Only XmlElement elements are recorded. Any other Element is ignored, and getElements leaves it out.
   */
  public void addFolding(Element e, FoldingOption option) {
    if (e instanceof XmlElement) {
      optionsByElement.put(e, option);
      registerAncestors((XmlElement) e);
    }
  }

  /**
   * Walks up to the root, adding each link once. For root > a > b with e = b, a gets b and root
   * gets a. Every ancestor is cast to XmlElement, so a non-XmlElement ancestor throws ClassCastException.
   */
  private void registerAncestors(XmlElement e) {
    if (e == null) return;
    XmlElement parent = (XmlElement) e.getParentElement();
    while (parent != null) {
      parentChildren.addValue(parent, e);
      e = parent;
      parent = (XmlElement) e.getParentElement();
    }
  }

  /**
   * One entry per element added through addFolding. The array is empty when none were added.
   */
  public Element[] getElements() {
    Element[] elements = new Element[optionsByElement.size()];
    int i=0;
    for (Enumeration it = optionsByElement.keys(); it.hasMoreElements(); ) {
      elements[i++] = (Element) it.nextElement();
    }
    return elements;
  }

  /**
   * The values are collected in an XmlElement array, so the returned array can be cast to
   * Element[].
   */
  public Element[] getChildren(Element parent) { return (Element[]) parentChildren.getValues(parent, XmlElement.class); }

  public FoldingOption getOption() { return option; }

  /**
   * An event-wide option overrides per-element ones. Otherwise this returns the first option
   * stored for the element, or null when there is none.
   */
  public FoldingOption findOption(Element element) {
    if (option != null)
      return option;

    else {
      FoldingOption[] options = (FoldingOption[]) optionsByElement.getValues(element, FoldingOption.class);
      return options.length > 0 ? options[0] : null;
    }

  }


  /**
   * The private constructor limits instances to the six constants below, so comparing with == is
   * sufficient.
   */
  public static final class FoldingOption {
    private FoldingOption() {}

    public String toString() {
      if (this == UNFOLD_ALL) return "UNFOLD ALL";
      if (this == UNFOLD) return "UNFOLD";
      if (this == FOLD) return "FOLD";
      if (this == FOLD_ALL) return "FOLDALL";
      if (this == TOGGLE) return "TOGGLE";
      if (this == FOLDING_LEVEL) return "FOLDING LEVEL";
      return "UNKNOWN"; // should never happen
    }

    public static final FoldingOption TOGGLE = new FoldingOption();
    public static final FoldingOption FOLD = new FoldingOption();
    public static final FoldingOption UNFOLD = new FoldingOption();
    public static final FoldingOption FOLD_ALL = new FoldingOption();
    public static final FoldingOption UNFOLD_ALL = new FoldingOption();
    public static final FoldingOption FOLDING_LEVEL = new FoldingOption();
  }
}
