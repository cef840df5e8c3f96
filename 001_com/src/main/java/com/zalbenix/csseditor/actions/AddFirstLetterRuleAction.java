package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.MediaRule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSStyleRule;

/**
* The add first-letter rule action.
* 
*  
*/
public class AddFirstLetterRuleAction extends AbstractAction {
    private CSSEditor editor;

    public AddFirstLetterRuleAction( CSSEditor editor_ ) {
	super("addfirstletterruleaction");
	editor = editor_;
    }
    
    public void actionPerformed(ActionEvent ae) {
	// get the name of the selected node
	String name = editor.getSelectedRuleName();
	if ( name == null )
	    return;

	// For a selected rule named p this gives p:first-letter, and the style sheet then receives
	// "p:first-letter{ }".
	String value = name + ":first-letter";		
	// the media node is the grandparent of the selected node
	DefaultMutableTreeNode ruleNode = (DefaultMutableTreeNode)
	    ( (DefaultMutableTreeNode) editor.getRulesTree().getSelectionPath().getLastPathComponent() ).
	    getParent().getParent();
	// The grandparent node must hold a MediaRule. Its name decides which media block receives the
	// new rule.
	CSSStyleRule rule = (CSSStyleRule) editor.getCSS().addRuleInMedia(
	    value + "{ }", // Add the braces required
	    ((MediaRule)ruleNode.getUserObject()).getName() );
	editor.getRulesTree().addStyleRule( rule, ruleNode );
	editor.getRulesTree().selectRule( rule );
    }
}
