/*
 * Stores a decoration object as a property of the document in the pane being edited, then switches
 * that pane to an XML editor pane if it is not one already. The wait cursor is set on the editor
 * instance before this work and restored afterwards on each path. Concrete subclasses supply
 * actionPerformed and pass their chosen decoration to applyDecoration.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.PaneSwitcher;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 *   The <b>DecoratingAction</b> is an action that applies a decoration
 *   to the current document.
 */
public abstract class DecoratingAction extends AbstractAction {

    public DecoratingAction(String actionName){
        super(actionName);
        setEnabled(true);
    }

    public abstract void actionPerformed(ActionEvent actionevent);

    /**
     * Applies a <code>Decoration</code> on the current document.
     * @param decoration decoration to apply.
     */
    public void applyDecoration(Object decoration){
        final XMLEditor instance = XMLEditor.getInstance();
        TextEditorComponent textpane = XMLEditor.getCurrentEditingPane();
        instance.setWaitCursor();

        // A null pane gives a null document, so the property step is skipped and only the cursor
        // is restored.
        Document document = textpane != null ? textpane.getDocument() : null;
        if(document != null)
        {
            // The decoration is kept on the document under the "views.decoration" key, so code
            // that reads it takes it from the document and not from this action.
            document.putProperty("views.decoration", decoration);
        }
        if(textpane != null && !(textpane instanceof XMLEditorPane))
        {
            PaneSwitcher.switchToXMLEditor(textpane);
            // After the switch, the cursor reset is queued with invokeLater, so it runs behind the
            // events already pending on the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    instance.restoreCursor();
                }
            });
            return;
        }
        else
        {
            instance.restoreCursor();
            return;
        }
    }
}
