/*
 * Shows a dialog that lists the plugin views known to the editor and, below the list, the usage
 * and about text of the selected one. refreshListData reads class names from the editor's
 * getPluginViews and getSPPluginViews registries and fills two parallel vectors: pluginInfos holds
 * a PluginInfo for each listed name, and the list model holds the names in the same order. Because
 * of that order, a list index in valueChanged picks out its PluginInfo directly. The constructor
 * builds the layout and texts but leaves the list empty until refreshListData is called. The Close
 * button, which is also the default button, and the Escape key both dispose the dialog.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.plugin.PluginViewInfo;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.ui.PluginSource;
import com.zalbenix.utils.HelpManager;
import com.zalbenix.utils.LocaleEvent;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PluginListDialog extends BaseDialog
  implements ListSelectionListener {

  JList pluginList = new JList();
  JLabel listLabel = new JLabel();
  JScrollPane listScrollPane;
  JTextArea descriptionArea = new JTextArea();
  JLabel descriptionLabel = new JLabel();
  JScrollPane descriptionScrollPane;
  /**
   * Parallel to the list model: entry i describes the name shown in row i.
   */
  Vector pluginInfos = new Vector();
  JButton closeButton = new JButton();
  CSSEditor editor;

  /**
   * Pairs a plugin's view info with the source built from its file and short name.
   */
  static class PluginInfo {
    PluginViewInfo viewInfo = null;
    PluginSource source = null;

    PluginInfo(PluginViewInfo pvi, File f, String shortName) {
      this(pvi, new PluginSource(f, shortName));
    }

    PluginInfo(PluginViewInfo pvi, PluginSource source) {
      this.viewInfo = pvi;
      this.source = source;
    }

    PluginInfo() {
    }

    PluginSource getSource() {
      return source;
    }

    PluginViewInfo getViewInfo() {
      return viewInfo;
    }

    /**
     * Equality goes by source alone, as defined by PluginSource.equals; the view info is ignored.
     */
    public boolean equals(Object obj) {
      if (obj == null || ! (obj instanceof PluginInfo)) {
        return false;
      }
      PluginInfo pi = (PluginInfo) obj;
      return getSource().equals(pi.getSource());
    }

  }

  public PluginListDialog(CSSEditor editor, boolean modal) {
    super(editor.getFrame(), modal);
    this.editor = editor;

    Container contentPane = getContentPane();

    GridBagLayout gbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    contentPane.setLayout(gbag);

    // Label
    gbc.gridwidth = 1;
    gbc.gridx = 0;
    gbc.gridy = 0;

    gbc.insets = new Insets(4, 4, 4, 4);

    // These repeat the grid position set above; REMAINDER makes each component span the rest of
    // its row, so the components stack one per row.
    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbag.setConstraints(listLabel, gbc);
    contentPane.add(listLabel);

    listScrollPane = new JScrollPane(pluginList);

    // The list row and the description row both get weight 1.0, so they share any extra width and
    // height while the labels keep their natural height.
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridy++;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbag.setConstraints(listScrollPane, gbc);
    contentPane.add(listScrollPane);
    gbc.gridy++;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weighty = 0.0;
    gbc.weightx = 0.0;
    gbag.setConstraints(descriptionLabel, gbc);
    contentPane.add(descriptionLabel);

    gbc.gridy++;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weighty = 1.0;
    gbc.weightx = 1.0;
    // Read-only, word-wrapped and four rows tall; its vertical scrollbar is always shown.
    descriptionArea.setRows(4);
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    descriptionArea.setEditable(false);
    descriptionScrollPane = new JScrollPane(descriptionArea,
      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // Single selection, so valueChanged deals with at most one index.
    pluginList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    pluginList.addListSelectionListener(this);

    gbag.setConstraints(descriptionScrollPane, gbc);
    contentPane.add(descriptionScrollPane);

    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    // Escape closes the dialog
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          dispose();

        }
      }

    });
    // Close sits in its own last row, anchored to the right and not stretched.
    gbc.gridx = 3;
    gbc.gridy++;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.EAST;
    gbag.setConstraints(closeButton, gbc);
    contentPane.add(closeButton);

    // Enter also activates Close.
    getRootPane().setDefaultButton(closeButton);

    // Texts are set before sizing, so the preferred size takes the localized labels into account.
    setLocalizedResources();

    setSize(getPreferredSize());
  }

  public HelpManager getHelpManager() {
    return null;
  }

  public String getHelpID() {
    return "";
  }

  public void localeChanged(LocaleEvent e) {
    setLocalizedResources();
  }

  public void setLocalizedResources() {
    setTitle(CssEditorResources.getResourceString("listplugins.title"));

    listLabel.setText(CssEditorResources.getResourceString(
      "listplugins.list"));
    descriptionLabel.setText(CssEditorResources.getResourceString(
      "listplugins.description"));
        closeButton.setLabel(CssEditorResources.getResourceString("global.close"));
  }

  public void valueChanged(ListSelectionEvent e) {
    int i = pluginList.getSelectedIndex();
    // -1 means nothing is selected, which clears the description.
    if (i != -1) {
      // Relies on pluginInfos having the same order as the list, which refreshListData keeps in
      // step.
      PluginInfo pi = (PluginInfo) pluginInfos.elementAt(i);
      if (pi.getViewInfo() instanceof PluginViewInfo) {
        PluginViewInfo pvi = (PluginViewInfo) pi.getViewInfo();

        // The usage text comes first and the about text follows on a new line.
        descriptionArea.setText(pvi.getUsage() + "\n" + pvi.getAboutString());
      }
      else {
        System.err.println("strange beast: " + pi.getViewInfo());
      }
    }
    else {
      descriptionArea.setText("");
    }

  }

  public void refreshListData() {
    // Now update the list
    PluginInfo pi = null;
    Vector v = new Vector();

    // Rebuilt from scratch on each call, while v collects the names that become the new list
    // model.
    pluginInfos.removeAllElements();

    for (Enumeration en = editor.getPluginViews().enumeratePluginNames(); en.hasMoreElements(); ) {

      String className = (String) en.nextElement();
      PluginViewInfo pvi = editor.getPluginViews().findPluginViewInfo(className);

      // Names without view info are logged and left out of both vectors, which keeps the indexes
      // aligned.
      if (pvi != null) {
        File f = editor.getPluginViews().findPluginFile(className);

        pi = new PluginInfo(pvi, f, className);

        pluginInfos.addElement(pi);
        v.addElement(className);
      }
      else {
        System.err.println("no pvi for " + className);
      }

    }

    // The second registry is appended after the first, so a name found in both registries appears
    // twice.
    for (Enumeration en = editor.getSPPluginViews().enumeratePluginNames(); en.hasMoreElements(); ) {

      String className = (String) en.nextElement();
      PluginViewInfo pvi = editor.getSPPluginViews().findPluginViewInfo(className);

      if (pvi != null) {
        File f = editor.getSPPluginViews().findPluginFile(className);

        pi = new PluginInfo(pvi, f, className);

        pluginInfos.addElement(pi);
        v.addElement(className);
      }
      else {
        System.err.println("no pvi for " + className);
      }

    }

    // setListData replaces the list's contents with the names gathered above.
    pluginList.setListData(v);

  }
}
