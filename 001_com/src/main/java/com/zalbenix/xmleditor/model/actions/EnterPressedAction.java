/*
 * Handles the enter key in a structured editor pane. For a LabelledOffset element it inserts a
 * line feed. For an XmlEditorModel element it inserts a line feed when whitespace is preserved or
 * text is selected. Otherwise, when the element's last child passes the parser's validity check,
 * it tries in turn to paste a follow-up into an empty element, to insert a follow-up element at
 * the caret, or to insert a copy of the node after it. Other element kinds, and elements failing
 * the check, get no action.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.LabelledOffset;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.xmleditor.model.XMLEditorPane;

import java.awt.event.ActionEvent;

import javax.swing.text.Caret;

/**
 * A TextAction for the enter key in an editor pane.
 *
 */

public final class EnterPressedAction extends EditorAction
{

    public EnterPressedAction()
    {
	super ("enterpressed");
    }


    public void actionPerformed (ActionEvent e)
    {

	// Plain text panes yield null here, so the key does nothing in them.
	XMLEditorPane ep = getCurrentStructuredEditor();
	if (ep == null) return;
	  
	EditorDocument doc = ep.getXmlDocument();
	if (doc == null) return;

	XmlElement currentElement = ep.getCurrentElement();
	EditableElement ed = ep.getEditableElement();
	
	if (currentElement instanceof LabelledOffset) {
	  // A read-only or disabled pane beeps instead of changing text.
	  if (ep.isEditable() && ep.isEnabled()) {
	    ep.replaceSelection("\n");
	  } else {
	    GuiUtils.beep2();
	  }
	}
	
	else if (currentElement instanceof XmlEditorModel) {
	    Caret c = ep.getCaret();
	    int caretPosition = c.getDot();
	    int markPosition  = c.getMark();
	    
	    // When a filled selection is highlighted, we never do
	    // anything but replace the selection with a linefeed.
	    if (NodeUtils.isWhitespacePreserved(ed) ||
		markPosition != caretPosition) {
	      if (ep.isEditable() && ep.isEnabled()) {
		ep.replaceSelection("\n");
	      } else {
		GuiUtils.beep2();
	      }
	      
	      return; 
	    } // isPreservedWhitespace
	    
	    XmlEditorModel child = (XmlEditorModel) currentElement.getLastChild();
	    
	    // The structural steps below need a non-null last child accepted by the document's parser;
	    // otherwise enter does nothing.
	    if (child != null && doc.getXmlParser().isValid(child)) {
		
		XmlEditorModel p = (XmlEditorModel) currentElement;
		
		// Only for an empty element with a collapsed caret at its start: start equal to end minus
		// one and no first child. When the follow-up paste succeeds, nothing more is done.
		if (caretPosition == markPosition && 
		    currentElement.getStartOffset() == caretPosition &&
		    currentElement.getStartOffset() == (currentElement.getEndOffset() - 1) &&
		    currentElement.getFirstChild() == null) {
		    if (EditorKitActions.pasteFollowUpAfter(p, ep)) return;
		}
			  
		// NOTE: caretPosition and markPosition are equal
		int splitOffset = caretPosition;
		// Length from the caret to the element's end, less one. An element ending at 20 with the
		// caret at 14 gives offset 14 and length 5.
		int splitLength = currentElement.getEndOffset() - caretPosition - 1;
		
		// A successful follow-up insert ends the action; otherwise the inline check and node copy
		// follow.
		if (EditorKitActions.insertFollowUpElement(p, splitOffset, splitLength)) {
		    return;
		}

		// Elements whose resolved display is inline are left unsplit; only a message is printed.
		if (p.getAttribute(StyleResolver.Display) == CSS2Properties.DisplayValues.Inline) {
                    System.err.println("tag is styled inline so bail out");
                    return;
                }
	
		EditorKitActions.insertNodeAfter((XmlElement) p, splitOffset, splitLength);

	    } // if child isValid
	    
	} // else if instanceof element
	
    } // actionPerformed

} // class EnterPressedAction
