package com.zalbenix.configuration;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * ConfigurationField holds the logic for creating a field. One such
 * field can be a simple checkbox, or a grouping
 * of checkboxes. The object is also responsible for the bounding
 * between the ConfigurationModel and its
 *  component.
 */
public abstract class ConfigurationField
{
  /**
   * A null label creates no JLabel, so getLabelComponent can return null.
   */
  ConfigurationField(String label, String property, ConfigurationModel model, ConfigurationMaps valueMap)
  {
    if(label != null) this.label = new JLabel(label);
    this.property = property;
    this.model = model;
    this.valueMap = valueMap;
  }

  JLabel getLabelComponent()
  {
    return label;
  }
  
  String getProperty()
  {
    return property;
  }

  ConfigurationModel getModel()
  {
    return model;
  }
  
  /**
   * used to create the proper component
   * and return it
   */
  abstract JComponent createComponent();

  /**
   * updated the bound component from the 
   * model
   */
  abstract void updateFromModel();

  protected boolean isEnabled()
  {
    return enabled;
  }

  protected void setEnabled(boolean enable)
  {
    enabled = enable;
  }

  /**
   * maps a value through the value map,
   * if one is set
   */
  protected Object toModelValue(Object value)
  {
    if(valueMap != null) return valueMap.getDefault(value);
    return value;
  }

  /**
   * Reads helpId at call time, so setHelpId must run before createComponent.
   */
  protected void attachHelp(Component component)
  {
    ConfigurationBuilder.applyHelpId(component, helpId);
  }

  public void setHelpId(String id)
  {
    helpId = id;
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("Field label=");
    if(label != null) result.append(label.getText());
    else result.append("null");

    result.append(", property=");
    result.append(property);

    return result.toString();
  }

  String property;

  // fields associated with label component
  JLabel label;
  
  // fields associated with mapped component
  ConfigurationMaps valueMap;

  // used to store properties and 
  // change notifications
  ConfigurationModel model;

  String helpId;
  
  /**
   * Subclasses clear this while pushing model values into their component, so their listeners can
   * tell those updates from user input.
   */
  boolean enabled = true;
}
