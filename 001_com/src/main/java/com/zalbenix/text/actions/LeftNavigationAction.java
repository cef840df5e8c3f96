package com.zalbenix.text.actions;

import com.zalbenix.text.XmlElement;

/**
 * Extend the selection with current element parent. (Context = current element.)
 **/
public class LeftNavigationAction extends ExtendSelectionAction {

	public LeftNavigationAction(String name) {
		super(name);
	}

	/**
	 * Returns the parent of an element.
	 */
	public XmlElement findNextElement(XmlElement element) {
		// At the root this is null, which ends the action with the selection unchanged.
		return (XmlElement)element.getParentElement();
	}
}
