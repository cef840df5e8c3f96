/*
 * Edits one color setting through a combo box of named colors with a leading chooser entry, and
 * shows the current color in a fixed-size swatch beside it. Picking a name stores that name in the
 * ConfigurationModel. Picking the chooser entry opens a JColorChooser and stores the chosen
 * color's ARGB value as a decimal string. updateFromModel pushes a model value back into both
 * controls and clears the enabled flag meanwhile, so the combo listener neither writes it back nor
 * opens the dialog.
 */
package com.zalbenix.configuration;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ColorItem extends ConfigurationField {
	JPanel panel;

	ColorBox colorBox;

	JComboBox comboBox;

	String value;

	Frame parentFrame;

	final String chooserKey = "configuration.ColorChooser.chooser";

	String chooserLabel = "Chooser";

	/**
	 * The first slot is the chooser entry; the constructor overwrites it with the localized label,
	 * and every other name is the value stored when it is picked.
	 */
	Object[] options = { chooserLabel, "black", "blue", "cyan", "darkGray",
			"gray", "green", "lightGray", "magenta", "orange", "pink", "red",
			"white", "yellow" };
	private static final Dimension SWATCH_SIZE = new Dimension(25, 25);

	ColorItem(String label, String name, ConfigurationContext context,
			ConfigurationModel m, ConfigurationMaps cm) {
		super(label, name, m, cm);

		String chooserLabel = context.getResourceString(chooserKey);

		if ((chooserLabel != null) && (chooserLabel.length() > 0)) {
			this.chooserLabel = chooserLabel;
			options[0] = chooserLabel;
		}

		parentFrame = context.getParentFrame();
		buildControls(label);
	}

	private void buildControls(String label) {
		comboBox = new JComboBox();
		comboBox.setName(label);
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (!isEnabled()) {
					return;
				}

				JComboBox src = (JComboBox) (event.getSource());
				String selObject = "";
				String newVal = value;

				Color newColor = null;

				if (src.getSelectedItem() != null) {
					selObject = src.getSelectedItem().toString();
				}

				// the chooser entry opens a color dialog instead of naming a color
				if (chooserLabel.equals(selObject)) {
					Color color = parseColor(newVal);
					color = JColorChooser.showDialog(parentFrame,
							"Color Chooser", color);

					if (color != null) {
						// getRGB packs alpha and RGB into one int, so opaque pure red is stored as
						// "-65536" (0xFFFF0000).
						newVal = String.valueOf(color.getRGB());
						newColor = color;
					}

				} else {
					newVal = selObject;
					newColor = parseColor(newVal);
				}

				// A null color, from a name that does not parse or a cancelled dialog, leaves the
				// stored value, the model and the swatch unchanged.
				if ((newColor != null) && isEnabled()) {
					value = newVal;
					getModel().setValue(getProperty(), newVal);
					colorBox.setBackground(newColor);
				}
			}
		});

		colorBox = new ColorBox();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints con2d = new GridBagConstraints();
		panel = new JPanel(layout);
		con2d.anchor = GridBagConstraints.EAST;
		con2d.gridx = 0;
		con2d.weightx = 1f;
		panel.add(comboBox, con2d);

		con2d.insets = new Insets(0, 5, 0, 0);
		con2d.gridx = 1;
		con2d.weightx = 0;
		panel.add(colorBox, con2d);
	}

	JComponent createComponent() {
		// Fills the options only on the first call, with the enabled flag cleared so that any
		// selection event raised while the model is installed is ignored by the listener.
		if (comboBox.getItemCount() == 0) {
			setEnabled(false);
			comboBox.setModel(new DefaultComboBoxModel(getOptions()));
			setEnabled(true);
		}

		attachHelp(panel);

		return panel;
	}

	Object[] getOptions() {
		return options;
	}

	protected Color parseColor(String val) {
		return com.zalbenix.utils.Encodings2.decodeColor(val);
	}

	void updateFromModel() {
		if (this.getProperty() != null) {

			Object val = getModel().getValue(this.getProperty());

			if (val != null) {
				// Pairs with the isEnabled() check in the listener: the programmatic selection
				// below must not be stored again or, for the chooser entry, open the dialog.
				setEnabled(false);
				value = val.toString();

				Color color = parseColor(value);
				colorBox.setBackground(color);

				Object newVal = null;
				Object[] options = getOptions();

				// A value equal to a listed name selects that name; anything else, such as
				// "-65536", selects the chooser entry.
				for (int i = 0; i < options.length; i++) {
					if (options[i].equals(val)) {
						newVal = options[i];

						break;
					}
				}

				if (newVal != null) {
					comboBox.setSelectedItem(newVal);
				} else {
					comboBox.setSelectedItem(chooserLabel);
				}

				setEnabled(true);
			}
		}
	}

	static Dimension getSwatchSize() {
		return SWATCH_SIZE;
	}

	/**
	 * Swatch held at 25 by 25 for its preferred, minimum and maximum size, and painted as its
	 * background color inside a one-pixel black frame.
	 */
	public static class ColorBox extends JComponent {

		/**
		 * @see javax.swing.JComponent#getPreferredSize()
		 */
		public Dimension getPreferredSize() {
			return getSwatchSize();
		}

		/**
		 * @see java.awt.Component#getMinimumSize()
		 */
		public Dimension getMinimumSize() {
			return getSwatchSize();
		}
		

		/**
		 * @see java.awt.Component#getMaximumSize()
		 */
		public Dimension getMaximumSize() {
			return getSwatchSize();
		}

		/**
		 * 
		 * @see java.awt.Component#paint(java.awt.Graphics)
		 */
		public void paint(Graphics g) {
			super.paint(g);
			g.setColor(getBackground());
			g.fillRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
			g.setColor(Color.black);
			g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
		}
	};
}
