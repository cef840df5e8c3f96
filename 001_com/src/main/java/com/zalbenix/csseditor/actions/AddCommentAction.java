package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.CommentDialog;
import com.zalbenix.csseditor.ui.MediaRule;
import com.zalbenix.csseditor.ui.RuleTree;
import com.zalbenix.dom.css.CSSCommentRule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleRule;

/**
* Add CSS Comment
* 
*  
*/
public class AddCommentAction extends AbstractAction {
    private CSSEditor editor;

    public AddCommentAction( CSSEditor editor_ ) {
	super("addcommentaction");
	editor = editor_;
    }
    
    public void actionPerformed(ActionEvent ae) {

	// 1. Pop over and ask the user for a value
	CommentDialog dialog = new CommentDialog( editor );
	dialog.show();
        // A null comment adds nothing.
        String CSSComment = dialog.getComment();
        if (CSSComment == null || "".equals(CSSComment))
            return;

        //2. Create the CSSCommentRule
	// Get the node on which the comment is added
	if ( editor.getRulesTree().getSelectionPath() == null )
	    return;
	DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) editor.getRulesTree().getSelectionPath().getLastPathComponent();
	if ( selectedNode == null )
	    return;

	// handle media nodes
	RuleTree tree = editor.getRulesTree();
	DefaultMutableTreeNode root = tree.getRootNode();
	int mediaRuleIndex = -1;
	// Climbs from the selected node until it reaches the root or a node holding a MediaRule.
	DefaultMutableTreeNode mediaRoot = selectedNode;

	// Get the correct root node for the selected Rule
	while ( mediaRoot != root
		&& !( mediaRoot.getUserObject() instanceof MediaRule ) ) {
	    mediaRoot = (DefaultMutableTreeNode) mediaRoot.getParent();
	}

	// set default values
	String mediaTypeName = "ALL_IMPOSSIBLE_MEDIA_NAME_!@#$%^&&*()";

	// If media rule, find the correct root
	if ( mediaRoot == selectedNode ) {
	    // The selected node is itself a media node, so the comment is placed under root and the
	    // placeholder name is kept.
	    mediaRoot = root;
	} else if ( mediaRoot != root ) {
	    MediaRule mediaRule = (MediaRule) mediaRoot.getUserObject();
	    mediaTypeName = mediaRule.getName();
	}

	// mediaRuleIndex stays -1 when no index is found. A value of -1 sends the comment to the style
	// sheet's insert position.
	CSSRule ruleToPosition = null;
	if ( selectedNode.getUserObject() instanceof MediaRule ) {
	    // position relative to the media rule itself
	    CSSMediaRule mediaRule = tree.findMediaRule( mediaTypeName );
	    if( mediaRule != null ) {
		mediaRuleIndex = tree.indexOfRule( editor.getCSS().rules, mediaRule );
	    }
	} else {
	    ruleToPosition = (CSSRule) selectedNode.getUserObject();

	    CSSMediaRule mediaRule = tree.findMediaRule( mediaTypeName );
	    if ( mediaRule != null ) {
		mediaRuleIndex = tree.indexOfRule( mediaRule.getCssRules(), ruleToPosition );
	    } else {
		// Otherwise search the top-level rules
		mediaRuleIndex = tree.indexOfRule( editor.getCSS().rules, ruleToPosition );
	    }
	}
	// Add to css
	CSSCommentRule commentRule =
	    editor.getCSS().addCommentRuleInMedia(
		CSSComment, mediaTypeName, mediaRuleIndex == -1?
		editor.getCSS().getInsertPosition() :
		mediaRuleIndex );
	
	// A selected style rule is replaced by its parent, so the tree index is taken at the parent's
	// level under mediaRoot.
	if ( selectedNode.getUserObject() instanceof CSSStyleRule ) {
	    selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
	}
	// Add to tree
	int treeIndex = mediaRoot.getIndex( selectedNode );
	// getIndex gives -1 when the node is not a direct child of mediaRoot; the insert position is
	// used then.
	tree.insertRule( commentRule, mediaRoot, treeIndex == -1 ?
	    editor.getCSS().getInsertPosition() : treeIndex );
	tree.selectRule( commentRule );
    }
}
