/*
 * Binds a combo box to one string property. Choosing an item converts it with toModelValue and
 * writes it to the model. updateFromModel maps the stored value through valueMap and selects the
 * matching item. The renderer shows each item as its resource string from valueMapper.
 */
package com.zalbenix.configuration;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

public class ComboOption extends ConfigurationField
{
	JComboBox comboBox;
	ConfigurationContext valueMapper;

	ComboOption(
		String title,
		String property,
		ComboBoxModel comboBoxModel,
		ConfigurationContext valueMapper,
		ConfigurationModel model,
		ConfigurationMaps configurationMaps)
	{
		super(title, property, model, configurationMaps);
		comboBox = new JComboBox();
		this.valueMapper = valueMapper;
		comboBox.setModel(comboBoxModel);
		comboBox.setRenderer(new Renderer());

		comboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JComboBox source = ((JComboBox) e.getSource());
				Object selected = source.getSelectedItem();
				// A selection whose model value is null is not written.
				String value = (String) toModelValue(selected);
				if (isEnabled()
					&& value != null)
				{
					getModel().setValue(getProperty(), value);
				}
			}
		});
	}

	JComponent createComponent()
	{
		attachHelp(comboBox);
		return comboBox;
	}

	void updateFromModel()
	{
		if (getProperty() != null)
		{
			Object value = getModel().getValue(getProperty());
			// When a valueMap is set, the stored value is translated through it before it is
			// matched against the combo items.
			if (valueMap != null && value != null)
			{
				value = valueMap.getValue(value);
			}
			int index = -1;
			if (value != null)
			{
				// getIndexOf needs a DefaultComboBoxModel, so the model passed to the constructor
				// must be one for this cast to hold.
				DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
				index = model.getIndexOf(value);
			}
			// When no item matches, or the value is null, the current selection is left as it is.
			if (index >= 0)
			{
				// setSelectedIndex fires the action listener, and disabling the field first keeps
				// the listener from writing the same value straight back to the model.
				setEnabled(false);
				comboBox.setSelectedIndex(index);
				setEnabled(true);
			}
		}
	}

	class Renderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(
			JList list, Object value,
			int index, boolean isSelected,
			boolean hasFocus)
		{
			super.getListCellRendererComponent(
				list, value,
				index, isSelected,
				hasFocus);
			if (value != null && valueMapper != null)
			{
				// An item is shown with its resource string when valueMapper has one, and
				// otherwise with the default text from its toString.
				String text = valueMapper.getResourceString(value.toString());
				if (text != null)
				{
					this.setText(text);
				}
			}
			return this;
		}
	}

}
