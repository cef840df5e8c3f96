package com.zalbenix.text.tree;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.event.InputEvent;

/**
 * Drag and drop support for <i>Mac OS X</i> that derives the drop action from
 * the gesture modifiers of the drag.
 */
public class XMLTreeSupportMacOSX4 extends XMLTreeSupportMacOSX3 {

    public void init(XMLTree aTree){
    	super.init(aTree);
        // disable the tree's own drag handling
        aTree.setDragEnabled(false);
    }

    public void setUserAction(DragSourceDragEvent event) {
        // capture the user action here: button 1 without alt is a move
        int mask1 = InputEvent.BUTTON1_DOWN_MASK;
        int mask2 = InputEvent.ALT_DOWN_MASK;
        int flags = event.getGestureModifiersEx();
        // Button 1 alone gives MOVE. Button 1 with alt, or no button 1 at all, gives COPY.
        if ((flags & (mask1 | mask2)) == mask1) {
            dropAction = DnDConstants.ACTION_MOVE;
        } else {
            dropAction = DnDConstants.ACTION_COPY;
        }
    }

    public void dragGestureRecognized(DragGestureEvent dge) {
        /*
         * An alt-drag starts a copy; otherwise the last recorded drop action
         * is used.
         */
        
        if((dge.getTriggerEvent()).isAltDown() == true){
        	dropAction = DnDConstants.ACTION_COPY;
        }
        
        dragGestureRecognized(dge, dropAction);
    }
}// class
