/*
 * Opens the style sheet named by the selected @import rule in the editor. The href is resolved
 * against the importing sheet's system ID, which is normalized first when it is not null, and the
 * result is passed to checkAndLoadForImportedCSSDocument.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.net.UrlUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSRule;

/**
* The Open CSSImportRule in a new window.
* 
*  
*/
public class OpenImportAction extends AbstractAction {
    /**
     * The field is static so that openImportRule can be called without an instance, but each new
     * instance replaces it.
     */
    private static CSSEditor editor;

    public OpenImportAction( CSSEditor cssEditor ) {
	super("openimportaction");
	editor = cssEditor;
    }
    public void actionPerformed(ActionEvent ae) {
	openImportRule( editor.getRulesTree().getSelectedRule() );
    }

    public static void openImportRule( CSSRule rule ) {
	// Null and non-import rules are ignored.
	if ( !(rule == null || !( rule instanceof CSSImportRule ) ) ) {
	    CSSImportRule importRule = (CSSImportRule) rule;
	    // The href is resolved against the sheet that imports it.
	    String base = editor.getCSS().getSystemID();
	    String systemId = UrlUtils.resolveUri(base == null ? null : UrlUtils.normalizeUri(base), importRule.getHref());
	    editor.checkAndLoadForImportedCSSDocument( systemId );
	}
    }
}
