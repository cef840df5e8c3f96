/*
 * Shows the find-rule dialog, creating it on first use and reusing the same instance afterwards.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.FindStyleRuleDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
* The 'find rule' menu item action.
* 
*  
*/
public class FindRuleAction extends AbstractAction {
    private CSSEditor editor;
    public FindStyleRuleDialog findRuleDialog; // ...created on demand

    public FindRuleAction( CSSEditor cssEditor ) {
	super("findrule");
	editor = cssEditor;
    }
    public void actionPerformed( ActionEvent ae ) {
	getFindRuleDialog().show();
    }

    /**
     * getFindRuleDialog.
     * 
     * @return FindStyleRuleDialog
     */
    public FindStyleRuleDialog getFindRuleDialog() {
	// The dialog is built on the first call through either actionPerformed or this getter. The
	// public field then keeps that one instance, so anything held in the dialog carries over
	// between searches.
	if ( findRuleDialog == null ) {
	    findRuleDialog = new FindStyleRuleDialog( editor );
	}
	return findRuleDialog;
    }
}
