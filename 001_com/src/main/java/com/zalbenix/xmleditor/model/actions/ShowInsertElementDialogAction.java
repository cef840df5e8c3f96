/*
 * Shows an element insert dialog suited to the selection. With no element selected, it shows the
 * inline element menu when the text selection lies in one editable element. With one editable
 * element selected, it shows that menu for the text selection. With one other element, it offers
 * elements to insert. Several selected elements get no action.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlElement;
import com.zalbenix.text.EditableElement;
import com.zalbenix.ui.MenuItemContainer;
import com.zalbenix.ui.MenuItemHandler;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * An action to show the element insert dialog.
 *
 */
public final class ShowInsertElementDialogAction extends EditorAction
implements MenuItemHandler{
    
  
  /**
   * Menu selections are passed on to the dialog manager for registration.
   */
  public void menuItemSelected(MenuItemContainer menu, 
			       JMenuItem menuItem)
  {
    getDialogDirector2().registerMenuItem(menu, menuItem);
  }


  public ShowInsertElementDialogAction()
  {
    super ("showinsertelementdialog");
  }

	
  public void actionPerformed (ActionEvent e)
  {

    // A null event is ignored.
    if (e == null) {
		    return;
		}

		TextEditorComponent target = getCurrentEditor();

		if (target == null) return;

		XmlElement[] sel = target.getEditor().getSelectedElements();

		if (sel == null || sel.length == 0) {
		    // If there is no element selected in the XML view
		    // we show the inline element menu, provided the selection
		    // lies within a single editable element.

		    if (!(target instanceof XMLEditorPane)) {
		        return;
		    }
		    XMLEditorPane component = (XMLEditorPane) target;
		    int offset = component.getSelectionStart();
		    int end = component.getSelectionEnd();
	
		    EditableElement ed = component.getXmlDocument().getElementAt(offset);
		    // The menu is shown only when the selection starts and ends in the same editable
		    // element; otherwise nothing happens.
		    if (ed == component.getXmlDocument().getElementAt(end)) {
		        getDialogDirector2().showInlineElementMenu(ed, offset, end-offset, 0, 0);
		    }
		} else if (sel.length == 1) {
		    if (sel[0] instanceof EditableElement) {

		       int offset;
		        int length;

		        offset = target.getSelectionStart();
		        // length first holds the selection end; the call below subtracts the start, so
		        // 5..12 gives a length of 7.
		        length = target.getSelectionEnd();

		        getDialogDirector2().showInlineElementMenu((EditableElement) sel[0], offset, length-offset, 0, 0);

		    } else {
		        // Non-editable elements get the element chooser instead of the inline menu.
		        getDialogDirector2().chooseElementToInsert(sel[0]);
			}
		}

	  } // actionPerformed


} // class ShowInsertElementDialogAction
