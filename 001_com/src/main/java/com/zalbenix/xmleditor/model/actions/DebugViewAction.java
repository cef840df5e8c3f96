/*
 * Debugging aid, built in two steps. Running the action arms the current pane: it adds this object
 * as mouse and motion listener and sets a crosshair cursor. The next click dumps the view under
 * the pointer to standard error at the chosen debug level and then disarms the pane. A drag
 * disarms it without a dump. Moving the pointer prints each newly entered view.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.XMLEditorPane;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.PrintWriter;

import javax.swing.text.View;

/**
 * This action allows the user to select a view and dump contents.
 *
 */
public final class DebugViewAction extends EditorAction
                                   implements MouseListener,
				              MouseMotionListener {
    /**
     * Non-null only while a pane is armed; clearEditorPane resets it.
     */
    XMLEditorPane	editorPane;
    /**
     * Last view seen under the pointer, used by mouseMoved to print only on change.
     */
    View	view;
    int		debugLevel = 0;

    public DebugViewAction(int debugLevel)
    {
	// The level is part of the action name, so level 2 gives "debug-view2" and each level is its
	// own action.
	super("debug-view" + debugLevel);
	this.debugLevel = debugLevel;
    }

    public void actionPerformed(ActionEvent e) {
	XMLEditor editor = XMLEditor.getInstance();
	XMLEditorPane targetComponent = editor.getCurrentEditorPane();
	if (targetComponent == null) {
	    return;
	}

	// Re-arming first disarms the previous pane, so it does not keep the crosshair or a second set
	// of listeners.
	if (editorPane != null) {
	    clearEditorPane();
	}
	editorPane = targetComponent;
	editorPane.addMouseListener(this);
	editorPane.addMouseMotionListener(this);
	editorPane.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    } // actionPerformed

    /**
     * The cursor and the listeners are reset through editorPane before it is set to null;
     * reversing that order would throw NullPointerException.
     */
    private void clearEditorPane() {
	editorPane.setCursor(Cursor.getDefaultCursor());
	editorPane.removeMouseListener(this);
	editorPane.removeMouseMotionListener(this);
	editorPane = null;
	view = null;
    }

    public void mouseClicked(MouseEvent e) {
	view = editorPane.getViewAtPoint(e.getPoint());
	try {
	    System.err.println("DUMPING VIEW");
	    PrintWriter err = new PrintWriter(System.err);
            ((XMLView) view).debugPrint(err, debugLevel, 0);
	    err.flush();
	} catch(Exception x) {
	    x.printStackTrace();
	}
        // Runs after the dump whether or not it succeeded, so a click always disarms the pane.
        clearEditorPane();
    }


    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    public void mouseDragged(MouseEvent e) {
        // Dragging cancels the inspection without dumping anything.
        clearEditorPane();
    }

    public void mouseMoved(MouseEvent e) {
	View v = editorPane.getViewAtPoint(e.getPoint());
	// Moving within one view prints nothing; only a change of view prints its element name.
	if (v != view) {
	    view = v;
	    System.err.println("Over view: " + view + " for element: " + view.getElement().getName());
	}
    }

}
