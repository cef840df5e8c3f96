/*
 * Lets the user pick a DTD and installs its parsed grammar in the editor. The grammar is cleared
 * instead when the choice carries neither a public nor a system identifier. Parsing goes through
 * the stylesheet's entity broker, and a failure is reported in a message box while the current
 * grammar stays in place.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.XMLLibraryFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ChooseDtdAction extends AbstractAction
{
    private CSSEditor editor;

    public ChooseDtdAction(CSSEditor editor)
    {
       super("choosedtdaction");
       this.editor = editor;
    }

    public void actionPerformed(ActionEvent e)
    {

      CssEditorResources resources = (CssEditorResources)CssEditorResources.getInstance();
      EditorSettings settings = EditorSettings.instance();
      HistoryInfo info = ChooserDialogs.chooseDtdFile(editor.getFrame(), resources, settings, false);
      // A null result means the chooser was dismissed, and nothing changes.
      if (info!=null)
      {
       String pubId = info.getPublicID();
       String sysId = info.getSystemID();
       if (pubId==null && sysId==null)
       {
         editor.setXMLGrammar(null);
       }
       else
       {
        try
        {
            TaskMonitor monitor = new TaskMonitor(editor.getStatusBar().getContentPanel());
            final ElementGrammar grammar = XMLLibraryFactory.parseGrammar(editor.getCSS().getEntityBroker(), info, null, false);
            editor.setXMLGrammar(grammar);
        }
        catch (Exception ex)
        {
          // setXMLGrammar is skipped when parsing throws, so the old grammar remains.
          JOptionPane.showMessageDialog(null, ex.toString(), " OK ", JOptionPane.INFORMATION_MESSAGE);
        }

       }
      }
    }
}
