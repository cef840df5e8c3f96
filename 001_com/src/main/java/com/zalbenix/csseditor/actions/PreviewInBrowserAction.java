/*
 * Opens a browser preview of the current stylesheet at a URL from CssPreviewGenerator. The setting
 * csseditor.ini.browser picks either the platform browser through BrowserLauncher or a
 * user-configured command. Any exception along the way is printed and reported in a localized
 * error dialog.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.CssPreviewGenerator;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.utils.BrowserLauncher;
import com.zalbenix.utils.CommandExecutor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class PreviewInBrowserAction extends AbstractAction
{
    CSSEditor editor;

    public PreviewInBrowserAction(CSSEditor editor)
     {
          super("previewInBrowser");
          this.editor = editor;
     }

     public void actionPerformed(ActionEvent e)
     {
     try
      {
        CssPreviewGenerator generator = new CssPreviewGenerator(editor.getCSS());
        String url = generator.getPreviewUrl();
        System.err.println(url);
        String browser = EditorSettings.instance().getPropertyAsString("csseditor.ini.browser");
        if ("csseditor.ini.externalbrowser".equals(browser))
        {
            BrowserLauncher.openURL(url);
        }
        else
        {
           String command = EditorSettings.instance().getPropertyAsString("csseditor.ini.commandbrowser.command");

           // A missing setting is passed on as an empty command.
           if (command==null) command = "";
           // The arrays pair the placeholder {url} with the preview URL, so a command such as
           // mybrowser {url} is run with the actual address. A negative result is taken as
           // failure, and the platform browser is used instead.
           int result = CommandExecutor.execute(command, new String[]{"{url}"}, new String[]{url});
           if (result< 0)
            {
              BrowserLauncher.openURL(url);
            }
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        System.err.println("Exception in externalPreview: "+ex);
        JOptionPane.showMessageDialog(this.editor, CssEditorResources.getResourceString("csseditor.exception.occured")+":"+ex.getMessage(),
            CssEditorResources.getResourceString("csseditor.exception.title"), JOptionPane.ERROR_MESSAGE);


      }
    }
}
