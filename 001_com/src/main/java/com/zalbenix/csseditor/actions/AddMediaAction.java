/*
 * Asks the user for an at-rule through AtRuleDialog, adds it to the editor's style sheet with the
 * method that matches its keyword, and mirrors it in the rules tree. Text starting with "@media"
 * goes through addMedia and addMediaRule, "@charset" goes through addCharsetRule, and anything
 * else goes through addAtRule and insertRule. A null return from the style sheet shows an error
 * dialog and stops before the tree is touched. After a successful add, the rule at the sheet's
 * insert position is selected, so that selection relies on the position pointing at the new rule.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.AtRuleDialog;
import com.zalbenix.csseditor.ui.MediaRule;
import com.zalbenix.csseditor.utils.CssEditorResources;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRule;

/**
* Add at-rule action: adds a @media, @charset or other at-rule
* at the style sheet's insert position.
* 
*  
*/
public class AddMediaAction extends AbstractAction {
    private CSSEditor editor;

    public AddMediaAction( CSSEditor editor_ ) {
	super("mediaaddaction");
	editor = editor_;
    }
    
    public void actionPerformed(ActionEvent ae) {

	// 1. Pop over and ask the user for a value
	AtRuleDialog dialog = new AtRuleDialog( editor );
	dialog.show();
        String atRuleString = dialog.getAtRule();

	// This MediaRule is used only to carry the fixed name that AddCommentAction also uses when the
	// selection has no enclosing media block.
	MediaRule mediaRule = new MediaRule( null,  // No conditions
					     "ALL_IMPOSSIBLE_MEDIA_NAME_!@#$%^&&*()" );
	// The lookup runs even when the dialog returns nothing; only the generic at-rule branch uses
	// the node.
	DefaultMutableTreeNode rootNode = editor.getRulesTree().findMediaNode( mediaRule.getName() );

	// A null string means the dialog gave no rule, so nothing is added.
	if ( atRuleString != null ) {
	    // startsWith is case-sensitive, so text such as "@MEDIA" falls through to the generic
	    // at-rule branch.
	    if ( atRuleString.startsWith("@media") ) {
		CSSMediaRule cssMediaRule = (CSSMediaRule) editor.getCSS().addMedia( atRuleString );
		if ( cssMediaRule == null ) {
		    JOptionPane.showMessageDialog(
			editor.getFrame(),
			CssEditorResources.getResourceString("ADD_MEDIA_ERROR"),
			CssEditorResources.getResourceString("ADD_ERROR_TITLE"),
			JOptionPane.ERROR_MESSAGE);
		    return;
		}
		editor.getRulesTree().addMediaRule( cssMediaRule );

	    } else if( atRuleString.startsWith("@charset") ){
		CSSCharsetRule cssCharsetRule = (CSSCharsetRule) editor.getCSS().addCharsetRule( atRuleString );
		if ( cssCharsetRule == null ) {
		    JOptionPane.showMessageDialog(
			editor.getFrame(),
			CssEditorResources.getResourceString("ADD_CHARSET_ERROR"),
			CssEditorResources.getResourceString("ADD_ERROR_TITLE"),
			JOptionPane.ERROR_MESSAGE);
		    return;
		}
		editor.getRulesTree().addCharsetRule( cssCharsetRule );
	    } else {
		// e.g. import
		CSSRule cssRule = editor.getCSS().addAtRule( atRuleString );
		if ( cssRule == null ) {
		    JOptionPane.showMessageDialog(
			editor.getFrame(),
			CssEditorResources.getResourceString("ADD_ATRULE_ERROR"),
			CssEditorResources.getResourceString("ADD_ERROR_TITLE"),
			JOptionPane.ERROR_MESSAGE);
		    return;
		}
		// Only this branch places the new node at an explicit index, the sheet's insert position,
		// under the node found for the fixed name.
		editor.getRulesTree().insertRule(
		    cssRule,
		    rootNode,
		    editor.getCSS().getInsertPosition() );
	    }
	    // Select the newly added rule
	    editor.getRulesTree().selectRule( editor.getCSS().rules.item( editor.getCSS().getInsertPosition() ) );
	}
    }
}
