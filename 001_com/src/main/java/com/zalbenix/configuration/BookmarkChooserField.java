/*
 * Edits one string property as a file location. It uses an editable browse field whose button
 * opens a typed chooser dialog for the configured bookmark category. A chosen file's system ID is
 * written both into the field text and into the model under the field's property. updateFromModel
 * copies the model value back into the text, and createComponent returns the same field instance
 * each time, with help attached.
 */
package com.zalbenix.configuration;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.url.FileInfo;
import com.zalbenix.ui.BrowseField;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class BookmarkChooserField extends ConfigurationField
                                  implements ActionListener
{
  LocalButtonTextField fileField = new LocalButtonTextField();
  ConfigurationContext settings;

  String fieldName;
  String bookmarkCategory;
  
  BookmarkChooserField(String fieldName, String property, String category, ConfigurationModel model, ConfigurationMaps valueMap, ConfigurationContext settings)
  {
    super(fieldName, property, model, valueMap);
    this.fieldName = fieldName;
    bookmarkCategory = category;

    this.settings = settings;

    fileField.addButtonListener(this);
    fileField.setEditable(true);

  }

  public void actionPerformed(ActionEvent evt)
  {
    try
    {
      // Cancelling the dialog throws CancelException, which is swallowed below, so text and model
      // keep their old values; a null result is ignored the same way.
      FileInfo file = ChooserDialogs.browseTypedFileInfo(settings.getParentFrame(), fieldName, bookmarkCategory, settings.getPropertiesSource(), settings.getResources(), settings.getChooser());

      if(file != null)
      {
        String filePath = file.getSystemID();
        fileField.setText(filePath);
        getModel().setValue(getProperty(), filePath);
      }
    } catch(CancelException e) { }
  }

  JComponent createComponent()
  {
    attachHelp(fileField);
    return fileField;
  }

  void updateFromModel()
  {
    if(getProperty() != null)
    {
      Object value = getModel().getValue(getProperty());
      // The enabled flag is cleared while the model value is copied in, the same guard that
      // CheckedGroupField's listener tests before writing back; a null value shows as empty text.
      setEnabled(false);
      if(value != null)
      {
        fileField.setText(value.toString());
      } else
      {
        fileField.setText("");
      }
      setEnabled(true);
    }
  }

  /**
   * Preferred size is BrowseField's own minimum, while the reported minimum is 0 by 0, so layouts
   * may shrink the field below its preferred width.
   */
  class LocalButtonTextField extends BrowseField
  {
    public Dimension getPreferredSize()
    {
      return super.getMinimumSize();
    }
    public Dimension getMinimumSize()
    {
      return minimumSize;
    }
  }

  final static Dimension minimumSize = new Dimension(0,0);
}
