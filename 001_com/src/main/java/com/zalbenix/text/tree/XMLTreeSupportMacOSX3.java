package com.zalbenix.text.tree;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;

/**
 * Drag and drop support for <i>Mac OS X</i>: the drop action is taken from
 * the user action recorded during the drag.
 */
public class XMLTreeSupportMacOSX3 extends XMLTreeSupport2 {
    public static final boolean DEBUG = false;

    /**
     * This field is static, so it is shared by all trees of this class. It is written by
     * setUserAction during a drag and read in drop through getDropAction. It starts as MOVE.
     */
    protected static int dropAction = DnDConstants.ACTION_MOVE;

    static {
        // Fix for MacOSX
        dragImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        dragOffset = new java.awt.Point(1, 1);
    }

    protected void initListeners() {
        dropTargetListener = new MyDropTargetListener();
        dragSourceListener = new MyDragSourceListener() {
            // Records the user action without calling updateCursor, so the cursor is not changed
            // while dragging over the source.
            public void dragOver(DragSourceDragEvent event) {
                userAction = event.getUserAction();
                setUserAction(event);
            }
        };
    }

    /**
     * Returns the drop action recorded by setUserAction instead of the
     * event's drop action. MOVE is the default.
     */
    protected int getDropAction(DropTargetDropEvent dtde) {
        return dropAction;
    }

    protected void setUserAction(DragSourceDragEvent event) {
        // capture the user action here
        if (event.getUserAction() == DnDConstants.ACTION_MOVE) {
            dropAction = DnDConstants.ACTION_MOVE;
        } else {
            dropAction = DnDConstants.ACTION_COPY;
        }
    }
}// class
