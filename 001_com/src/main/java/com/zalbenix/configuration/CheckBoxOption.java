/*
 * Binds a check box to one string property of the configuration model: a click writes "true" or
 * "false" to the model, and updateFromModel reads the stored value back into the box.
 */
package com.zalbenix.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CheckBoxOption extends ConfigurationField
{
	JCheckBox checkBox;

	CheckBoxOption(
		String title,
		String property,
		ConfigurationModel model,
		ConfigurationMaps configurationMaps)
	{
		super(null, property, model, configurationMaps);
		checkBox = new JCheckBox();

		checkBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String value = checkBox.isSelected() ? "true" : "false";
				// While the field is disabled, as during updateFromModel, a click is not written
				// to the model.
				if (isEnabled())
				{
					getModel().setValue(getProperty(), value);
				}
			}
		});
		checkBox.setText(title);
	}

	JComponent createComponent()
	{
		attachHelp(checkBox);
		return checkBox;
	}

	void updateFromModel()
	{
		boolean selected = false;
		if (getProperty() != null)
		{
			Object value = getModel().getValue(getProperty());
			if (value instanceof Boolean)
			{
				selected = ((Boolean) value).booleanValue();
			} else if (value != null)
			{
				// A value that is not a Boolean is parsed from its text, so "TRUE" in any case
				// selects the box and anything else, such as "yes" or "1", clears it.
				selected = new Boolean(value.toString()).booleanValue();
			}
		}
		// isEnabled stays false while the box is set, so no action event in that window writes to
		// the model.
		setEnabled(false);
		checkBox.setSelected(selected);
		setEnabled(true);
	}

}
