package com.zalbenix.text.actions;

import javax.swing.text.DefaultEditorKit;

/**
 * Inserts the text of the action command in place of the selection: Swing's action of that name.
 */
public final class InsertContentAction extends DefaultEditorKit.InsertContentAction {
}
