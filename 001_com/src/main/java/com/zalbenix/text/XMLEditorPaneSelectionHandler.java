package com.zalbenix.text;

import com.zalbenix.text.views.TreeViewLayout;
import com.zalbenix.utils.Encodings2;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Caret;

/**
 * Turns shift-click and drag gestures on an {@link XMLEditorPane} into element
 * selection events, and clears the element selection when the caret moves
 * while editing.
 */
public class XMLEditorPaneSelectionHandler extends DefaultSelectionHandler implements MouseMotionListener, MouseListener, CaretListener {



    ///// Attributes ////////////////////////////////////////////////////////////////////////////////



    /** Caret dot and mark as last seen by {@link #caretUpdate} */
    private int lastDot = 0;
    private int lastMark = 0;

    /** first point that the user pressed down */
    Point startPoint = new Point(-1, -1);

    /**
     * Next selection point. This is where the point is now, or where it was
     * when the mouse button was released
     */
    Point endPoint = new Point(-1, -1);

    /**
     * Mouse has been dragged since the button was (or wasn't) pressed down.
     */
    boolean dragged = false;


    //////////////////////////////////////////////////////////////////////////////////////////////////



    /** Time stamp of the last handled mouse event, used to skip repeated events */
    static long lastEventWhen = 0;



    ////// Constructors

    public XMLEditorPaneSelectionHandler() {
        if (DEBUG) {
            System.out.println("XMLEditorPaneSelectionHandler: <init>");
        }
    }



    ////// Methods

    /**
     * Convenience -- return the editor this handler is responsible for
     */
    protected XMLEditorPane getEditor() {
        return (XMLEditorPane) getEditorContext();
    }

    /**
     * Set <em>endPoint</em>, and constrain the result to the size of the
     * editor.
     */
    protected void updateEndPoint(Point p) {
        // The given Point is kept, not copied, and clamped in place, so the caller's object
        // changes too.
        endPoint = p;

        Dimension d = getEditor().getSize();
        // Keeps each coordinate within 0..size. With a width of 400, x = -15 becomes 0 and x = 520
        // becomes 400.
        endPoint.x = Math.max(Math.min(endPoint.x, d.width), 0);
        endPoint.y = Math.max(Math.min(endPoint.y, d.height), 0);
    }

    // override the superclass method to collapse any text selection before firing
    public void fireSelectionEvent(com.zalbenix.text.event.SelectionEvent2 e) {
        // While this is set, caretUpdate ignores caret moves, including the setDot below, so a
        // selection event never clears the element selection.
        notifying = true;

        Caret c = getEditor().getCaret();

        int p = c.getDot();
        // Collapses any text selection to the dot before listeners are told about the element
        // selection.
        if (p != c.getMark()) {
            c.setDot(p);
        }

        super.fireSelectionEvent(e);
        notifying = false;
    }
    public void refreshView() {
        // only applicable when editing
        if (!isEditing()) {
            return;
        }

        // Copy before clearing so the event can report what was deselected; an empty selection
        // gives an empty array.
        XmlElement[] deselected = new XmlElement[selection.size()];
        selection.copyInto(deselected);

        selection.removeAllElements();
        pending = false;
        dragged = false;

        // Type 0 carries only removed elements.
        fireSelectionEvent(new com.zalbenix.text.event.SelectionEvent2(0, null, deselected, this));
    }

    public Point getLocation() {
        return endPoint;
    }

    public void removeEditorContext(EditorContext c) {
        if (!(c instanceof XMLEditorPane)) {
            throw new IllegalArgumentException("XMLEditorSelectHandler only works with XMLEditorPane");
        }

        if (DEBUG) {
            System.err.println("XMLEditorPaneSelectionHandler.install");
        }

        super.removeEditorContext(c);

        XMLEditorPane p = (XMLEditorPane) c;
        p.addMouseMotionListener(this);
        p.addMouseListener(this);
        p.addCaretListener(this);
    }
    public void addEditorContext(EditorContext c) {
        if (!(c instanceof XMLEditorPane)) {
            throw new IllegalArgumentException("XMLEditorSelectHandler only works with XMLEditorPane");
        }
        XMLEditorPane p = (XMLEditorPane) c;
        p.removeMouseListener(this);
        p.removeMouseMotionListener(this);
        p.removeCaretListener(this);

        super.addEditorContext(c);
    }



    ///// MouseMotionListener Implementation ////////////////////////////////////////////////////////



