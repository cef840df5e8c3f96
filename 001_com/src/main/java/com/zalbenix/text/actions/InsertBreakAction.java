package com.zalbenix.text.actions;

import javax.swing.text.DefaultEditorKit;

/**
 * Inserts a line break in place of the selection: Swing's action of that name.
 */
public final class InsertBreakAction extends DefaultEditorKit.InsertBreakAction {
}
