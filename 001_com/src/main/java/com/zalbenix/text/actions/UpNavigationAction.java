package com.zalbenix.text.actions;

import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.XmlElement;

/**
 * Extend selection to previous sibling
 **/
public class UpNavigationAction extends ExtendSelectionAction {

	public UpNavigationAction(String name) {
		super(name);
	}

    /**
     * With extend true, moves grow or shrink the selection instead of replacing it.
     */
    public UpNavigationAction(String name, boolean extend){
        super(name);
        this.extend = extend;
    }

	/**
	 * Find the previous sibling of an element or find the parent of an element.
	 */
	public XmlElement findNextElement(XmlElement element) {
		// Steps with getPreviousElement, skipping elements whose getLineNumber() is 2. When none is
		// left, it returns the starting element's parent.
		XmlElement newLead = element;
		for (;;) {
			newLead = newLead.getPreviousElement();
			if (newLead == null) {
				// Parent of first child is parent.
				return (XmlElement)element.getParentElement();
			}
			if (newLead.getLineNumber() != 2) {
				return newLead;
			}
		}
	}

	/**
	 * UP or SINGLE adds newLead at the front. DOWN drops the last element, undoing a downward
	 * extension one step at a time.
	 */
	protected void selectElement(AbstractXMLEditorPane textpane, XmlElement oldLead, XmlElement newLead, EXTEND_MODE extend_mode) {
		if ((extend_mode == EXTEND_MODE.UP)||(extend_mode == EXTEND_MODE.SINGLE)) {
			extendSelection(textpane, newLead, EXTEND_MODE.UP);
		} else if (extend_mode == EXTEND_MODE.DOWN) {
			shrinkSelection(textpane, oldLead, EXTEND_MODE.UP);
		} else {
			super.selectElement(textpane, oldLead, newLead, extend_mode);
		}
	}
}
