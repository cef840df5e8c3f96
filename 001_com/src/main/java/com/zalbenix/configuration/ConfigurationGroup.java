/*
 * Lays out child configuration fields as rows of a two-column grid inside a panel that has a title
 * border when a title is given. The first createComponent or addRow call builds the panel. A child
 * with a label component gets the label in column 0 and its control in column 1; a child without
 * one spans both columns. updateFromModel forwards to each child in the order added.
 */
package com.zalbenix.configuration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfigurationGroup extends ConfigurationField {
	JPanel panel;
	Vector children = new Vector();
	GridBagLayout layout;
	GridBagConstraints gridConstraints;
	int rowCount;
	String title;

	ConfigurationGroup(String title, String key, ConfigurationModel m,
			ConfigurationMaps cm) {
		super(null, key, m, cm);

		this.title = title;
	}

	void buildPanel() {
		panel = new JPanel();
		if (title != null) {
			TitledBorder border = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), title);
			panel.setBorder(border);
		}

		layout = new GridBagLayout();
		getPanel().setLayout(layout);
		gridConstraints = new GridBagConstraints();
		// Every cell stretches horizontally, sits at the top left and has a 5-pixel margin on each
		// side.
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridConstraints.insets = new Insets(5, 5, 5, 5);

		rowCount = 0;
		attachHelp(panel);
	}

	JComponent createComponent() {
		if (panel == null) {
			buildPanel();
		}

		return panel;
	}

	void updateFromModel() {
		for (Enumeration en = children.elements(); en.hasMoreElements();) {
			ConfigurationField cf = (ConfigurationField) en.nextElement();
			cf.updateFromModel();
		}
	}

	void addRow(ConfigurationField cf) {
		if (panel == null) {
			buildPanel();
		}

		children.addElement(cf);

		if (cf.getLabelComponent() != null) {
			// Reset to 1 because an earlier label-less row leaves gridwidth at 2 in the shared
			// constraints.
			gridConstraints.gridwidth = 1;
			
			gridConstraints.gridx = 0;
			// Labels take no extra width, so the control column absorbs it.
			gridConstraints.weightx = 0;

			layout.setConstraints(cf.getLabelComponent(), gridConstraints);
			getPanel().add(cf.getLabelComponent());
			
			gridConstraints.gridx = 1;			
			gridConstraints.weightx = 1f;
			layout.setConstraints(cf.createComponent(), gridConstraints);
			getPanel().add(cf.createComponent());
		} else {
			
			gridConstraints.gridx = 0;			
			gridConstraints.weightx = 1f;
			gridConstraints.gridwidth = 2;
			layout.setConstraints(cf.createComponent(), gridConstraints);
			getPanel().add(cf.createComponent());
		}
		rowCount++;
	}

	JPanel getPanel() {
		return panel;
	}
}
