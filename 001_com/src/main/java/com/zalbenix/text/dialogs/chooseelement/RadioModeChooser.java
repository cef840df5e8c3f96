/*
 * Offers the editing modes as a centred row of radio buttons in one ButtonGroup, so at most one is
 * selected, and "in" is selected at start. Only modes 1 to 4, 6 and 7 have buttons; rename (5) has
 * none, so every method ignores it and isModeEnabled reports false for it. The buttons are built
 * without text, so updateLabels must be called before the panel shows readable labels. Clicking
 * any button calls host.modeChanged.
 */
package com.zalbenix.text.dialogs.chooseelement;

import com.zalbenix.text.dialogs.ChooserHost;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioModeChooser implements ChooserHost.ModeChooser, ActionListener {
	public RadioModeChooser(ChooserHost host) {
		super();

		this.host = host;

		panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		inButton = new JRadioButton();
		inButton.addActionListener(this);
		inButton.setSelected(true);
		beforeButton = new JRadioButton();
		beforeButton.addActionListener(this);
		afterButton = new JRadioButton();
		afterButton.addActionListener(this);
		replaceButton = new JRadioButton();
		replaceButton.addActionListener(this);
		inlineButton = new JRadioButton();
		inlineButton.addActionListener(this);
		convertButton = new JRadioButton();
		convertButton.addActionListener(this);

		ButtonGroup bg = new ButtonGroup();
		bg.add(inButton);
		bg.add(beforeButton);
		bg.add(afterButton);
		bg.add(replaceButton);
		bg.add(inlineButton);
		bg.add(convertButton);

		panel.add(inButton);
		panel.add(beforeButton);
		panel.add(afterButton);
		panel.add(replaceButton);
		panel.add(inlineButton);
		panel.add(convertButton);
	}

	public JComponent getComponent() {
		return panel;
	}

	// modes: 1 in, 2 before, 3 after, 4 replace, 6 inline, 7 convert, 0 none
	public void setModeEnabled(int mode, boolean enable) {
		switch (mode) {
		case 1:
			inButton.setEnabled(enable);
			break;
		case 2:
			beforeButton.setEnabled(enable);
			break;
		case 3:
			afterButton.setEnabled(enable);
			break;
		case 4:
			replaceButton.setEnabled(enable);
			break;
		case 6:
			inlineButton.setEnabled(enable);
			break;
		case 7:
			convertButton.setEnabled(enable);
			break;
		}
	}

	/**
	 * Reads the button's own enabled flag, so it reflects both setModeEnabled and setAllEnabled;
	 * unknown modes give false.
	 */
	public boolean isModeEnabled(int mode) {
		switch (mode) {
		case 1:
			return inButton.isEnabled();
		case 2:
			return beforeButton.isEnabled();
		case 3:
			return afterButton.isEnabled();
		case 4:
			return replaceButton.isEnabled();
		case 6:
			return inlineButton.isEnabled();
		case 7:
			return convertButton.isEnabled();
		}
		return false;
	}

	public int getMode() {
		if (inButton.isSelected())
			return 1;
		else if (beforeButton.isSelected())
			return 2;
		else if (afterButton.isSelected())
			return 3;
		else if (replaceButton.isSelected())
			return 4;
		else if (inlineButton.isSelected())
			return 6;
		else if (convertButton.isSelected())
			return 7;
		else
			return 0;
	}

	/**
	 * setSelected changes the choice without firing an action event, so host.modeChanged is not
	 * called, and it works even on a disabled button; numbers without a button are ignored.
	 */
	public void setMode(int mode) {
		switch (mode) {
		case 1:
			inButton.setSelected(true);
			break;
		case 2:
			beforeButton.setSelected(true);
			break;
		case 3:
			afterButton.setSelected(true);
			break;
		case 4:
			replaceButton.setSelected(true);
			break;
		case 6:
			inlineButton.setSelected(true);
			break;
		case 7:
			convertButton.setSelected(true);
			break;
		}
	}

	public void actionPerformed(ActionEvent ae) {
		host.modeChanged();
	}

	/**
	 * Takes each label from the host's resources; calling it again replaces the texts without
	 * touching selection or enabled state.
	 */
	public void updateLabels() {
		inButton.setText(host.getResourceString("xmldocument.menuin"));
		beforeButton.setText(host.getResourceString("xmldocument.menubefore"));
		afterButton.setText(host.getResourceString("xmldocument.menuafter"));
		replaceButton.setText(host.getResourceString("xmldocument.menureplace"));
		inlineButton.setText(host.getResourceString("xmldocument.menuinline"));
		convertButton.setText(host.getResourceString("xmldocument.menuconvert"));
	}

	/**
	 * Sets each button's own enabled flag, so isModeEnabled afterwards reports this value for
	 * every mode that has a button.
	 */
	public void setAllEnabled(boolean enabled) {
		inlineButton.setEnabled(enabled);
		inButton.setEnabled(enabled);
		beforeButton.setEnabled(enabled);
		afterButton.setEnabled(enabled);
		replaceButton.setEnabled(enabled);
		convertButton.setEnabled(enabled);
	}

	protected JRadioButton inlineButton;
	protected JRadioButton inButton;
	protected JRadioButton beforeButton;
	protected JRadioButton afterButton;
	protected JRadioButton replaceButton;
	protected JRadioButton convertButton;

	JPanel panel;

	protected ChooserHost host;
}
