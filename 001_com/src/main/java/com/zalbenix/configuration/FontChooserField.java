/*
 * Edits a font family property through a browse field whose button opens FontChooserDialog. The
 * current text preselects a family, and a chosen family is written to both the field and the
 * model. updateFromModel copies the model value back, showing empty text for null.
 */
package com.zalbenix.configuration;

import com.zalbenix.dialogs.FontChooserDialog;
import com.zalbenix.ui.BrowseField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class FontChooserField extends ConfigurationField implements ActionListener
{
  BrowseField fontButton = new BrowseField();

  ConfigurationContext settings;
  
  FontChooserField(String label, String property, ConfigurationModel model, ConfigurationMaps valueMap, ConfigurationContext settings)
  {
    super(label, property, model, valueMap);

    this.settings = settings;

    fontButton.addButtonListener(this);
  }

  public void actionPerformed(ActionEvent evt)
  {
    FontChooserDialog dialog = new FontChooserDialog(settings.getParentFrame(), settings.getResources(), dialogKeys,  settings.getLocale());
    dialog.selectFamily(fontButton.getText());
    dialog.show();
    // A null family leaves both text and model unchanged.
    String font = dialog.getChosenFamily();
    if(font != null)
    {
      fontButton.setText(font);
      getModel().setValue(getProperty(), font);
    }
  }

  JComponent createComponent()
  {
    attachHelp(fontButton);
    return fontButton;
  }

  void updateFromModel()
  {
    if(getProperty() != null)
    {
      Object value = getModel().getValue(getProperty());
      setEnabled(false);
      if(value != null)
      {
        fontButton.setText(value.toString());
      } else
      {
        fontButton.setText("");
      }
      setEnabled(true);
    }
  }

  /**
   * Resource keys handed to the dialog in this order, together with the context's resources and
   * locale.
   */
  final static String[] dialogKeys =
  {
    "title", "global.ok", "global.cancel"
  };
}
