/*
 * Base for the paste actions: it reads the system clipboard, parses XML content into a DOM
 * fragment, and inserts that fragment into the current editor. When exactly one element is
 * selected, subclasses choose the container and position through getTargetElement and
 * getInsertOffset. Otherwise the fragment goes into the editable element at the end of the text
 * selection. includesContent, also supplied by subclasses, is passed to the document's insert
 * call.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.ElementContainer;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.datatransfer.ClipboardTransferable;
import com.zalbenix.text.datatransfer.TransferFlavors;
import com.zalbenix.utils.ClipboardUtils;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.text.XmlDocument;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.w3c.dom.DocumentFragment;

public abstract class AbstractPasteAction extends EditorAction
{
  
    public AbstractPasteAction (String name)
    {
	super(name);
    } // constructor

  
    /**
     * Gives up silently with no editor. It gives up with a message on standard error when the
     * clipboard offers neither XML flavor or its content cannot be parsed.
     */
    public void actionPerformed (ActionEvent e)
    {
    	TextEditorComponent target;
    	Transferable t;
    	target = getCurrentEditor();
    	if (target == null) return;
	
    	    t = ClipboardUtils.getClipboardContents(this);
    	    // The element selection is read before the flavor check, but it is only used after the
    	    // fragment has been parsed.
    	    XmlElement[] sel = target.getEditor().getSelectedElements();
    	if (!( t.isDataFlavorSupported(TransferFlavors.xmlFlavor) ||
                	    t.isDataFlavorSupported(TransferFlavors.applicationXmlFlavor)))
    	    {
		    System.err.println ("AbstractPasteAction.actionPerformed "+
		    			"while clipboard does not support " + 
		    			"TEXT_XML or APP_XML");
    		return;
    	    }


	DocumentFragment fragment = ClipboardTransferable.toDocumentFragment(t);

	if (fragment == null) {
	  System.err.println("Could not parse clipboard, aborting action");
	  return;
	}

    	// Only a selection of exactly one element takes the element path. A null selection, an
    	// empty one or several elements all fall through to the text-offset path. Any exception
    	// from either insert is printed to standard error with the action's name and is not
    	// rethrown.
    	if (sel != null && sel.length == 1)
 	    // There is an explicit XML selection, paste into it.
      try
  		{
	    XmlElement ref = sel[0];
	    // The subclass chooses the container and the offset. For the paste-after variant, a
	    // selected third child (child index 2) gives its parent as container and offset 3.
	    ElementContainer targetElement = getTargetElement (ref);
	    insertFragment(targetElement, getInsertOffset (ref), fragment);
  		}
		catch (Exception ex) {
		    System.err.println("Exception[2] for " + getValue(Action.NAME) +
				       ": " + ex);
		}
    	else {
    	    // There is no XML selection.
    	    // Paste the contents of the clipboard in the editable element,
    	    // using the selection's end offset as reference
    	    EditableElement ed = target.getEditableElement();
    	    // The fragment goes in at the selection's end offset, so with text 5..12 selected it
    	    // is inserted at 12; this method does not remove the selected text.
    	    int offset = target.getSelectionEnd();
      try
      		{
    	    insertFragment(ed, offset, fragment);
      		}
      catch (Exception ex) {
		    System.err.println("Exception[1] for " + getValue(Action.NAME) +
				       ": " + ex);
      		}
    	}
    }

  /**
   * Both overloads cast the target's document to XmlDocument and pass includesContent() through:
   * without it the fragment's text is left out.
   */
  protected void insertFragment(ElementContainer targetElement, 
				int offset, 
				DocumentFragment fragment)
  {
    ((XmlDocument) targetElement.getDocument()).insertFragmentAt(targetElement, offset, fragment, includesContent());
  }


  /**
   * Chosen over the ElementContainer overload because the argument's static type is
   * EditableElement; this one hands the fragment to insertDOMNodeInText.
   */
  protected void insertFragment(EditableElement targetElement, 
				int offset, 
				DocumentFragment fragment)
  {
    ((XmlDocument) targetElement.getDocument()).insertDOMNodeInText(targetElement, offset, fragment, includesContent());
  }


  protected abstract ElementContainer getTargetElement(XmlElement targetNode);

  protected abstract XmlEditorModel getTargetParent(XmlElement targetNode);

  protected abstract int getInsertOffset(XmlElement targetNode);

  protected abstract int getInsertIndex(XmlElement targetNode);

  /**
   * true pastes the fragment with its text, false pastes its structure only; the value is passed
   * unchanged to both insert calls.
   */
  protected abstract boolean includesContent();


} // class AbstractPasteAction
