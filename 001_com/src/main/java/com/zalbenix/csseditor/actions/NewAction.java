/*
 * Asks the user for the files of a new document and loads them with the editor's broker. Only the
 * first chosen entry is used, as the stylesheet. The DTD slot passed to loadWithBroker is null
 * here, so the array is {null, css} or {null, null}.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.utils.ResourcesSource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class NewAction extends AbstractAction
{
    private CSSEditor editor;

    public NewAction(CSSEditor editor)
    {
         super("newaction");
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e)
    {
        ResourcesSource resources = CssEditorResources.getInstance();
        EditorSettings settings = EditorSettings.instance();
        try
        {
            // A CancelException from the chooser skips loading altogether, and the catch below
            // swallows it.
            HistoryInfo[] infos = ChooserDialogs.chooseCreateFiles(editor.getFrame(), resources, settings);
            for (int i=0; i<infos.length; i++)
            {System.err.println("  ="+infos[i]);}
            HistoryInfo dtdInfo = null;
            HistoryInfo cssInfo = null;
            // A null array or a null first entry leaves cssInfo null.
            if (infos!=null)
            {
                if (infos[0]!=null)
                {
                    cssInfo = infos[0];
                }
            }
            editor.loadWithBroker(new HistoryInfo[]{dtdInfo, cssInfo});
        }
        catch (CancelException ce)
        {

        }
    }

}
