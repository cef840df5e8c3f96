/*
 * Lists every known plugin with a checkbox for its enabled state and shows the selected plugin's
 * usage and about text below. refreshListData rebuilds pluginInfos from the plugin manager's three
 * tables and gives the same Vector to the list, so a list index is also an index into pluginInfos.
 * Ticking a checkbox goes through PluginInfo.toggle, which writes the new state straight back to
 * the plugin manager. The constructor only lays out the dialog; the list stays empty until
 * refreshListData is called.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.share.plugin.PluginViewInfo;
import com.zalbenix.ui.CheckBoxList;
import com.zalbenix.ui.NamedFile;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;
import com.zalbenix.xmleditor.pluginsupport.PluginManager;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PluginListDialog extends HelpEnabledDialog implements ListSelectionListener {

  CheckBoxList pluginList = new CheckBoxList();
  JLabel listLabel = new JLabel();
  JScrollPane listScrollPane;
  JTextArea descriptionArea = new JTextArea();
  JLabel descriptionLabel = new JLabel();
  JScrollPane descriptionScrollPane;
  /**
   * Parallel to the list rows: refreshListData passes this Vector to setListData, and valueChanged
   * indexes it with the list's selected index.
   */
  Vector pluginInfos = new Vector();
  JButton closeButton = new JButton();

  Dimension preferredSize = new Dimension(400,400);

  /**
   * Stacks four full-width rows in one GridBag column: list label, plugin list, description label
   * and description area. Only the two scroll panes take extra space. The close button sits alone
   * in a final row, anchored right. gridwidth stays REMAINDER throughout, so each component ends
   * its row.
   */
  public PluginListDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    
    Container contentPane = getContentPane();

    GridBagLayout contentPaneLayout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    contentPane.setLayout(contentPaneLayout);

    pluginList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    pluginList.addListSelectionListener(this);

    // label
    constraints.gridwidth = 1;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.insets = new Insets(4, 4, 4, 4);

    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.gridwidth = GridBagConstraints.REMAINDER; //end row
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;

    contentPaneLayout.setConstraints(listLabel, constraints);
    contentPane.add(listLabel);

    listScrollPane = new JScrollPane(pluginList);

    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridy ++;
    constraints.weightx = 1;
    constraints.weighty = 1;
    contentPaneLayout.setConstraints(listScrollPane, constraints);
    contentPane.add(listScrollPane);

    // description label
    constraints.gridy ++;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weighty = 0;
    constraints.weightx = 0;
    contentPaneLayout.setConstraints(descriptionLabel, constraints);
    contentPane.add(descriptionLabel);

    // description
    constraints.gridy ++;
    constraints.gridheight = 1;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weighty = 1;
    constraints.weightx = 1;

    // Read-only and word-wrapped, four rows tall.
    descriptionArea.setRows(4);
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    descriptionArea.setEditable(false);
    descriptionScrollPane = new JScrollPane(
            descriptionArea,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    contentPaneLayout.setConstraints(descriptionScrollPane, constraints);
    contentPane.add(descriptionScrollPane);

    constraints.weightx = 0.0;
    constraints.weighty = 0.0;

    closeButton.addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          dispose();
        }
      }
    );
    
    // Escape pressed while the dialog itself has key focus disposes it; setDefaultButton below
    // lets Enter trigger the close button.
    addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyPressed(java.awt.event.KeyEvent evt) {
       		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
             	dispose();
       		}
      	}
      }
    );

    constraints.gridx = 3;
    constraints.gridy++;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    contentPaneLayout.setConstraints(closeButton, constraints);
    contentPane.add(closeButton);

    getRootPane().setDefaultButton(closeButton);

    setLocalizedResources();

    setSize(preferredSize);

    // center the frame on the parent frame
    setLocationRelativeTo(parent);

  }

  public void localeChanged(LocaleEvent event) {
    setLocalizedResources();
  }

  /**
   * Checks the XMLEditorPlugIn first and the view info second, since each PluginInfo holds only
   * one of them. An exception from the plugin's getters is swallowed and leaves the previous text
   * in place. With no selection (index -1) the area is cleared.
   */
  public void valueChanged(ListSelectionEvent e) {
    int index = pluginList.getSelectedIndex();

    if (index != -1) {
      PluginInfo info = (PluginInfo)pluginInfos.elementAt(index);

      if (info.getPlugIn() instanceof XMLEditorPlugIn) {
        XMLEditorPlugIn plugIn = info.getPlugIn();

        try {
          descriptionArea.setText(plugIn.getUsage() + "\n" + plugIn.getAboutString());
        }
        catch(Exception excep) {
          // catch it and continue
        }
      }
      else if (info.getViewInfo() instanceof PluginViewInfo) {
        PluginViewInfo viewInfo = info.getViewInfo();
        descriptionArea.setText(viewInfo.getUsage() + "\n" + viewInfo.getAboutString());
      } else {
      	System.err.println("strange beast: " + info.getPlugIn());
      }
    }
    else {
      descriptionArea.setText("");
    }
  }

  /**
   * Row model for one plugin. It holds either a PluginViewInfo or an XMLEditorPlugIn, depending on
   * the constructor used, plus the file and key wrapped in a NamedFile. Its checkbox state is the
   * enabled flag.
   */
  static class PluginInfo implements CheckBoxList.CheckBoxListData {

    boolean enabled = true;
    PluginViewInfo viewInfo = null;
    XMLEditorPlugIn plugIn = null;
    NamedFile fileInfo = null;

    PluginInfo(PluginViewInfo viewInfo, File file, String description, boolean enabled) {
      this.viewInfo = viewInfo;
      this.fileInfo = new NamedFile(file, description);
      this.enabled = enabled;
    }

    PluginInfo(XMLEditorPlugIn plugIn, File file, String description, boolean enabled) {
      this.plugIn = plugIn;
      this.fileInfo = new NamedFile(file, description);
      this.enabled = enabled;
    }

    String getName() {
      return fileInfo.getName();
    }

    NamedFile getFileInfo() {
      return fileInfo;
    }

    PluginViewInfo getViewInfo() {
      return viewInfo;
    }

    XMLEditorPlugIn getPlugIn() {
      return plugIn;
    }

    /**
     * Two entries are equal when their NamedFile values are equal, whatever their enabled flag or
     * plugin object.
     */
    public boolean equals(Object o) {
      if (o != null && o instanceof PluginInfo) {
        PluginInfo info = (PluginInfo)o;
        return getFileInfo().equals(info.getFileInfo());
      }

      return false;
    }

    /**
     * Flips the local flag and records it in the plugin manager at once, under the NamedFile's
     * name, so the dialog takes no separate apply step.
     */
    public void toggle() {
      enabled = !enabled;
      XMLEditor.getInstance().getPlugInManager().setPluginEnabled(getFileInfo().getName(), enabled);
    }

    public boolean isSelected() {
      return enabled;
    }

    public String getLabel() {
      return getName();
    }
  }

  /**
   * Rebuilds the entries in a fixed order: plugin views, then SP plugin views, then XMLEditor
   * plugins, reading each key's enabled state from the manager. View keys without view info are
   * logged and skipped; XMLEditor keys without a plugin instance are skipped silently. A key
   * present in more than one table yields one entry per table.
   */
  public void refreshListData() {
    pluginInfos.removeAllElements();

    PluginManager pluginMng = XMLEditor.getInstance().getPlugInManager();

    for (Enumeration enum1 = pluginMng.getPluginViews().enumeratePluginNames(); enum1.hasMoreElements(); ) {
      String key = (String)enum1.nextElement();

      PluginViewInfo infoPvi = pluginMng.getPluginViews().findPluginViewInfo(key);

      if (infoPvi != null) {
        File file = pluginMng.getPluginViews().findPluginFile(key);
        PluginInfo info = new PluginInfo(infoPvi, file, key, pluginMng.isPluginEnabled(key));
        pluginInfos.addElement(info);
      } else {
        System.err.println("no pvi for " + key);
      }
    }

    for (Enumeration enum1 = pluginMng.getSPPluginViews().enumeratePluginNames(); enum1.hasMoreElements(); ) {
      String key = (String)enum1.nextElement();

      PluginViewInfo infoPvi = pluginMng.getSPPluginViews().findPluginViewInfo(key);

      if (infoPvi != null) {
        File file = pluginMng.getSPPluginViews().findPluginFile(key);
        PluginInfo info = new PluginInfo(infoPvi, file, key, pluginMng.isPluginEnabled(key));
        pluginInfos.addElement(info);
      } else {
        System.err.println("no pvi for " + key);
      }
    }

    for (Enumeration enum1 = pluginMng.getXMLEditorPlugins().enumeratePluginNames(); enum1.hasMoreElements(); ) {
      String key = (String)enum1.nextElement();

      XMLEditorPlugIn plugIn = pluginMng.getXMLEditorPlugins().getPlugIn(key);

      if (plugIn != null) {
        // The file for an XMLEditor plugin is looked up in the plugin-view table under the same
        // key.
        File file = pluginMng.getPluginViews().findPluginFile(key);
        PluginInfo info = new PluginInfo(plugIn, file, key, pluginMng.isPluginEnabled(key));
        pluginInfos.addElement(info);
      }
    }

    // populate list
    pluginList.setListData(pluginInfos);
  }

  public String getHelpID() {
    return "";
  }

  /**
   * Called from the constructor and on each locale change, so the title and labels follow the
   * current ResourceManager strings.
   */
  public void setLocalizedResources() {
    setTitle(ResourceManager.getResourceString("listplugins.title"));
    listLabel.setText(ResourceManager.getResourceString("listplugins.list"));
    descriptionLabel.setText(ResourceManager.getResourceString("listplugins.description"));
    closeButton.setLabel(ResourceManager.getResourceString("global.close"));
  }

}
