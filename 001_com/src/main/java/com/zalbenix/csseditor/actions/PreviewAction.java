/*
 * Toggles the editor's preview dialog and mirrors its visibility in editor.displayPreview. The
 * dialog is created on first use and kept, so disposing it on hide and showing it again reuses the
 * same object.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.PreviewDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PreviewAction extends AbstractAction
{
    private CSSEditor editor;
    /**
     * Public and lazily filled; read it through getPreviewDialog to avoid getting null.
     */
    public PreviewDialog previewDialog;

    public PreviewAction(CSSEditor editor)
    {
        super("previewaction");
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e)
    {
        PreviewDialog prev = getPreviewDialog();
        if (prev.isVisible())
        {
            prev.dispose();
            editor.displayPreview = false;
        }
        else
        {
            prev.show();
            editor.displayPreview = true;
        }
    }

    public PreviewDialog getPreviewDialog()
    {
        if (previewDialog == null)
        {
            previewDialog = new PreviewDialog(editor);
        }
        return previewDialog;
    }

}
