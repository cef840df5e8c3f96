/*
 * Modal dialog action that attaches the editor's stylesheet to an HTML or XML file chosen by the
 * user. The dialog is built once on first use and reset on every later run. The chosen file is
 * kept in selectedFile and the chosen media in mediaRuleList, and Cancel or closing the window
 * clears selectedFile. Once the modal show returns with a file, that file is rewritten through a
 * temporary copy. HTML gets a LINK element or embedded STYLE blocks near its head, and XML gets an
 * xml-stylesheet processing instruction before its first element. A message dialog then reports
 * success or failure.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.net.UrlUtils;
import com.zalbenix.utils.ExtensionFileFilter;
import com.zalbenix.utils.FileUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;

public class LinkAction extends AbstractAction {
  private CSSEditor editor;
  private JDialog dialog = null;
  /**
   * Set by the browse button and cleared by Cancel, by closing the window and by resetDialog; a
   * non-null value after the dialog returns means the user pressed OK.
   */
  private File selectedFile = null;
  /**
   * Backs mediaList and holds the chosen CSSMediaRule objects, or the plain "no media" String when
   * that entry was picked.
   */
  private DefaultListModel mediaRuleList = new DefaultListModel();
  private JLabel fileLabel;
  private JTextField fileField;
  private JButton browseButton;
  private JCheckBox embedCheck;
  private JCheckBox removeStyleCheck;
  private JLabel mediaLabel;
  private JList mediaList;
  private JButton addMediaButton;
  private JButton removeMediaButton;
  private JButton okButton;
  private JButton cancelButton;

  public LinkAction(CSSEditor editor) {
    super("linkaction");
    this.editor = editor;
  }

  private void buildDialog() {
    // The dialog is modal, so show() in actionPerformed blocks until the dialog is disposed.
    dialog = new JDialog(editor.getFrame(), CssEditorResources.getResourceString("LINK_DIALOG_TITLE"), true);

    fileLabel = new JLabel(CssEditorResources.getResourceString("LINK_DIALOG_FILE_LABEL"));
    fileField = new JTextField();
    fileField.setEditable(false);
    browseButton = new JButton(CssEditorResources.getResourceString("LINK_DIALOG_FILE_BTT"));
    embedCheck = new JCheckBox(CssEditorResources.getResourceString("LINK_DIALOG_EMBED_CHECK"));
    removeStyleCheck = new JCheckBox(CssEditorResources.getResourceString("LINK_DIALOG_REMSTYLE_CHECK"));
    removeStyleCheck.setSelected(true);

    mediaLabel = new JLabel(CssEditorResources.getResourceString("LINK_DIALOG_MEDIA_LABEL"));
    mediaList = new JList(mediaRuleList);
    mediaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // CSSRenderer
    DefaultListCellRenderer cr = new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected,
          cellHasFocus);
        if (value instanceof CSSMediaRule) {
          setText(((CSSMediaRule)value).getMedia().getMediaText());
        }
        return this;
      }
    };
    mediaList.setCellRenderer(cr);
    JScrollPane sc = new JScrollPane(mediaList);

    addMediaButton = new JButton(CssEditorResources.getResourceString("LINK_DIALOG_MEDIA_ADD_BTT"));
    removeMediaButton = new JButton(CssEditorResources.getResourceString("LINK_DIALOG_MEDIA_DEL_BTT"));

    cancelButton = new JButton(CssEditorResources.getResourceString("GENERIC_CANCEL"));
    okButton = new JButton(CssEditorResources.getResourceString("GENERIC_OK"));
    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonsPanel.add(okButton);
    buttonsPanel.add(cancelButton);
    // Enter presses OK, which resetDialog disables until a file has been chosen.
    dialog.getRootPane().setDefaultButton(okButton);

    Container dialogContent = dialog.getContentPane();
    GridBagLayout gbl = new GridBagLayout();
    dialogContent.setLayout(gbl);
    GridBagConstraints c = new GridBagConstraints();
    // Three-column grid: a file row, two full-width checkbox rows, a media row whose list sits
    // beside the add and remove buttons, and a final OK/Cancel row.
    c.insets = new Insets(5, 5, 5, 5);

    // line 0
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.HORIZONTAL;

    gbl.setConstraints(fileLabel, c);
    dialogContent.add(fileLabel);

    c.gridx++;
    gbl.setConstraints(fileField, c);
    dialogContent.add(fileField);

    c.gridx++;
    gbl.setConstraints(browseButton, c);
    dialogContent.add(browseButton);

    // line 1
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 3;
    gbl.setConstraints(embedCheck, c);
    dialogContent.add(embedCheck);

    // line 2
    c.gridy++;
    gbl.setConstraints(removeStyleCheck, c);
    dialogContent.add(removeStyleCheck);

    // line 3
    c.gridy++;
    c.gridwidth = 1;
    gbl.setConstraints(mediaLabel, c);
    dialogContent.add(mediaLabel);

    c.gridx++;
    // The list spans rows 3 and 4, so the remove button placed on the next row sits beside it.
    c.gridheight = 2;
    gbl.setConstraints(sc, c);
    dialogContent.add(sc);

    c.gridx++;
    c.gridheight = 1;
    gbl.setConstraints(addMediaButton, c);
    dialogContent.add(addMediaButton);

    // line 4
    c.gridy++;
    gbl.setConstraints(removeMediaButton, c);
    dialogContent.add(removeMediaButton);

    // line 5
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 3;
    gbl.setConstraints(buttonsPanel, c);
    dialogContent.add(buttonsPanel);

    // pack must run before centerDialog, because centering reads the packed size.
    dialog.pack();
    centerDialog();
    attachListeners();
    // This makes the first run start in the same state as every later run.
    resetDialog();
  }

  /**
   * Centers the dialog using its packed size, clamped to one pixel less than the screen; for
   * example a 400x300 dialog on a 1280x1024 screen lands at (440, 362).
   */
  private void centerDialog() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = dialog.getSize();
    if (frameSize.height >= screenSize.height) {
      frameSize.height = screenSize.height - 1;
    }
    if (frameSize.width >= screenSize.width) {
      frameSize.width = screenSize.width - 1;
    }
    int x = (screenSize.width - frameSize.width) / 2;
    int y = (screenSize.height - frameSize.height) / 2;
    dialog.setLocation(x, y);
  }

  private void attachListeners() {
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser fc = new JFileChooser(FileUtils.getUserDirectoryFile());
        // Removing the accept-all filter leaves only the HTML, XML and combined filters on offer.
        fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());
        fc.addChoosableFileFilter(new ExtensionFileFilter(new String[]{"html", "htm"}, "html files"));
        fc.addChoosableFileFilter(new ExtensionFileFilter("xml", "xml files"));
        fc.addChoosableFileFilter(new ExtensionFileFilter(new String[]{"xml", "html", "htm"}, "supported files"));
        int res = fc.showOpenDialog(editor);
        if (res == JFileChooser.APPROVE_OPTION) {
          selectedFile = fc.getSelectedFile();
          fileField.setText(selectedFile.getAbsolutePath());
          // update buttons
          okButton.setEnabled(true);
          // Names ending in .xml are always linked rather than embedded, because the XML path
          // ignores embedCheck, so embedding is unticked and disabled for them.
          if (selectedFile.getName().endsWith(".xml")) {
            embedCheck.setSelected(false);
            embedCheck.setEnabled(false);
          } else {
            embedCheck.setEnabled(true);
          }
        }
      }
    });

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // selectedFile stays set, so actionPerformed carries out the link once show returns.
        dialog.dispose();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Clearing selectedFile tells actionPerformed to skip the rewrite.
        selectedFile = null;
        dialog.dispose();
      }
    });

    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window from its title bar counts as Cancel.
        selectedFile = null;
      }
    });

    addMediaButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Vector allMedias = editor.getCSS().getMediaRules();
        if (allMedias.size() == 0) {
          // nothing to add, inform the user
          JOptionPane.showMessageDialog(
            editor.getFrame(),
            CssEditorResources.getResourceString("LINK_DIALOG_NO_MEDIA_MSG"),
            CssEditorResources.getResourceString("LINK_DIALOG_NO_MEDIA_TITLE"),
            JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Slot 0 holds the localized "no media" label and the media texts follow it; for example,
        // two media rules give a three-entry choice list.
        Object[] possibleValues = new Object[allMedias.size() + 1];
        possibleValues[0] = CssEditorResources.getResourceString("LINK_DIALOG_NO_MEDIA");
        for (int i = 0; i < allMedias.size(); i++) {
          possibleValues[i + 1] = ((CSSMediaRule)allMedias.elementAt(i)).getMedia().getMediaText();
        }
        String choice = (String)JOptionPane.showInputDialog(
          editor.getFrame(),
          CssEditorResources.getResourceString("LINK_DIALOG_MSG_MEDIA_ADD"),
          CssEditorResources.getResourceString("LINK_DIALOG_TITLE_MEDIA_ADD"),
          JOptionPane.QUESTION_MESSAGE,
          null,
          possibleValues,
          possibleValues[0]);
        if (choice != null) {
          // Starts as the chosen String and is replaced by the first media rule whose text matches
          // it; setting i to the size ends the loop early.
          Object mdr = choice;
          for (int i = 0; i < allMedias.size(); i++) {
            if (
              ((CSSMediaRule)allMedias.elementAt(i)).
              getMedia().getMediaText().equals(choice)
              ) {
              mdr = (CSSMediaRule)allMedias.elementAt(i);
              i = allMedias.size();
            }
          }
          // make sure we don't add it twice
          if (!mediaRuleList.contains(mdr)) {
            mediaRuleList.addElement(mdr);
            mediaList.setSelectedValue(mdr, true);
            removeMediaButton.setEnabled(true);
          }
        }
      }
    });

    removeMediaButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mediaRuleList.removeElement(mediaList.getSelectedValue());
        // select the first one
        if (mediaRuleList.size() == 0) {
          removeMediaButton.setEnabled(false);
        } else {
          mediaList.setSelectedIndex(0);
        }
      }
    });

    // Keeps the remove button enabled only while something in the list is selected.
    mediaList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (mediaList.isSelectionEmpty()) {
          removeMediaButton.setEnabled(false);
        } else {
          removeMediaButton.setEnabled(true);
        }
      }
    });
  }

  /**
   * Restores the start state: embedding off but allowed, removal of existing styles on, no file,
   * no media, and OK and remove disabled.
   */
  private void resetDialog() {
    embedCheck.setSelected(false);
    embedCheck.setEnabled(true);
    okButton.setEnabled(false);
    selectedFile = null;
    fileField.setText("");
    mediaRuleList.clear();
    removeMediaButton.setEnabled(false);
    removeStyleCheck.setSelected(true);

    // Reapplies the current look and feel to all of the dialog's components.
    SwingUtilities.updateComponentTreeUI(dialog);
  }

  public void actionPerformed(ActionEvent e) {
    // The dialog is built on first use and only reset on later calls.
    if (dialog == null) {
      buildDialog();
    } else {
      resetDialog();
    }

    // Execution blocks here until OK, Cancel or closing the window ends the modal dialog.
    dialog.show();

    if (selectedFile != null) {
      boolean result = false;
      // The href leads from the chosen file to the stylesheet file.
      String href = UrlUtils.makeRelative(UrlUtils.normalizeUri(selectedFile.getPath()), editor.getCSS().getSystemID());
      // A case-sensitive ".xml" suffix selects the XML path, and every other name is handled as
      // HTML.
      if (selectedFile.getName().endsWith(".xml")) {
        result =
        // we need to get the stylesheet file
        insertXmlStylesheet(selectedFile, href);
      } else {
        result =
        // we need to get the stylesheet file
        insertStylesIntoHtml(selectedFile, href);
      }
      // result is true only when an insertion point was found and no exception stopped the
      // rewrite.
      if (result) {
        JOptionPane.showMessageDialog(
          editor.getFrame(),
          CssEditorResources.getResourceString("CSSEDITOR_LINK_OK"),
          CssEditorResources.getResourceString("CSSEDITOR_LINK_OK_TITLE"),
          JOptionPane.INFORMATION_MESSAGE);
      } else {
        JOptionPane.showMessageDialog(
          editor.getFrame(),
          CssEditorResources.getResourceString("CSSEDITOR_LINK_FAIL"),
          CssEditorResources.getResourceString("preferences.show.parser.warning.title"),
          JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Joins the media texts of the chosen media rules, or returns null if none was chosen.
   */
  private String buildMediaQuery() {
    String mediaString = null;
    // String entries such as the "no media" label are skipped, so a list holding only that label
    // still yields null.
    for (int i = 0; i < mediaRuleList.size(); i++) {
      if (mediaRuleList.elementAt(i) instanceof CSSMediaRule) {
        if (mediaString == null) {
          mediaString = ((CSSMediaRule)mediaRuleList.elementAt(i)).getMedia().
            getMediaText();
        } else {
          // For example, the media texts "screen" and "print" join to "screen , print".
          mediaString += " , " + ((CSSMediaRule)mediaRuleList.elementAt(i)).
            getMedia().getMediaText();
        }
      }
    }
    return mediaString;
  }

  /**
   * Wraps the given rules in an HTML STYLE element, with an optional media attribute.
   */
  private String buildStyleBlock(CSSRuleList rules, String media) {
    String toReturn = "";
    for (int i = 0; i < rules.getLength(); i++) {
      // A style rule is written as its selector text followed directly by its declaration text,
      // one rule per line.
      if (rules.item(i).getType() == CSSRule.STYLE_RULE) {
        CSSStyleRule rule = (CSSStyleRule)rules.item(i);
        CSSStyleDeclaration style = rule.getStyle();
        toReturn += rule.getSelectorText() + style.getCssText() + "\n";
      } // charset rules are skipped
      else if (rules.item(i).getType() != CSSRule.CHARSET_RULE) {
        toReturn += rules.item(i).getCssText() + "\n";
      }
    }
    // A null media gives a plain STYLE element; otherwise the media text goes into its media
    // attribute.
    if (media == null) {
      toReturn = "\n<STYLE type=\"text/css\">\n" + toReturn + "\n</STYLE>";
    } else {
      toReturn = "\n<STYLE type=\"text/css\" media=\"" + media + "\">\n" + toReturn + "\n</STYLE>";
    }
    System.err.println("toReturn " + toReturn);
    return toReturn;
  }

  /**
   * Rewrites the HTML file, inserting a LINK or embedded STYLE blocks into its head and
   * optionally dropping existing LINK and STYLE elements.
   */
  private boolean insertStylesIntoHtml(File htmlFile, String cssUrl) {
    boolean successful = false;
    String mediaString = buildMediaQuery();
    String texttoinsert;
    if (embedCheck.isSelected()) {
      // With media rules chosen, each list entry gives one STYLE block. A media rule gives a block
      // of its own rules with its media attribute, and the "no media" label gives a block of the
      // stylesheet's rules without one.
      if (mediaString != null) {
        texttoinsert = "";
        for (int i = 0; i < mediaRuleList.size(); i++) {
          if (mediaRuleList.elementAt(i) instanceof CSSMediaRule) {
            texttoinsert += buildStyleBlock(((CSSMediaRule)mediaRuleList.elementAt(i)).
              getCssRules(), ((CSSMediaRule)mediaRuleList.elementAt(i)).
              getMedia().getMediaText());
          } else {
            texttoinsert += buildStyleBlock(editor.getCSS().rules, null);
          }
        }
      } else {
        // With no media rule chosen, the stylesheet's rules go into one plain block. Only when the
        // list is completely empty does every media rule of the stylesheet also get its own block.
        texttoinsert = "";
        texttoinsert += buildStyleBlock(editor.getCSS().rules, null);
        if (mediaRuleList.size() == 0) {
          Vector allMedias = editor.getCSS().getMediaRules();
          for (int i = 0; i < allMedias.size(); i++) {
            texttoinsert += buildStyleBlock(((CSSMediaRule)allMedias.elementAt(i)).
              getCssRules(), ((CSSMediaRule)allMedias.elementAt(i)).getMedia().
              getMediaText());
          }
        }
      }
    } else { // don't emvbed stylesheets, link them
      // Linking writes a single LINK element, and any chosen media texts go into its media
      // attribute, for example media="screen , print".
      if (mediaString == null) {
        texttoinsert =
        "\n<LINK rel=\"stylesheet\" href=\"" + cssUrl + "\" type=\"text/css\"/>\n";
      } else {
        texttoinsert =
        "\n<LINK rel=\"stylesheet\" href=\"" + cssUrl + "\" type=\"text/css\"" + " media=\"" + mediaString + "\"/>\n";
      }
    }
    try {
      int i;
      // The file is copied one character at a time into a temporary file, which then replaces the
      // original.
      FileReader fr = new FileReader(htmlFile);
      File tempFile = FileUtils.createTempFile(htmlFile, null);
      FileWriter fw = new FileWriter(tempFile);

      i = fr.read();
      while (i != -1) {
        // At each '<', the next four characters are read ahead so that HEAD, LINK, STYL and BODY
        // can be recognised regardless of case.
        if ((char)i == '<') {
          char[] buf = new char[4];
          fr.read(buf, 0, 4);
          // The first HEAD tag is copied through its closing '>' and the new text is inserted
          // right after it; later HEAD tags go to the plain copy branch.
          if (new String(buf).equalsIgnoreCase("HEAD") && (!successful)) {
            fw.write("<");
            fw.write(buf);
            i = fr.read();
            while ((char)i != '>') {
              fw.write(i);
              i = fr.read();
            }
            fw.write(i);
            fw.write(texttoinsert);
            successful = true;
          } else if ((new String(buf)).equalsIgnoreCase("LINK")) {
            if (!removeStyleCheck.isSelected()) {
              fw.write("<LINK");
            }
            i = fr.read();
            if (!removeStyleCheck.isSelected()) {
              fw.write(i);
            }
            while ((char)i != '>') {
              i = fr.read();
              if (!removeStyleCheck.isSelected()) {
                fw.write(i);
              }
            }
          } else if ((new String(buf)).equalsIgnoreCase("STYL")) {
            if (!removeStyleCheck.isSelected()) {
              fw.write("<STYL");
            }
            i = fr.read();
            if (!removeStyleCheck.isSelected()) {
              fw.write(i);
            }
            //now, if it is STYLE, delete everything till you reach "</STYLE>"
            boolean deletemore = true;
            while (deletemore == true) {
              i = fr.read();
              if (i == -1) {
                break;
              }
              if (!removeStyleCheck.isSelected()) {
                fw.write(i);
              }
              if (((char)i) == '<') {
                char[] endofstylebuffer = new char[7];
                // The seven look-ahead characters are consumed by this read, so they must be
                // written back when styles are being kept, whether or not they form the end tag.
                fr.read(endofstylebuffer, 0, 7);
                if ((new String(endofstylebuffer)).equalsIgnoreCase("/STYLE>")) {
                  if (!removeStyleCheck.isSelected()) {
                    fw.write(endofstylebuffer);
                  }
                  deletemore = false;
                } else {
                  if (!removeStyleCheck.isSelected()) {
                    fw.write(endofstylebuffer);
                  }
                }
              }
            }
          } else if ((new String(buf)).equalsIgnoreCase("BODY") && (!successful)) {
            fw.write("<HEAD>");
            fw.write(texttoinsert);
            fw.write("</HEAD>\n");
            fw.write("<BODY");
            successful = true;
          } else {
            fw.write("<");
            fw.write(buf);
          }
        } //end of <
        else {
          fw.write(i);
        }
        i = fr.read();
      }
      fr.close();
      fw.flush();
      fw.close();
      // The rewritten copy replaces the original whether or not an insertion point was found; the
      // return value only reports which happened.
      FileUtils.move(tempFile, htmlFile);
      return successful;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Rewrites the XML file, inserting an xml-stylesheet processing instruction before the
   * first element and optionally dropping existing ones.
   */
  private boolean insertXmlStylesheet(File xmlFile, String cssUrl) {
    boolean successful = false;
    String texttoinsert;
    String mediaString = buildMediaQuery();
    // The instruction carries the same media text as the LINK element would, for example
    // media="screen" for one chosen rule.
    if (mediaString == null) {
      texttoinsert = "<?xml-stylesheet href=\"" + cssUrl + "\" type=\"text/css\"?>\n";
    } else {
      texttoinsert = "<?xml-stylesheet href=\"" + cssUrl + "\" type=\"text/css\"" + " media=\"" + mediaString + "\"?>\n";
    }

    try {
      int i;
      FileReader fr = new FileReader(xmlFile);
      File tempFile = FileUtils.createTempFile(xmlFile, null);
      FileWriter fw = new FileWriter(tempFile);

      i = fr.read();
      while (i != -1) {
        if ((char)i == '<') {
          // One character of look-ahead separates processing instructions ('<?') from all other
          // markup.
          int next = fr.read();
          if (next == '?') {
            char[] buf = new char[14];
            // Fourteen characters is exactly the length of "xml-stylesheet", so only the
            // instruction's name is compared.
            fr.read(buf, 0, 14);
            //CHECK IF THIS PROCESSING INSTRUCTION IS STYLESHEET
            if ((new String(buf)).equalsIgnoreCase("xml-stylesheet") && (removeStyleCheck.isSelected())) {
              // An existing xml-stylesheet instruction is skipped up to and including its '>'.
              while (fr.read() != '>') {
              }
            } else {
              fw.write("<?");
              fw.write(buf);
            }
          } else {
            // Any '<' not followed by '?' triggers the insertion, including a comment or DOCTYPE,
            // so the new instruction lands after the XML declaration and before the first such
            // markup.
            if (!successful) {
              fw.write(texttoinsert);
              successful = true;
            }
            fw.write('<');
            fw.write(next);
          }
        } //end of <
        else {
          fw.write(i);
        }
        i = fr.read();
      }

      fr.close();
      fw.close();
      // As with HTML, the copy replaces the original, and the result says whether the instruction
      // was inserted.
      FileUtils.move(tempFile, xmlFile);
      return successful;
    } catch (Exception e) {
      return false;
    }
  }
}
