package com.zalbenix.text.tree;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.ElementContainer;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.datatransfer.ClipboardTransferable;
import com.zalbenix.ui.AutoscrollDropTarget;
import com.zalbenix.ui.TreeUtils;
import com.zalbenix.utils.ClipboardUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.DocumentFragment;

/**
 * An utility class that takes care of DnD and extends
 * TreeRendererFactory to show a border around a node.
 * This is useful to show what is the parent for the drag.
 */
public class XMLTreeSupport2 extends TreeRendererFactory implements DragGestureListener, ActionListener, Autoscroll {

    /**
     * flag that controls if the clipboard still has to be cleared, used for the
     * empty string hack.
     */
    static boolean clipboardInitialized = true;

    /**
     * Delay in milliseconds before a collapsed row under the pointer is expanded. dragOver
     * restarts the timer on every pointer move, so a row only expands after the pointer has rested
     * on it for a full second.
     */
    public static final int EXPAND_COLLAPSE_TIME = 1000;

    public static final boolean DEBUG = false;

    /**
     * The default DragSource.
     */
    private DragSource dragSource = DragSource.getDefaultDragSource();

    /**
     * This listens to all drag gesture related events for the current DragSource.
     */
    protected DragSourceListener dragSourceListener;

    /**
     * The one and only DropTarget for this tree.
     */
    private DropTarget dropTarget;

    /**
     * Listens to changes in dropTarget.
     */
    protected DropTargetListener dropTargetListener;

    /**
     * The image shown while dragging.
     */
    protected static BufferedImage dragImage = null;

    /**
     * When dragging, this is the offset used to display the dragImage.
     */
    protected static Point dragOffset = null;

    /**
     * The default border used by renderers for the drop location node.
     */
    protected static final Border defaultBorder = new JLabel().getBorder();

    /**
     * A timer controlling when a path is expanded while hovering over it during
     * a DnD operation.
     */
    protected Timer autoscrollTimer;
    /**
     * This is the row that the hover is currently in.
     */
    protected int hoverRow = -1;

    /**
     * Border drawn around the cell in the row the mouse is currently in.
     */
    protected Border dropIndicatorBorder;

    /**
     * The drop parent, drop index and insert position are recomputed by updateDropTarget from the
     * hover row and the drop area. dropIndex is -1 when no node is under the pointer, and
     * insertPosition is 0 for IN and BEFORE and 1 for AFTER.
     */
    protected XmlElement dropParent;

    protected XmlElement hoverNode;

    protected int dropIndex;
    protected int insertPosition;

    /**
     * initListeners must run before the AutoscrollDropTarget is built, because that constructor
     * receives dropTargetListener. A subclass's listeners only take effect because they are
     * created at this point.
     */
    public void init(XMLTree aTree) {
        super.init(aTree);

        initListeners();

        // Create our timer. The timer will fire an action event after the
        // given delay. It is started in dragEnter()
        // and stopped in dragExit() or drop().
        autoscrollTimer = new Timer(EXPAND_COLLAPSE_TIME, this);

        // We are the DragGestureListener of the DragSource
        dragSource.createDefaultDragGestureRecognizer(aTree, // the component to
                                                             // watch
                DnDConstants.ACTION_COPY_OR_MOVE, // the actions we accept
                this); // the listener that we are

        // Make our JTree a drop target with an AutoscrollDropTarget, with
        // our listener listening for changes and us as the scroller.
        dropTarget = new AutoscrollDropTarget(aTree, // component
                                                     // associated
                DnDConstants.ACTION_COPY_OR_MOVE, // the actions we accept
                dropTargetListener, // the listener
                this); // scroller

        /**
         * Border to draw around a drop target
         */
        dropIndicatorBorder = new DnDBorder(Color.black, 2);
    }

    /**
     * Creates the drop target and drag source listeners. This method is
     * intended to be overridden when subclasses use other listeners - e.g.
     * a MacOSX specific one.
     */
    protected void initListeners() {
        // Called from init before the drop target and the gesture recognizer are created. Both
        // fields must be non-null by the time it returns.
        dropTargetListener = new MyDropTargetListener();
        dragSourceListener = new MyDragSourceListener();

    }

