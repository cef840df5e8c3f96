/*
 * Saves the current stylesheet under a name chosen by the user and updates the editor to match.
 * The open panel is unloaded first, and the chooser is seeded with the document's current info and
 * encoding. After the write, the tab title, the file-to-tab map, the status, the recent list and
 * the window title are updated.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CSSBrokerOpener;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.UniqueId;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class SaveAsAction extends AbstractAction
{
    private CSSEditor editor;

    public SaveAsAction(CSSEditor editor)
    {
       super("saveasaction");
       this.editor = editor;
    }

    public void actionPerformed(ActionEvent e)
   {

    editor.getRulesTree().requestFocus();

    if (editor.getCurrentPanel()!=null)
    {
      // A panel that refuses to unload stops the save before any dialog opens.
      if (! editor.getCurrentPanel().unload())
      {
        return;
      }
    }

    CssEditorResources resources = (CssEditorResources)CssEditorResources.getInstance();
    EditorSettings settings = EditorSettings.instance();
    try
    {

      EditableStyleSheet document = editor.getCSS();
      String encoding = null;
      HistoryInfo oldInfo = null;
      // Without a document or its info, the chooser gets null for both.
      if (document!=null)
      {
          oldInfo = document.getCSSInfo();
          if (oldInfo!=null)
          {
              encoding = oldInfo.getEncoding();
          }
      }
      HistoryInfo info = ChooserDialogs.saveFile(editor.getFrame(), resources, settings, encoding, oldInfo);
      if (info!=null)
      {
        String fileName = info.getSystemID();
        EditableStyleSheet d = editor.getCSS();
        // A document lacking a UID gets a new one before its system ID is set.
        if (d.getUID()==null)
        {
          d.setUID(new UniqueId());
        }
        d.setSystemID(fileName);
        String title = FileUtils.getFileName(fileName);
        // Line endings follow the endoflinetype setting at the time of saving.
        editor.getCSS().setEndOfLine(FileUtils.lineSeparatorForCode(settings.getPropertyAsInt("endoflinetype")));
        d.saveAs(fileName, info.getMethod());
        // The tab of the saved document is retitled, and the file name is mapped to that tab index
        // in documentIndexes.
        int max = editor.getCurrentDocumentNumber();
        editor.getTabbedPane().setTitleAt(max, title);
        CSSBrokerOpener.documentIndexes.put(fileName, new Integer(max));
        editor.setStatus(1);
        editor.setUIState(1);
        editor.addToRecentlyUsed(info);
        editor.updateTitle();
      }
      else
      {
        // A null choice only beeps; nothing is written.
        GuiUtils.beep2();
      }
    }
    catch (IOException ex)
    {
      // A write failure is shown with the exception text, and the UI updates that follow saveAs
      // are skipped.
      JOptionPane.showMessageDialog(null, ex.toString(), " OK ", JOptionPane.INFORMATION_MESSAGE);
    }
    catch (CancelException ce)
    {}
  }

}
