/*
 * Lets the user pick a counter name from a caller-supplied list or type a new one, in a modal
 * dialog. The caller opens it with show(ctr), which resets the result and prefills the text field,
 * then reads getCounter after it closes: the trimmed text if Add was pressed, or null otherwise.
 * Selecting a list entry copies it into the text field, while typing clears the list selection;
 * the ignoringSelection flag stops the second from undoing the first. The dialog registers for
 * locale and look-and-feel changes, and setLocalizedResources reloads its texts.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.HelpManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CounterDialog extends BaseDialog {
	/**
	 * Result of the last showing: the trimmed text set by Add, or null after Cancel or until Add
	 * is pressed.
	 */
	private String counter = null;
	private JList list;
	private JTextField textField;
	private JButton addButton, cancelButton;
	private JLabel titleLabel = new JLabel("Example CSSEditor");
	private JLabel label;

	// Don't process list selections resulting from change to text field

	private boolean ignoringSelection = false;

	public CounterDialog(Frame ed, DefaultListModel model) {
		super(ed, CssEditorResources.getResourceString("COUNTER_ADD_TITLE"),
				true);
		label = new JLabel(CssEditorResources.getResourceString("COUNTER_LABEL"));
		// The JList reads the caller's model directly, so entries the caller puts in the model
		// appear in the list.
		list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		textField = new JTextField();
		cancelButton = new JButton(CssEditorResources.getResourceString("GENERIC_CANCEL"));
		addButton = new JButton(CssEditorResources.getResourceString("COUNTER_ADD_BTT"));

		buildUI();
		CSSEditor.addLocaleChangeListener(this);
		CSSEditor.addLAFActionListener(this);

	}

	private void buildUI() {
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (ignoringSelection) {
					return;
				}
				else if (list.isSelectionEmpty()) {
					textField.setText("");
					addButton.setEnabled(false);
				}
				else {
					textField.setText((String) list.getSelectedValue());
					addButton.setEnabled(true);
					getRootPane().setDefaultButton(addButton);
				}

			}
		});

		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A left double-click first selects the entry, and that selection event copies it
				// into the field. Clicking Add then stores and returns that entry.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					addButton.doClick();
				}
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				counter = null;
				dispose();
			}
		});

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				counter = textField.getText().trim();
				dispose();
			}
		});

		textField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Raising the flag around clearSelection stops the selection listener from
				// blanking the text the user is typing.
				ignoringSelection = true;
				list.clearSelection();
				ignoringSelection = false;

				// If anything's typed in then make the add button enabled.

				if (textField.getText().trim().equals("")) {
					addButton.setEnabled(false);
				}
				else {
					addButton.setEnabled(true);
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(addButton);
		buttonPanel.add(cancelButton);

		getRootPane().setDefaultButton(addButton);
		Container container = getContentPane();
		GridBagLayout gridbag = new GridBagLayout();
		container.setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();

		// Lays out one column of four rows: label, list, text field and buttons. Only the list row
		// has weighty 1, so any extra height goes to the list.
		c.insets = new Insets(5, 5, 5, 5);

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 0;
		c.weightx = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(label, c);
		container.add(label);

		c.gridy++;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		JScrollPane sp = new JScrollPane(list);
		gridbag.setConstraints(sp, c);
		container.add(sp);

		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(textField, c);
		container.add(textField);

		c.gridy++;
		gridbag.setConstraints(buttonPanel, c);
		container.add(buttonPanel);

		setSize(getPreferredSize());
	}

	public String getCounter() {
		return counter;
	}

	public void show(String ctr) {
		// Clearing the previous result first means closing the window without pressing Add still
		// yields null.
		counter = null;
		list.clearSelection();
		setSize(getPreferredSize());

		// A non-null ctr switches to modify mode, which prefills the field and changes the title.
		// Add is enabled only when the prefilled text is not blank.
		if (ctr != null) {
			textField.setText(ctr);
			setTitle(CssEditorResources.getResourceString("COUNTER_MODIFY_TITLE"));
		}
		else {
			textField.setText("");
			setTitle(CssEditorResources.getResourceString("COUNTER_ADD_TITLE"));
		}
		addButton.setEnabled(!textField.getText().trim().equals(""));

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension size = getSize();

		if (size.height > screenSize.height) {
			size.height = screenSize.height;
		}

		if (size.width > screenSize.width) {
			size.width = screenSize.width;
		}

		// Centres using the fixed 300 by 400 size; on a 1920 by 1080 screen the dialog goes to
		// (810, 340).
		setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
		show();
		getRootPane().setDefaultButton(addButton);
	}

	/**
	 * Both sizes are fixed at 300 by 400, and buildUI and show both size the window from
	 * getPreferredSize.
	 */
	public Dimension getMaximumSize() {
		return new Dimension(300, 400);
	}

	public Dimension getPreferredSize() {
		return new Dimension(300, 400);
	}

	public String getHelpID() {
	return null;
}

protected HelpManager getHelpManager() {
	return null;
}

public void setLocalizedResources() {
	// Reloads every visible text for the new locale. The title set here is always the add title,
	// and show sets the title for its mode again on the next opening.
	setTitle(CssEditorResources.getResourceString("COUNTER_ADD_TITLE"));
	label.setText(CssEditorResources.getResourceString("COUNTER_LABEL"));
	cancelButton.setText(CssEditorResources.getResourceString("GENERIC_CANCEL"));
	addButton.setText(CssEditorResources.getResourceString("COUNTER_ADD_BTT"));
	
}

}
