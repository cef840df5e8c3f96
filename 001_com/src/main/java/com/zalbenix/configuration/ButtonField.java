package com.zalbenix.configuration;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

public class ButtonField extends ConfigurationField
{
  JButton button = new JButton();

  /**
   * creates a button which invokes the
   * named action.
   * <p>
   * @param fieldName   the label of the field
   * @param text        the button text
   * @param actionName  the name of the action
   *  triggered by the button
   * @param settings    used to look up the action
   */
  ButtonField(String fieldName, String text, String actionName, ConfigurationContext settings)
  {
    super(fieldName, null, null, null);
    // A missing action name or action is only logged; the button is still created but triggers
    // nothing.
    if(actionName != null)
    {
      Action action = settings.getAction(actionName);
      if(action != null)
      {
        button.addActionListener(action);
      }
      else
      {
        System.err.println("No action found for " + actionName);
      }
    }
    else
    {
      System.err.println("No actionName given");
    }
    button.setText(text);
    button.setActionCommand(actionName);
  }

  JComponent createComponent()
  {
    attachHelp(button);
    return button;
  }

  void updateFromModel()
  {
  }
  
}
