/*
 * Shows the editor's About dialog, building it once on first use and reusing it afterwards. The
 * image path comes from the resource string AboutScreenImage and is resolved against this class;
 * if building with the image throws, a dialog without an image is built instead.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.ui.AboutDialog;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

public class AboutAction extends AbstractAction
{
    private AboutDialog aboutDialog;
    private CSSEditor editor;

    public AboutAction(CSSEditor editor)
    {
       super("aboutaction");
       this.editor = editor;
    }

    public void actionPerformed(ActionEvent e)
    {
      // When the resource string is missing, the field stays null, nothing is shown, and the next
      // call tries again.
      if (aboutDialog==null)
      {
        String aboutImageURL = CssEditorResources.getResourceString("AboutScreenImage");
        if (aboutImageURL!=null)
        {
          try
          {
            URL imageURL = getClass().getResource(aboutImageURL);
            aboutDialog = new AboutDialog(imageURL, editor.getFrame(), true, CssEditorResources.getInstance(), null);
            aboutDialog.setEasterEggClip(new Rectangle(261, 33, 10, 10));
            aboutDialog.setVersionXY(250, 150);
          }
          catch (Exception ex)
          {
            aboutDialog = new AboutDialog(null, editor.getFrame(), true, CssEditorResources.getInstance(), null);
          }
        }
      }
      if (aboutDialog!=null) { aboutDialog.setVisible(true); }
    }
}
