/*
 * Binds one radio button to one value of a property. Selecting the button writes that value, and
 * updateFromModel selects the button when the property holds it. A shared ButtonGroup makes
 * options on one property exclude each other.
 */
package com.zalbenix.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class RadioOption extends ConfigurationField
{
	JRadioButton radioButton;
	String radioValue;

	RadioOption(
		String title,
		String property,
		String value,
		ButtonGroup buttonGroup,
		ConfigurationModel model,
		ConfigurationMaps configurationMaps)
	{
		super(null, property, model, configurationMaps);
		radioButton = new JRadioButton();
		// With no value given, the button stands for "true".
		radioValue = "true";
		radioButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only a selected button writes, and not while updateFromModel has the field
				// disabled.
				if (isEnabled()
					&& radioButton.isSelected())
				{
					getModel().setValue(getProperty(), getValue());
				}
			}
		});
		radioButton.setText(title);
		if (buttonGroup != null)
		{
			buttonGroup.add(radioButton);
		}
		if (value != null)
		{
			radioValue = value;
		}
	}

	String getValue()
	{
		return radioValue;
	}

	JComponent createComponent()
	{
		return radioButton;
	}

	void updateFromModel()
	{
		boolean selected = false;
		if (getProperty() != null)
		{
			Object value = getModel().getValue(getProperty());
			// The match uses String equals, so a Boolean true in the model does not match "true".
			selected = (radioValue.equals(value));
		}
		setEnabled(false);
		radioButton.setSelected(selected);
		setEnabled(true);
	}

}