    /**
     * Create the ElementTreeCellRenderer used for elements.
     * @return an ElementTreeCellRenderer.
     */
    public ElementTreeCellRenderer createTreeCellRenderer() {
        return new DnDElementRenderer(tree.getResources());
    }

    // Implementation of the Autoscroll interface
    public Insets getAutoscrollInsets() {
        // The autoscroll zones are 10-pixel bands just inside the top and bottom of the visible
        // area. With the visible area at y 100 and height 300, and the tree 1000 high, the insets
        // are 110 at the top and 610 at the bottom, so the bands are 100..110 and 390..400.
        Rectangle r = tree.getVisibleRect();
        Dimension size = tree.getSize();
        Insets i = new Insets(r.y + 10, 0, size.height - (r.y + r.height) + 10, 0);
        return i;
    }

    /**
     * Scrolls 10 pixels toward whichever half of the view the pointer is in, clamped to the tree.
     * With the tree 1000 high and the view 300 high, r.y never goes above 700 or below 0.
     */
    public void autoscroll(Point location) {
        Rectangle r = tree.getVisibleRect();
        if (location.y > r.y + r.height / 2) {
            Dimension size = tree.getSize();
            r.y = Math.min(r.y + 10, size.height - r.height);
        } else {
            r.y = Math.max(r.y - 10, 0);
        }
        tree.scrollRectToVisible(r);
    }

