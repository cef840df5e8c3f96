/*
 * Shows a modal dialog, centred on the screen, where the user types free text that is handed back
 * as a CSS comment. A caller may preload text with setComment and reads the result with getComment
 * once the dialog closes. OK only disposes and keeps the text. Cancel empties the text area first,
 * so a later getComment returns null and the caller can tell the two outcomes apart.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.HelpManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CommentDialog extends BaseDialog {
  private JTextArea commentArea;
  private JButton okButton, cancelButton;
  private JScrollPane scrollPane;

private CSSEditor editor;

  public CommentDialog(CSSEditor ed) {
	  super(ed.getFrame(), CssEditorResources.getResourceString("INPUT_COMMENT_TITLE"), true);
	  editor = ed;
	  buildUI();
  }


  private void buildUI() {
    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    JPanel panel = new JPanel();
    GridBagLayout gridBagLayout = new GridBagLayout();

    panel.setLayout(gridBagLayout);

	GridBagConstraints constraints = new GridBagConstraints();

    commentArea = new JTextArea(10, 20);
    commentArea.setLineWrap(true);
    okButton = new JButton(CssEditorResources.getResourceString("URI_DIALOG_OK"));
    cancelButton = new JButton(CssEditorResources.getResourceString("URI_DIALOG_CANCEL"));
    scrollPane = new JScrollPane(commentArea);
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1.0;
    constraints.weighty = 2;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridwidth = 2;
    gridBagLayout.setConstraints(scrollPane, constraints);
    panel.add(scrollPane);
    
    
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weighty = 0;

    constraints.gridwidth = 1;
    // Zero is the value of GridBagConstraints.REMAINDER, so each button is the last component in
    // its column, in the second row.
    constraints.gridheight = 0;
    constraints.gridx = 0;
    constraints.gridy = 1;
    gridBagLayout.setConstraints(okButton, constraints);
    panel.add(okButton);
    constraints.gridx++;
    gridBagLayout.setConstraints(cancelButton, constraints);
    panel.add(cancelButton);

    content.add(panel, BorderLayout.CENTER);

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Emptying the area is how a cancel is reported, because getComment turns blank text into
        // null.
        commentArea.setText("");
        dispose();
      }
    });

    // Centre this dialog on screen

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();

    pack();
    Dimension size = this.getSize();

    // Sizes are clamped to one pixel under the screen only for the position maths. For a
    // 1200-pixel-high dialog on a 1080 screen, height becomes 1079 and y becomes 0, so the top
    // edge stays on screen; the window itself keeps its packed size.
    if (size.height >= screenSize.height) {
      size.height = screenSize.height - 1;
    }
    if (size.width >= screenSize.width) {
      size.width = screenSize.width - 1;
    }

    setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
    pack();
    getRootPane().setDefaultButton(okButton);
  }


  public String getHelpID() {
	return null;
	}


protected HelpManager getHelpManager() {
	return null;
}


public void setLocalizedResources() {
}


public void setComment(String comment) {
    commentArea.setText(comment);
  }


  public String getComment() {
    String tmp = commentArea.getText().trim();
    String comment = "";
    if (tmp.equals("")) {
      return null;
    }
    if (!tmp.startsWith("/*")) {
      comment = "/*" + tmp;
    }
    else comment = tmp;
    if (!tmp.endsWith("*/")) {
      comment = comment + "*/";
    }
    return comment;
  }

}
