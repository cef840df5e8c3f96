/*
 * Handles mouse gestures on an XmlElementTree. A popup trigger is deferred to the event queue.
 * There the element under the pointer becomes the selection unless it is already selected, and
 * then a double click opens the attributes dialog or a single click shows the node popup. A
 * separate double-click handler opens a details dialog, but only for elements whose
 * getLineNumber() returns 5. Every dialog is reached through the editor singleton's dialog
 * director.
 */
package com.zalbenix.xmleditor.tree;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.ui.ClickAdapter;
import com.zalbenix.xmleditor.XMLEditor;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

class XmlElementTreeMouseListener extends ClickAdapter {

    private final XmlElementTree tree;
    XmlElementTreeMouseListener(XmlElementTree tree_) {
        tree = tree_;
    }

    protected void onPopup(MouseEvent event) {
        final int x = event.getX();
        final int y = event.getY();
        // The coordinates and click count are copied into finals so that the deferred Runnable can
        // still read them after this event has been dispatched.
        final int clickCount = event.getClickCount();

        System.err.println("doPopup at: " + x + "," + y + " count=" + clickCount);
        // handleClick runs later on the event dispatch thread, after the events already queued.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                handleClick(x, y, clickCount);
            }
        });

    }

    /**
     * Does nothing when no path lies under the point or when the last path component is not an
     * XmlElement.
     */
    private void handleClick(int x, int y, int clickCount) {
        TreePath path = tree.getPathForLocation(x, y);
        if (path == null) {
            return;
        }

        Object obj = path.getLastPathComponent();
        if (!(obj instanceof com.zalbenix.text.XmlElement)) {
            return;
        }

        final com.zalbenix.text.XmlElement p = (com.zalbenix.text.XmlElement) obj;
        com.zalbenix.text.XmlElement selected[] = tree.getSelection().getSelectedElements();
        // An element that is already part of a multi-selection leaves that selection untouched.
        // Any other element replaces the selection with itself alone.
        boolean smallerSelection = true;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] == p) {
                smallerSelection = false;
                break;
            }
        }
        if (smallerSelection) {
            // the clicked element is not part of the selection,
            // so select only the clicked element
            tree.getSelection().setSelection(new com.zalbenix.text.XmlElement[]{p});
        }

        EditorDocument doc = (EditorDocument) p.getDocument();

        // A count of 2 opens the attributes dialog only for an XmlEditorModel whose parser reports
        // attributes. A double click on an element without attributes, or any count other than 1
        // or 2, shows nothing.
        if ((clickCount == 2) &&  // double click 
                (p instanceof com.zalbenix.text.XmlEditorModel) &&
                doc.getXmlParser().hasAttributes((com.zalbenix.text.XmlEditorModel) p)) { // element has attributes
            XMLEditor.getInstance().getDialogDirector().showAttributesDialog((com.zalbenix.text.XmlEditorModel) p, false);
        } else if (clickCount == 1) {
            XMLEditor.getInstance().getDialogDirector().showNodePopup(p, tree, x, y);
        }

    }

    protected void onDoubleClick(MouseEvent event) {
        TreePath path = tree.getPathForLocation(event.getX(), event.getY());
        if (path == null) {
            return;
        }

        Object obj = path.getLastPathComponent();
        if (!(obj instanceof com.zalbenix.text.XmlElement)) {
            return;
        }

        final com.zalbenix.text.XmlElement p = (com.zalbenix.text.XmlElement) obj;
        // Only elements whose getLineNumber() returns 5 get the details dialog. The cast requires
        // such an element to be a SystemIdentified.
        if (p.getLineNumber() == 5) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    XMLEditor.getInstance().getDialogDirector().showDetailsDialog((SystemIdentified) p);
                }
            });
        }
    }

}
