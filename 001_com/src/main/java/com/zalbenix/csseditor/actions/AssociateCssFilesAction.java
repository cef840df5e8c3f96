/*
 * Swing action that, on Windows, registers the ".css" file extension through a helper class that
 * is loaded by name and called by reflection. On other platforms it shows a "not supported"
 * message dialog instead. Every failure in the Windows path is only printed to standard error, so
 * the user gets no dialog when it fails.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.utils.Encodings2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class AssociateCssFilesAction extends AbstractAction {

  private CSSEditor editor;

  public AssociateCssFilesAction(CSSEditor editor) {
    super("associatecssfilesaction");
    this.editor = editor;
  }

  String getResourceString(String key) {
    return CssEditorResources.getResourceString(key);
  }

  Frame getFrame() {
    return editor.getFrame();
  }

  public void actionPerformed(ActionEvent e) {
    String os = System.getProperty("os.name");
    // A missing os.name property is treated as an unsupported platform.
    if (os != null && os.startsWith("Windows")) {
      try {
        // the association helper is optional and only loaded by reflection
        Class windowsAssociationFile = Class.forName("com.zalbenix.windows.WindowsAssociationFile");
        Object waf = Encodings2.instantiate("com.zalbenix.windows.WindowsAssociationFile");
        // Class.getMethod throws NoSuchMethodException rather than returning null, so an absent
        // method ends in the first catch block.
        Method writeMethod = windowsAssociationFile.getMethod("reflectMorphonAssociation", new Class[] {String.class});
        if (writeMethod != null) {
          writeMethod.invoke(waf, new Object[] {".css"});
        } else {
          System.err.println("Method reflectMorphonAssociation not found");
        }
      } catch (Exception yu) {
        System.err.println("Exception : " + yu);
      } catch (Throwable tt) {
        System.err.println("Package WindowsAssociationFile is not present: " + tt);
      }
    } else {
      JOptionPane.showMessageDialog(getFrame(), getResourceString("platform.not.supported"));
    }
  }
  
  
}
