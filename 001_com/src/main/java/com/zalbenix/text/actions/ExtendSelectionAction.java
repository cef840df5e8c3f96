package com.zalbenix.text.actions;

import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlElement;

import java.awt.event.ActionEvent;

/**
 * Calculates a new selection with the help of abstract method findNextElement().
 */
public abstract class ExtendSelectionAction extends EditorAction {
    
    /**
     * Enum-like type whose four instances are compared by identity. The private constructor keeps
     * them the only values.
     */
    static class EXTEND_MODE {
        private String name;
        private EXTEND_MODE(String s) {
            name = s;
        }
        public static final EXTEND_MODE SET = new EXTEND_MODE("SET");
        public static final EXTEND_MODE SINGLE = new EXTEND_MODE("SINGLE");
        public static final EXTEND_MODE UP = new EXTEND_MODE("UP");
        public static final EXTEND_MODE DOWN = new EXTEND_MODE("DOWN");
        // the same modes as a downward move names them
        public static final EXTEND_MODE FORWARD = DOWN;
        public static final EXTEND_MODE REVERSE = UP;
        public static final EXTEND_MODE CONTINUE = SINGLE;
        public String toString() {
            return name;
        }
    };

    /**
     * When true, each step grows or shrinks the selection through selectElement. When false, the
     * selection is replaced by the new lead alone.
     */
    protected boolean extend = false;

    public ExtendSelectionAction(String name) {
        super(name);
    }

    public void actionPerformed(ActionEvent e) {
        AbstractXMLEditorPane textpane = getEditorView(e);
        if (textpane == null) {
            return;
        }
        if (textpane.getXmlDocument() == null) {
            return;
        }

        XmlElement[] selectedElements =
                textpane.getSelectedElementsOfContext();
        XmlElement oldLead = textpane.getLeadSelectionElement();

        // UP and DOWN need the lead at one end of the selection. Otherwise the action falls back
        // to selecting just the current element.
        if ((selectedElements == null) || (selectedElements.length == 0)
                || !((oldLead == selectedElements[0]) || (oldLead == selectedElements[selectedElements.length - 1]))) {
            // No selection or lead not start/end of selection.
            XmlElement element = textpane.getCurrentElement();
            if (element != null) {
                textpane.getEditor().setSelection(new XmlElement[] { element });
                textpane.setLeadSelectionElement(element);
            }
            return;
        }

        // Define the mode based on the position of the lead within the selection.
        EXTEND_MODE extend_mode = EXTEND_MODE.SET;
        // One element gives SINGLE. Otherwise a lead at index 0 gives UP and a lead at the last
        // index gives DOWN.
        if (selectedElements.length == 1) {
            extend_mode = EXTEND_MODE.SINGLE;
        } else if (oldLead == selectedElements[0]) {
            extend_mode = EXTEND_MODE.UP;
        } else if (oldLead == selectedElements[selectedElements.length - 1]) {
            extend_mode = EXTEND_MODE.DOWN;
        } else {
            System.err.println("Error: The lead is not head or end of the selection.");
        }

        // An element whose getLineNumber() is 2 is replaced by its parent, so the search starts
        // from the parent.
        if (oldLead != null) {
            if (oldLead.getLineNumber() == 2) {
                oldLead = (XmlElement) oldLead.getParentElement();
            }
        }

        XmlElement newLead = oldLead;
        // Steps until findNextElement yields an element that is not display:none. A null ends the
        // action, but in extend mode any hidden elements already passed to selectElement stay
        // applied.
        for (;;) {
            newLead = findNextElement(newLead);
            if (newLead == null) {
                return;
            }
            // Skip elements that are not displayed.
            if (!NodeUtils.isDisplayNone(newLead)) {
                break;
            }
            if (extend) {
                // Just extend selection and try again.
                selectElement(textpane, oldLead, newLead, extend_mode);
            }
        }
        if (newLead != null) {
            if (extend) {
                // Update current selection.
                selectElement(textpane, oldLead, newLead, extend_mode);
            } else {
                textpane.getEditor().setSelection(new XmlElement[] { newLead });
            }
            // The lead follows the new element in both modes, so the next call derives its mode
            // from it.
            textpane.setLeadSelectionElement(newLead);
        }
    }

    /**
     * Extend current selection with one element.
     */
    protected void extendSelection(AbstractXMLEditorPane textpane, XmlElement newLead,
                                   EXTEND_MODE extend_mode) {
        // Drops the leading run of old elements that are ancestors of newLead, then places newLead
        // first (UP) or last (DOWN). Example: old [A,B,C] with A an ancestor gives [newLead,B,C]
        // in UP and [B,C,newLead] in DOWN. In any other mode newLead overwrites index 0.
        XmlElement[] oldSelection =
                textpane.getSelectedElementsOfContext();

        int nrEqual;
        for (nrEqual = 0; nrEqual < oldSelection.length; nrEqual++) {
            if (!oldSelection[nrEqual].isAncestorOf(newLead)) {
                break;
            }
        }
        int topIndex = 0;
        int bottomIndex = 0;
        XmlElement[] newSelection = new XmlElement[oldSelection.length + 1 - nrEqual];
        if (extend_mode == EXTEND_MODE.UP) {
            topIndex = 1;
        } else if (extend_mode == EXTEND_MODE.DOWN) {
            bottomIndex = oldSelection.length - nrEqual;
        }
        for (int i = nrEqual; i < oldSelection.length; i++) {
            newSelection[i + topIndex - nrEqual] = oldSelection[i];
        }
        newSelection[bottomIndex] = newLead;
        textpane.getEditor().setSelection(newSelection);
    }

    /**
     * Shrink current selection by one element (the first one in DOWN mode,
     * otherwise the last one).
     */
    protected void shrinkSelection(AbstractXMLEditorPane textpane, XmlElement newLead,
                                   EXTEND_MODE extend_mode) {
        XmlElement[] oldSelection =
                textpane.getSelectedElementsOfContext();
        // The old selection must be non-empty, or the array size is negative. DOWN drops the first
        // element and any other mode drops the last.
        XmlElement[] newSelection = new XmlElement[oldSelection.length - 1];
        int startIndex = 0;
        if (extend_mode == EXTEND_MODE.DOWN) {
            startIndex = 1;
        }
        for (int i = 0; i < newSelection.length; i++) {
            newSelection[i] = oldSelection[startIndex + i];
        }
        textpane.getEditor().setSelection(newSelection);
    }

    /**
     * Replaces the selection with newLead alone, ignoring oldLead and the mode. Subclasses
     * override this to grow or shrink instead.
     */
    protected void selectElement(AbstractXMLEditorPane textpane, XmlElement oldLead,
                                 XmlElement newLead, EXTEND_MODE extend_mode) {
        textpane.getEditor().setSelection(new XmlElement[] { newLead });
    }

    /**
     * Should be overwritten by derived class to return the next (in a
     * hierarchical sense) XMLElement based on the specified XMLElement <code>lead</code>.
     *
     * @return The new "lead" XMLElement.
     */
    public abstract XmlElement findNextElement(XmlElement lead);

    /**
     * Returns the previous element, stepping back with getPreviousElement past elements whose
     * getLineNumber() is 2. Returns null when there is none.
     */
    protected XmlElement findNonFoldedSibling(XmlElement xmlelement) {
        XmlElement xmlsibling = xmlelement.getPreviousElement();
        if (xmlsibling == null) {
            return null;
        }
        while ((xmlsibling != null)&&(xmlsibling.getLineNumber()==2)) {
            xmlsibling = xmlsibling.getPreviousElement();
        }
        return xmlsibling;
    }
}