    public synchronized void mouseDragged(MouseEvent e) {
        // An event with the same timestamp as the last handled one is a repeat and is skipped. The
        // stamp is static, so it is shared by all handlers.
        if (lastEventWhen == e.getWhen()) {
            return;
        }

        dragged = true;
        if (pending) {
            if (DEBUG) {
                System.out.println("expending/reducing selection");
            }

            updateEndPoint(e.getPoint());
            // Snapshot of the old selection, compared with the new one below.
            Vector bef = (Vector) selection.clone();
            selection.removeAllElements();

            // rectangle spanning the two coordinates
            Rectangle sel = new Rectangle(startPoint);
            // Starts as an empty rectangle at startPoint and grows to cover endPoint, whatever the
            // drag direction. Start (50,80) and end (20,100) give x=20, y=80, w=30, h=20.
            sel.add(endPoint);

            ((TreeViewLayout) getEditor().getRootView()).getElementsWithin(sel, getEditor().getVisibleEditorRect2(), selection);


            XmlElement[] rem;
            XmlElement[] add;
            Vector change = new Vector();
            // The first difference fills rem; the second, with the arguments swapped, fills add.
            Encodings2.collectDifference(bef, selection, change);
            rem = new XmlElement[change.size()];
            change.copyInto(rem);

            // change is reused, so it must be emptied between the two differences.
            change.removeAllElements();
            Encodings2.collectDifference(selection, bef, change);
            add = new XmlElement[change.size()];
            change.copyInto(add);

            if (DEBUG) {
                System.out.println("removed: " + rem.length);
                for (int i = 0; i < rem.length; i++) {
                    System.out.println(rem[i].getTagName());
                }

                System.out.println("added: " + add.length);
                for (int i = 0; i < add.length; i++) {
                    System.out.println(add[i].getTagName());
                }
            }


            // Type 3 is fired on every drag step, even when add and rem are both empty.
            fireSelectionEvent(new com.zalbenix.text.event.SelectionEvent2(3, add, rem, this));
        }

        // Recorded even when no selection is pending.
        lastEventWhen = e.getWhen();
    }
    public synchronized void mouseMoved(MouseEvent e) {}



    ///// MouseListener Implementation



    public synchronized void mouseClicked(MouseEvent e)  {}
    public synchronized void mouseEntered(MouseEvent e)  {}
    public synchronized void mouseExited(MouseEvent e) {}
    public synchronized void mousePressed(MouseEvent e) {
        if (DEBUG) System.out.println("XMLEditorSelectHandler.mousePressed("+e+")");

        if (lastEventWhen == e.getWhen()) {
            return;
        }

        // shift + left button starts an element selection
        if (e.isShiftDown() && SwingUtilities.isLeftMouseButton(e)) {

            if (DEBUG) System.out.println("beginning selection shift at: " + getEditor().getElementNameAtPoint(e.getPoint()));

            XmlElement elm[] = null;

            // Only outside editing does a shift-click select a single element. Without meta, a
            // click on an EditableElement selects its parent instead.
            if (!isEditing()) {
                XmlElement el = getEditor().getElementAtPoint(e.getPoint());

                elm = new XmlElement[1];
                if (!e.isMetaDown() && (el instanceof EditableElement)) {
                    el = (XmlElement) el.getParentElement();
                }
                elm[0] = el;
                selection.insertSorted(el);
            } else {
                // deselect previous
                // fire deselection event
                refreshView();
            }

            // Control held gives a changeCount of 1, otherwise 0.
            changeCount = e.isControlDown() ? 1 : 0;
            pending = true;

            // Both names point at one Point. updateEndPoint later replaces endPoint, so startPoint
            // is never clamped. While editing, elm stays null and the type-1 event carries none.
            endPoint = startPoint = e.getPoint();

            // fire selection event
            fireSelectionEvent(new com.zalbenix.text.event.SelectionEvent2(1, elm, null, this));

            // Consumed so later listeners that check isConsumed leave the gesture alone.
            e.consume();
        }

        lastEventWhen = e.getWhen();
    }
    public synchronized void mouseReleased(MouseEvent e) {
        if (lastEventWhen == e.getWhen()) {
            return;
        }

        // o.w. we haven't generated a selection event
        if (!dragged && pending) {
            if (DEBUG) System.out.println("mouse released without drag == single click at: " + e.getWhen());

            updateEndPoint(e.getPoint());
            fireSelectionEvent(new com.zalbenix.text.event.SelectionEvent2(2, null, null, this));
        } else if (SwingUtilities.isLeftMouseButton(e) && pending) {

            if (DEBUG) System.out.println("end selection of selection");

            updateEndPoint(e.getPoint());
            fireSelectionEvent(new com.zalbenix.text.event.SelectionEvent2(2, null, null, this));
        }

        // Reset on every release, whichever branch ran.
        pending = false;
        dragged = false;
        lastEventWhen = e.getWhen();
    }



    ///// CaretListener Implementation



    /**
     * Clears the element selection when both dot and mark move while editing
     */
    public void caretUpdate(CaretEvent e) {
        // Returns before the positions are stored, so the next update compares with the caret as
        // it was before the notification.
        if (notifying) {
            return;
        }

        // Dot and mark must both have moved; moving only the dot, as when extending a text
        // selection, keeps the element selection.
        if (isEditing() && (e.getDot() != lastDot) && (e.getMark() != lastMark)) {
            refreshView();
        }

        lastDot = e.getDot();
        lastMark = e.getMark();
    }


}
