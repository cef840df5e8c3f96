package com.zalbenix.xmleditor.model.actions;

import java.awt.event.ActionEvent;

/**
 * An action that shows the insert dialog as a modal dialog.
 *
 */
public class ShowInsertDialogModalAction extends ShowInsertDialogAction
{
    
    public ShowInsertDialogModalAction ()
    {
	super ("showinsertdialogmodalactionname");
    } // constructor
    
    
    public void actionPerformed (ActionEvent e)
    {
	
	// Forces the insert dialog modal for this call only, then restores the earlier modality; an
	// exception from the superclass call skips the restore.
	boolean wasModal = getDialogDirector2().getInsertElementDialog().isModal(); 
	getDialogDirector2().getInsertElementDialog().setModal(true);
	super.actionPerformed(e);
	getDialogDirector2().getInsertElementDialog().setModal(wasModal);
	
    } // actionPerformed
    
    
} // class ShowInsertDialogModalAction
