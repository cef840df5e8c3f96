/*
 * Makes a content panel the enabled listener of a titled group, with propagation on, and checks
 * that toggling the group reaches that panel, a row in it and the row's text field.
 */
package com.zalbenix.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

/** A settings group whose title check box switches its fields, as CheckedGroupField builds it. */
public class ContentPanelTest {

	@Test
	public void titledPanelSwitchesEveryFieldOfItsContent() {
		TitledPanel group = new TitledPanel(new JCheckBox("proxy"));
		ContentPanel content = new ContentPanel();
		JTextField host = new JTextField();
		JPanel row = new JPanel();
		row.add(host);
		content.add(row);
		group.setEnabledListener(content);
		group.setPropagateEnabled(true);
		group.getContent().add(content);

		group.setEnabled(false);
		// One assert covers all three levels; any one left enabled fails it.
		assertFalse(content.isEnabled() || row.isEnabled() || host.isEnabled());
		group.setEnabled(true);
		assertTrue(content.isEnabled() && row.isEnabled() && host.isEnabled());
	}
}