    // Implementation of the ActionListener interface
    public void actionPerformed(ActionEvent actionEvent) {
        // The hover row is read again inside run(), because a dragExit or drop queued before it
        // may already have reset it to -1.
        if (getHoverRow() == -1) {
            return;
        }
        // Expand when the user hovers over a path and waits
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Anything to expand?
                int hoverRow = getHoverRow();
                if (hoverRow != -1) {
                    if (!tree.isExpanded(hoverRow)) {
                        tree.expandRow(hoverRow);
                        // Repaints the row so that its drop border is drawn correctly after the
                        // expansion.
                        repaintRow(hoverRow);
                    }
                }
            }
        });
    }

    protected int getHoverRow() {
        return hoverRow;
    }

    protected void repaintRow(int row) {
        // The tree model must be a DefaultTreeModel here. getPathForRow returns null for -1 or for
        // a row that no longer exists, and such rows are skipped.
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        TreePath path = tree.getPathForRow(row);
        if (model != null && path != null) {
            model.nodeChanged((TreeNode) path.getLastPathComponent());
        }
    }

    protected void refreshNode(TreeNode n) {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        if (model != null) {
            model.nodeStructureChanged(n);
        }
    }

    // update the hover row and update the jTree so that the hover node
    // border gets repainted.
    protected void setHoverRow(int row) {
        int oldHoverRow = hoverRow;
        hoverRow = row;
        // Update jTree if necessary
        if (hoverRow != -1) {
            // Clearing the row to -1 repaints the previous row so that its drop border disappears.
            repaintRow(hoverRow);
        }
        if (oldHoverRow != -1 && oldHoverRow != hoverRow) {
            repaintRow(oldHoverRow);
        }
    }

    /**
     * Checks if the given nodes can be dragged with the given action. A move
     * also requires that the document can delete and detach the nodes.
     */
    protected boolean canDropNodes(XmlElement[] nodes, int initialAction) {

        if (nodes != null && nodes.length > 0)
            ;
        // A null or empty selection is never draggable. A copy, or any action other than a move,
        // needs nothing more.
        if (nodes == null || nodes.length == 0) {
            return false;
        }
        if (initialAction == DnDConstants.ACTION_MOVE) {
            if (((EditorDocument) nodes[0].getDocument()).canDeleteElements(nodes))
                return ((EditorDocument) nodes[0].getDocument()).canDetachElements(nodes);
            else
                return false;
        }
        return true;
    }

    /**
     * Checks if nodes in the given XmlElement array can be moved to the given
     * position under the given parent, and returns true if all conditions in
     * that test are satisfied. <code>nodes</code> contains the nodes that will
     * be removed, if the move takes place successfully.
     */
    protected boolean canMoveNodesTo(XmlElement[] nodes, XmlElement parent, int position) {
        // A drop is refused for a missing selection or a missing parent, and when the first
        // dragged node is the parent itself.
        if (nodes == null) {
            return false;
        }

        if (parent == null) {
            return false;
        }

        if (nodes.length > 0 && nodes[0] == parent) {
            return false;
        }
        // A single node dropped on a parent where both getLineNumber() values are 2 skips every
        // later check. drop() handles this same case through replaceElement.
        if (nodes.length == 1 && nodes[0].getLineNumber() == 2 && parent.getLineNumber() == 2) {
            // moves are special on cdata
            return true;
        }

        // Don't move a node inside of itself

        for (int i = 0; i < nodes.length; i++) {
            if (TreeUtils.isAncestor((TreeNode) parent, (TreeNode) nodes[i])) {
                return false;
            }
        }

        // Other restrictions on movement can be tested here
        if (parent.getLineNumber() != 4 && parent.getLineNumber() != 1 && parent.getLineNumber() != 3) {
            return false;
        }

        // get the insertion point
        XmlElement realParent = null;

        // For these parents, position is turned from an element index into a depth-level position,
        // and the tests below run against parent.getLastChild().
        if (parent.getLineNumber() == 4) {
            // this is a false parent
            if (parent.getElementCount() == position) {
                // insert after the last element
                position = parent.getDepthLevel() + parent.getChildCount2();
            } else {
                XmlElement after = (XmlElement) parent.getElement(position);
                position = after.getDepthLevel();

            }
            // get the right parent in order to be able to perform the next
            // tests
            realParent = parent.getLastChild();
        } else {
            realParent = parent;
        }
        XmlElement ref = realParent.getChildNodeAt(position);

        // Dropping the first node onto its own slot is refused.
        if (nodes.length < 1 || nodes[0] == ref) {
            // do not move the selection on top of itself
            return false;
        }

        if (realParent == nodes[0].getLastChild()) {
            int refLevel = nodes[0].getDepthLevel();

            if (position == refLevel + 1) {
                return false;
            }

            if (position == refLevel) {
                return false;
            }
        }

        // The document has the final say on whether the nodes fit at this position.
        return ((EditorDocument) realParent.getDocument()).canInsertNodes((XmlEditorModel) realParent, position, nodes);
    }

    // Implementation of the DragGestureListener interface.
    public void dragGestureRecognized(DragGestureEvent dge) {
        dragGestureRecognized(dge, dge.getDragAction());
    }

    /**
     * Starts a drag of the selected nodes with the given action.
     */
    public void dragGestureRecognized(DragGestureEvent dge, int dropAction) {
        XmlElement[] nodes = tree.getSelection().getSelectedElements();
        if (canDropNodes(nodes, dropAction)) {
            // The flag is static, so the clipboard is overwritten with an empty string only once
            // per JVM, across all trees.
            if (clipboardInitialized) {
                // clear the clipboard once
                ClipboardUtils.getClipboard().setContents(new StringSelection(""), tree.getEditor().getClipboardListener2());
                clipboardInitialized = false;
            }
            Transferable transferrable = new ClipboardTransferable(nodes);
            try {
                // dragImage and dragOffset are null unless a subclass's static initializer sets
                // them. If startDrag throws, for example because a drag is already in progress, no
                // drag happens and the exception is only printed.
                dge.startDrag(DragSource.DefaultMoveDrop, dragImage, dragOffset, transferrable, dragSourceListener);
            } catch (InvalidDnDOperationException e) {
                System.out.println("Problem in startdrag");
                e.printStackTrace();
            }

        }
    }

    protected boolean canDropHere() {
        // This runs on every drag event. It tests the current tree selection against the last
        // values computed by updateDropTarget.
        return (canMoveNodesTo(tree.getSelection().getSelectedElements(), getDropParent(), getDropIndex()));
    }

    protected XmlElement getDropParent() {
        return dropParent;
    }

    protected int getDropIndex() {
        return dropIndex;
    }

    /**
     * Updates the drop parent, drop index and insert position from the hovered
     * row and the current drop area.
     */
    protected void updateDropTarget() {
        // The hover row must be set before this method runs. With a node present but a drop area
        // of NOWHERE, no branch matches: only hoverNode changes and the previous drop parent,
        // index and position are kept.
        XmlElement oldNode = tree.getNodeForRow(getHoverRow());
        hoverNode = oldNode;
        if (oldNode == null) {
            dropParent = null;
            dropIndex = -1;
            insertPosition = -1;
        } else if (getDropArea() == IN) {
            dropParent = oldNode;
            dropIndex = 0;
            insertPosition = 0;
        } else if (getDropArea() == BEFORE) {
            dropParent = (XmlElement) oldNode.getParentElement();
            dropIndex = dropParent != null ? oldNode.getChildIndex() : 0;
            insertPosition = 0;
        } else if (getDropArea() == AFTER) {
            dropParent = (XmlElement) oldNode.getParentElement();
            // For example, AFTER on the child at index 2 gives dropIndex 3 under the same parent.
            dropIndex = dropParent != null ? oldNode.getChildIndex() + 1 : 0;
            insertPosition = 1;
        }
    }

    /**
     * NOWHERE also covers the pointer being over the empty part of the tree panel.
     */
    public static final int NOWHERE = -1;
    public static final int BEFORE = 0;
    public static final int AFTER = 1;
    public static final int IN = 2;

    protected int dropArea;

    /**
     * This method updates the dropArea to give us an area where we will drop
     * in or before or after.
     */
    protected void updateDropArea(Rectangle enclosingRect, int x, int y) {
        int dropArea;
        if (enclosingRect == null) {
            dropArea = NOWHERE; // we are over the empty part of the
                                // tree panel
        } else {
            // in the lower third of the node
            if (y > enclosingRect.y + 2 * enclosingRect.height / 3) {
                dropArea = AFTER;
            }
            // or in the upper third
            else if (y < enclosingRect.y + enclosingRect.height / 3) {
                dropArea = BEFORE;
            }
            // between: drop in
            else {
                dropArea = IN;
            }
        }
        // Applied through the setter so that an override of setDropArea sees every change.
        setDropArea(dropArea);
    }

    protected int getDropAction(DropTargetDropEvent dtde) {
        // always use this method to obtain the current drop action;
        // subclasses may override it
        return dtde.getDropAction();
    }

    // Hook for subclasses to record the user action of a drag.
    protected void setUserAction(DragSourceDragEvent dsde) {
        // do nothing here
    }

    /**
     * Sets the drag cursor for the given action, depending on whether a drop is
     * possible at the current location.
     */
    protected void updateCursor(DragSourceContext dragSourceContext, int action) {
        // Actions other than MOVE and COPY leave the cursor as it is.
        if (canDropHere()) {
            if (action == DnDConstants.ACTION_MOVE) {
                dragSourceContext.setCursor(DragSource.DefaultMoveDrop);
            } else if (action == DnDConstants.ACTION_COPY) {
                dragSourceContext.setCursor(DragSource.DefaultCopyDrop);
            }
        } else {
            if (action == DnDConstants.ACTION_MOVE) {
                dragSourceContext.setCursor(DragSource.DefaultMoveNoDrop);
            } else if (action == DnDConstants.ACTION_COPY) {
                dragSourceContext.setCursor(DragSource.DefaultCopyNoDrop);
            }
        }
    }

    protected int getDropArea() {
        return dropArea;
    }

    protected void setDropArea(int dropArea) {
        this.dropArea = dropArea;
    }

    // ////////// INNER CLASSES ///////////////
    /**
     * Handle DropTarget events here. The expand timer is stopped at all
     * expected ends of drags.
     */
    protected class MyDropTargetListener implements DropTargetListener {
        /*
         * Last seen drag location
         */
        int lastX, lastY;

        protected MyDropTargetListener() {
        }

        /*
         * Drag Enter Handler invoked as the cursor enters the drop site.
         */
        public void dragEnter(DropTargetDragEvent event) {
            // see what we are over and update
            autoscrollTimer.start();

            java.awt.Point location = event.getLocation();
            lastX = location.x;
            lastY = location.y;
            // The order matters: the hover row must be set before updateDropTarget reads it. The
            // drop area starts as NOWHERE on entry.
            setHoverRow(tree.getRowForLocation(location.x, location.y));
            setDropArea(NOWHERE);
            updateDropTarget();
            if (canDropHere()) {
                event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            } else {
                event.rejectDrag();
            }
        }

        /*
         * Drag Exit Handler invoked as the cursor exits the drop site.
         */
        public void dragExit(DropTargetEvent event) {
            // reset hovernode
            setHoverRow(-1);

            // stop the timer
            autoscrollTimer.stop();
        }

        /*
         * Drag Over Handler as the cursor moves within the drop site. Updates
         * the hover row and the drop target when the location changes.
         */
        public void dragOver(DropTargetDragEvent event) {
            java.awt.Point location = event.getLocation();
            if (location.x != lastX || location.y != lastY) {
                autoscrollTimer.restart();

                lastX = location.x;
                lastY = location.y;
                int rowDropLocation = tree.getRowForLocation(location.x,
                        location.y);

                // update what we are hovering over
                setHoverRow(rowDropLocation);
                // getRowBounds(-1) returns null, which makes the drop area NOWHERE.
                updateDropArea(tree.getRowBounds(rowDropLocation), location.x,
                        location.y);
                updateDropTarget();

            }
            // accept if allowed
            if (canDropHere()) {
                event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            } else {
                event.rejectDrag();
            }
        } // dragOver()

        /*
         * Drop Action Change Handler; nothing to do here.
         */
        public void dropActionChanged(DropTargetDragEvent event) {
        }

        /*
         * Drop Handler invoked when the user drops on the tree. This does the
         * actual insertion, refreshes the tree and stops the timer.
         */
        public void drop(DropTargetDropEvent event) {

            // always obtain the drop action through getDropAction
            int dropAction = getDropAction(event);

            // The hover border and the expand timer are cleared here as well, so neither outlives
            // a refused drop.
            if (!canDropHere()) {
                setHoverRow(-1);
                // Stop the timer
                autoscrollTimer.stop();
                return;
            }

            try {
                // accept only after it is certain that a drop is possible
                event.acceptDrop(dropAction);
                Transferable transferable = event.getTransferable();

                if (!ClipboardTransferable
                        .isSupportedFlavor(transferable)) {
                    setHoverRow(-1);
                    // Stop the timer
                    autoscrollTimer.stop();
                    return;
                }

                DocumentFragment content = ClipboardTransferable.toDocumentFragment(transferable);

                // extract the necessary objects
                XmlElement dropParent = getDropParent();
                int dropIndex = getDropIndex();

                EditorDocument doc = (EditorDocument) dropParent.getDocument();
                // The expansion state is saved before the document changes, because
                // nodeStructureChanged collapses the refreshed subtree. It is restored at the end.
                Vector ex = tree.saveExpansionState((TreeNode) tree.getModel().getRoot());
                XmlEditor editor = tree.getEditor().getEditor();

                // Now do the insertion depending on drop Action
                if (dropAction == DnDConstants.ACTION_MOVE) {
                    // While an editor is editing, the moved nodes come from the editor's selection
                    // rather than from the tree's.
                    if (editor != null && editor.isEditing()) {
                        XmlElement[] nodes = editor.getSelectedElements();
                        editor.refreshView();
                        if (nodes.length == 1 && nodes[0].getLineNumber() == 2 && hoverNode.getLineNumber() == 2) {
                            // insertPosition 0 (IN or BEFORE) passes true and AFTER passes false.
                            doc.replaceElement((EditableElement) nodes[0], (EditableElement) hoverNode, insertPosition == 0);
                        } else {
                            doc.insertFragments(nodes, (ElementContainer) dropParent, dropIndex, content, true);
                        }

                    } else {
                        if (hoverNode.getLineNumber() == 2) {
                            // The plain text is inserted one offset before the hover node's end. A
                            // node spanning 10..20 receives the text at 19.
                            String text = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                            ((EditorDocument) hoverNode.getDocument()).insertString(hoverNode.getEndOffset() - 1, text, null);
                        } else {
                            doc.insertFragmentAt((ElementContainer) dropParent, dropIndex, content, true);
                        }

                    }
                } else if (dropAction == DnDConstants.ACTION_COPY) {
                    // if the target is a text line, we copy the string
                    if (hoverNode.getLineNumber() == 2) {
                        String text = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                        ((EditorDocument) hoverNode.getDocument()).insertString(hoverNode.getEndOffset() - 1, text, null);
                    } else {
                        doc.insertFragmentAt((ElementContainer) dropParent, dropIndex, content, true);
                    }

                } else {
                    // neither copy nor move
                    event.dropComplete(false);
                    return;
                }
                event.getDropTargetContext().dropComplete(true);
                // stop the timer
                autoscrollTimer.stop();
                // Now update the jtree
                refreshNode((TreeNode) dropParent);

                // now expand what we had
                tree.restoreExpansionState(ex);
            }

            catch (BadLocationException e) {
                // An error during insertion is printed and the drop is rejected; the document is
                // not rolled back.
                e.printStackTrace();
                event.rejectDrop();
            } catch (IOException e) {
                e.printStackTrace();
                event.rejectDrop();
            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
                event.rejectDrop();
            }
        }

    }// DropTargetListener

    /**
     * Handles the drag events with the source (DragSource)
     */
    protected class MyDragSourceListener implements DragSourceListener {
        /**
         * The cursor captured on dragEnter is restored when the drag ends. If dragEnter never
         * fired it is null, and DragSourceContext then uses its default cursors.
         */
        Cursor originalCursor;
        int userAction;

        protected MyDragSourceListener() {

        }

        // Implementation of the DragSourceListener interface
        public void dragDropEnd(DragSourceDropEvent event) {
            // redraw the original cursor
            event.getDragSourceContext().setCursor(originalCursor);
            // After a failed drop, drop() may not have run, so the old drop parent is repainted
            // and the hover row and timer are reset here.
            if (!event.getDropSuccess()) {
                XmlElement node = getDropParent(); // get the
                // dropParent
                // it is the old dropParent!
                // refresh it

                DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                if (node != null && model != null) {
                    model.nodeChanged((TreeNode) node);
                }
                setHoverRow(-1);
                // Stop the timer
                autoscrollTimer.stop();

            }
        }

        public void dragEnter(DragSourceDragEvent event) {
            originalCursor = event.getDragSourceContext().getCursor();
            // for MacOSX
            userAction = event.getUserAction();
            setUserAction(event);

            updateCursor(event.getDragSourceContext(), userAction);
        }

        public void dragExit(DragSourceEvent event) {
            updateCursor(event.getDragSourceContext(), userAction);

        }

        public void dragOver(DragSourceDragEvent event) {
            // for MacOSX
            userAction = event.getUserAction();
            setUserAction(event);

            updateCursor(event.getDragSourceContext(), userAction);

        }

        public void dropActionChanged(DragSourceDragEvent event) {
            setUserAction(event);
            userAction = event.getUserAction();
            updateCursor(event.getDragSourceContext(), userAction);
        }

    }

    /**
     * Renderer that draws the drop indicator border around the hovered row.
     */
    class DnDElementRenderer extends ElementTreeCellRenderer {

        DnDElementRenderer(ResourcesSource resources) {
            super(resources);
        }

        /*
         * Adds the drop indicator border to the cell that is being rendered
         * only if we are hovering over it during a dnd operation.
         */
        public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
                boolean exp, boolean leaf, int row, boolean hasFocus) {
            // make the default body
            super.getTreeCellRendererComponent(t, value, sel, exp, leaf, row, hasFocus);

            // if we are hover over the node now, draw a border around it
            if (row == getHoverRow()) {
                // The renderer is shared by all rows, so every other row must have defaultBorder
                // set again, or the border from a previous hover row would stay.
                setBorder(dropIndicatorBorder);
            } else {
                setBorder(defaultBorder);
            }
            return this;
        }

    }

    /**
     * Border whose top or bottom line depends on the current drop area.
     */
    class DnDBorder extends ElementTreeCellRenderer.NodeBorder {

        protected DnDBorder(Color c, int thickness) {
            super(c, thickness);
        }

        /**
         * @return true if top line should be comprised in the border
         */
        public boolean isTopLine() {
            // BEFORE draws only the top line, AFTER only the bottom one, and IN neither.
            return getDropArea() == BEFORE;
        }

        /**
         * @return true if bottom line should be comprised in the border
         */
        public boolean isBottomLine() {
            return getDropArea() == AFTER;
        }
    } // DnDBorder

}
