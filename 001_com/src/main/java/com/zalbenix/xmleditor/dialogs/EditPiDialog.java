/*
 * Edits a target and a data text for one SystemIdentified node in a dialog. setElement loads the
 * node's system ID into the target field and its public ID into the data area. OK writes both
 * texts back through the owning EditorDocument's applyAttribute and closes, while Cancel just
 * closes. The locale is static, so a change received by any instance also sets the language used
 * to build later dialogs, and help is rebound around each relabeling.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class EditPiDialog extends JDialog implements LocaleListener, UILafActionListener {

	SystemIdentified element;
	/**
	 * Static and shared by every instance; localeChanged overwrites it, so dialogs built
	 * afterwards start in the new language.
	 */
	private static Locale locale = Locale.getDefault();

	JButton okButton;
	JButton cancelButton;
	JLabel targetLabel;
	JLabel dataLabel;
	JTextField targetField;
	JTextArea dataArea;

	public EditPiDialog(Frame owner, boolean modal) {
		super(owner, ResourceManager.getResourceString(locale, "editpiframe.dialogtitle"), modal);
		getContentPane().setLayout(
			new BorderLayout());
		JPanel formPanel = new JPanel();
		formPanel.setLayout(new BorderLayout());
		formPanel.setBorder(BorderFactory.createEtchedBorder());
		formPanel.add("Center", buildFormPanel());
		getContentPane().add("Center", formPanel);

		getContentPane().add("South", buildButtonPanel());

		setLocationRelativeTo(owner);

		// Fixed 400 by 200 size, matching the minimum reported below.
		setSize(new Dimension(400, 200));
		setHelpInfo();
	}

	public Dimension getMinimumSize() {
		return new Dimension(400, 200);
	}

	JPanel buildFormPanel() {
		JPanel formPanel = new JPanel();
		// One column, so the target label sits above the data label at the left of the form.
		formPanel.setLayout(new GridLayout(0, 1));
		targetLabel = new JLabel(ResourceManager.getResourceString(locale, "editpiframe.targetlabel"));
		formPanel.add(targetLabel);
		dataLabel = new JLabel(ResourceManager.getResourceString(locale, "editpiframe.datalabel"));
		formPanel.add(dataLabel);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BorderLayout());
		// North keeps the labels at their preferred height at the top instead of stretching them
		// down beside the text area.
		labelPanel.add(formPanel, "North");

		JPanel editPanel = new JPanel();
		editPanel.setLayout(new BorderLayout());
		targetField = new JTextField();
		editPanel.add(targetField, "North");

		dataArea = new JTextArea();
		// Wrapping at word boundaries keeps long data within the scroll pane's width without
		// horizontal scrolling.
		dataArea.setLineWrap(true);
		dataArea.setWrapStyleWord(true);

		JScrollPane scroller = new JScrollPane(dataArea);
		scroller.setBorder(BorderFactory.createEtchedBorder());
		editPanel.add(scroller, "Center");

		JPanel rPanel = new JPanel();
		rPanel.setBorder(BorderFactory.createEtchedBorder());
		rPanel.setLayout(new BorderLayout());
		rPanel.add(labelPanel, "West");
		rPanel.add(editPanel, "Center");

		return rPanel;
	}

	JPanel buildButtonPanel() {
		JPanel buttonPanel = new JPanel();
		okButton = new JButton(ResourceManager.getResourceString(locale, "editpiframe.okbutton"));
		okButton.addActionListener(new ActionListener() {
			EditPiDialog dialog;
			{
				dialog = EditPiDialog.this;
			}
			public void actionPerformed(ActionEvent e) {
				// sync runs before dispose so the field texts are written to the document first.
				dialog.sync();
				dialog.dispose();
			}
		});
		buttonPanel.add(okButton);

		cancelButton = new JButton(ResourceManager.getResourceString(locale, "editpiframe.cancelbutton"));
		cancelButton.addActionListener(new ActionListener() {
			EditPiDialog dialog;
			{
				dialog = EditPiDialog.this;
			}
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		buttonPanel.add(cancelButton);
		return (buttonPanel);
	}

	public void localeChanged(LocaleEvent ev) {
		// The help key is unbound before relabeling and bound again afterwards, the same order
		// ElementStructureDialog uses.
		disableHelpInfo();
		locale = ev.getLocale();
		setTitle(ResourceManager.getResourceString(locale, "editpiframe.dialogtitle"));
		okButton.setText(ResourceManager.getResourceString(locale, "editpiframe.okbutton"));
		cancelButton.setText(ResourceManager.getResourceString(locale, "editpiframe.cancelbutton"));
		targetLabel.setText(ResourceManager.getResourceString(locale, "editpiframe.targetlabel"));
		dataLabel.setText(ResourceManager.getResourceString(locale, "editpiframe.datalabel"));
		setHelpInfo();
	}

	protected void setHelpInfo() {
		HelpFrame.getInstance().enableHelpKey(this, "edit.pi");
	}

	protected void disableHelpInfo() {
		HelpFrame.getInstance().disableHelpKey(this);
	}

	public void beforeLAFAction() {
	}

	public void afterLAFAction() {
		SwingUtilities.updateComponentTreeUI(this);
		validate();
		pack();
	}

	protected void sync() {
		// With no element set, OK closes without changing anything; otherwise the node's document
		// is cast to EditorDocument and the target and data texts are applied to the node.
		if (element == null) {
			return;
		}
		((EditorDocument) element.getDocument()).applyAttribute(element, targetField.getText(), dataArea.getText());
	}

	public void setElement(SystemIdentified element) {
		this.element = element;
		// element must not be null here; its system ID goes to the target field and its public ID
		// to the data area, the same pair sync writes back.
		targetField.setText(element.getSystemId());
		dataArea.setText(element.getPublicId());
	}

}
