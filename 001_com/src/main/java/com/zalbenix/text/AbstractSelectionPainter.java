/*
 * Base class for highlight painters that draw the element selection and also listen for selection
 * changes. detach binds the painter to a pane and registers it as a listener on that pane's model;
 * before that it calls attach to release any earlier pane, which unregisters the painter and
 * clears both references.
 */
package com.zalbenix.text;

import com.zalbenix.text.views.TreeViewLayout;

import java.awt.Graphics;
import java.awt.Shape;

public abstract class AbstractSelectionPainter implements HighlightPainter, com.zalbenix.text.event.SelectionListener2 {



    ////// Attributes ////////////////////////////////////////////////////////////////////////////////



    AbstractXMLEditorPane	editor;
    XmlEditor		model;


    //////////////////////////////////////////////////////////////////////////////////////////////////



    ////// Methods



    public void detach(AbstractXMLEditorPane editor) {
        // Passing the pane that is already bound does nothing, so the painter is not added a
        // second time to the same model.
        if (editor != this.editor) {
            if (this.editor != null) {
                attach(this.editor);
            }
            this.editor = editor;

            if (this.editor != null) {
                model = this.editor.getEditor();
                model.addListener(this);
            }
        }
    }
    public void attach(AbstractXMLEditorPane editor) {
        if (model != null) {
            // model is null when no pane is bound, so the removal step is skipped in that case;
            // the argument itself is not read.
            model.removeListener(this);
        }
        model = null;
        this.editor = null;
    }
    public AbstractXMLEditorPane getEditor() {
        return editor;
    }



    ////// HighlightPainter Implementation



    public abstract void paintHighlights(Graphics g, Shape bounds, XmlElement[] selection, TreeViewLayout root);



    ///// SelectionListener2 Implementation



    public abstract void selectionChanged(com.zalbenix.text.event.SelectionEvent2 e);
}
