package com.zalbenix.text.actions;

import javax.swing.text.DefaultEditorKit;

/**
 * Inserts a tab in place of the selection: Swing's action of that name.
 */
public final class InsertTabAction extends DefaultEditorKit.InsertTabAction {
}
