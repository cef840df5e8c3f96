package com.zalbenix.text;

import javax.swing.text.BadLocationException;

/**
 * EditableElement is a <code>XmlElement</code> with special capabilities. Such
 * elements can provide a text representation, mark themselves as editable and
 * return their parent editable element.
 */
public interface EditableElement extends XmlElement {

    /**
     * Enables/disables edition for this element.
     */
    public void setEditable(boolean editable);

    /**
     * Returns true if this element can get-rid of its surrounding markup when
     * converted to text.
     */
    public boolean isRemovable();

    /**
     * Returns the text representation of this element.
     *
     */
    public String getText() throws BadLocationException;

    /**
     * Returns the element containing this element, if it is an editable
     * element.
     *
     */
    public EditableElement getParentEditable();

    /**
     * Returns the number of editable nodes above this node.
     */
    public int getNestingLevel();

    /**
     * This is separate from the getName method that XmlElement already provides; the interface
     * does not say how the two results relate.
     */
    public String getTagName2();

    public int getContentLength();

}
