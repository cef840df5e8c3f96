/*
 * Opens the configuration window at the page keyed SPELLCHECKER_OPTIONS_PAGE through
 * ConfigurationLauncher, under the action name displaydicooption.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.configuration.ConfigurationLauncher;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DisplaySpellCheckerOptionsAction extends AbstractAction {

	public DisplaySpellCheckerOptionsAction() {
		super("displaydicooption");
	}
	
	public void actionPerformed(ActionEvent e) {
		ConfigurationLauncher.showConfiguration("SPELLCHECKER_OPTIONS_PAGE");
	}
}
