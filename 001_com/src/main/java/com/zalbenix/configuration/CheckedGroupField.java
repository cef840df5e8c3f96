/*
 * Builds a titled group whose header is a checkbox bound to a boolean property: ticking it writes
 * "true" or "false" to the model and enables or disables the rows beneath. The label becomes the
 * checkbox text rather than a JLabel, since null is handed to the superclass. The panel is built
 * lazily on the first createComponent, and updateFromModel uses it, so createComponent must run
 * first. Rows go into an inner content panel that getPanel returns.
 */
package com.zalbenix.configuration;

import com.zalbenix.ui.ContentPanel;
import com.zalbenix.ui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A checked group is a grouping which
 * can be enabled or disabled through a 
 * checkbox at the top of the grouping
 */
public class CheckedGroupField
    extends ConfigurationGroup
{
  CheckedGroupField(String label, String property, ConfigurationModel model, ConfigurationMaps valueMap)
  {
    super(null, property, model, valueMap);
    checkBoxText = label;
  }

  JComponent createComponent()
  {
    if(panel == null)
    {
      buildPanel();
    }
    return panel;
  }

  void updateFromModel()
  {
    // set checkbox from model
    boolean state = false;
    if(getProperty() != null)
    {
      Object value = getModel().getValue(getProperty());
      // A Boolean is used directly; any other non-null value is parsed as text, so only "true" in
      // any case gives true, and a missing value or property leaves the box cleared.
      if(value instanceof Boolean) state = ((Boolean)value).booleanValue();
      else if(value != null) state = new Boolean(value.toString()).booleanValue();
    }
    setEnabled(false);
    checkBox.setSelected(state);
    setEnabled(true);
    panel.setEnabled(state);

    // update all fields
    super.updateFromModel();
  }

  void buildPanel()
  {
    checkBox.setText(checkBoxText);
    checkBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        String value = (checkBox.isSelected() ? "true" : "false");
        
        // ignore events caused by "updateFromModel"
        if(isEnabled())
        {
          getModel().setValue(getProperty(), value);
        }
      }
    });
    TitledPanel titledPanel = new TitledPanel(checkBox);
    checkBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent evt)
      {
        boolean state = (evt.getStateChange() == ItemEvent.SELECTED);
        // Runs on each selection change, including ones made by setSelected in updateFromModel, so
        // the rows follow the box whether a user or the model set it.
        panel.setEnabled(state);
      }
    });
    titledPanel.setPropagateEnabled(true);
    panel = titledPanel;
    ContentPanel contentPanel = new ContentPanel();
    titledPanel.setEnabledListener(contentPanel);
    titledPanel.getContent().setLayout(new BorderLayout());
    titledPanel.getContent().add(contentPanel, BorderLayout.CENTER);
    // Rows go into this content panel below the checkbox title, because getPanel returns rowsPanel
    // rather than the titled panel.
    rowsPanel = contentPanel;
    // Grid state is set up only after rowsPanel is assigned, because getPanel returns rowsPanel
    // and the layout goes on it; rowCount restarts at zero for rows added afterwards.
    layout = new GridBagLayout();
    getPanel().setLayout(layout);
    gridConstraints = new GridBagConstraints();
    gridConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridConstraints.insets = new Insets(5,5,5,5);
    rowCount = 0;
    
    attachHelp(panel);
  }

  JPanel getPanel()
  {
    return rowsPanel;
  }

  JCheckBox checkBox = new JCheckBox();

  String checkBoxText;
  JPanel rowsPanel;
  
  
}
