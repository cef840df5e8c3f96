/*
 * Modal dialog that builds a CSS selector from user input, either an attribute selector such as
 * [name], [name="value"] or a class selector such as .name, and keeps it in result for getValue.
 * The two radio buttons decide which row's fields are enabled, and checkMode may hide one row
 * depending on the editor's mode number. show(String) clears the fields, parses a selector back
 * into them, centres the dialog and displays it. OK checks each part with
 * CssValueProcessor.isValidAttrClass and leaves the dialog open when a check fails; Cancel clears
 * result before closing.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.HelpManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog for attribute selector creation
 */
class AttributeSelectorDialog extends BaseDialog {
	/**
	 * Radio buttons
	 */
	private JRadioButton attrRadio, classRadio;

	/**
	 * Labels
	 */
	private JLabel attrLabel, classLabel;

	/**
	 * attr name field
	 */
	private JTextField attrNameField;

	/**
	 * combo for operator
	 */
	private JComboBox operatorCombo;

	/**
	 * attr value field
	 */
	private JTextField attrValueField;

	/**
	 * Class name field
	 */
	private JTextField classNameField;

	/**
	 * Cancel Button
	 */
	private JButton cancelButton;

	/**
	 * OK button
	 */
	private JButton okButton;

	/**
	 * parent editor
	 */
	private CSSEditor cssEditor;

	/**
	 * Selector built by the dialog
	 */
	private String result;

	/**
	 * Creates a AttributeSelectorDialog.
	 */
	public AttributeSelectorDialog(CSSEditor cssEditor) {
		// The title and labels are read from resource keys, and setLocalizedResources reads the
		// same keys again when the locale changes.
		super(cssEditor.getFrame(), CssEditorResources.getResourceString("MORE_DIALOG_ATTRIBUTE_TITLE"), true);

		this.cssEditor = cssEditor;

		// Closing from the window frame disposes without touching result, so getValue returns
		// whatever OK or Cancel last stored.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				dispose();
			}
		});

		attrRadio = new JRadioButton("", true);
		classRadio = new JRadioButton("");
		attrLabel = new JLabel(CssEditorResources.getResourceString("MORE_DIALOG_ATTRIBUTE_ATTR"));
		classLabel = new JLabel(CssEditorResources.getResourceString("MORE_DIALOG_ATTRIBUTE_CLASS"));
		// The group makes the two radios exclusive, and attrRadio starts selected.
		ButtonGroup group = new ButtonGroup();
		group.add(attrRadio);
		group.add(classRadio);

		// These listeners refer to fields that are created further down; that works because they
		// only run on a click, and the first click is the doClick after every field exists.
		attrRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				classLabel.setEnabled(false);
				classNameField.setEnabled(false);
				attrLabel.setEnabled(true);
				attrNameField.setEnabled(true);
				operatorCombo.setEnabled(true);
				// Index 0 is the blank operator, which means a plain [name] test, so a value has
				// no use there and its field is disabled.
				if(operatorCombo.getSelectedIndex() == 0)
				    attrValueField.setEnabled(false);
				else 			
				    attrValueField.setEnabled(true);
			}
		});

		classRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				attrLabel.setEnabled(false);
				attrNameField.setEnabled(false);
				operatorCombo.setEnabled(false);
				attrValueField.setEnabled(false);
				classLabel.setEnabled(true);
				classNameField.setEnabled(true);
			}
		});

		attrNameField = new JTextField();
		attrNameField.setColumns(10);

		// The index order matters: show maps ~= to 2, |= to 3 and = to 1 when it restores a
		// selector.
		operatorCombo = new JComboBox(new String[] { "", "=", "~=", "|=" });

		operatorCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(operatorCombo.getSelectedIndex() == 0)
				    attrValueField.setEnabled(false);
				else 			
				    attrValueField.setEnabled(true);
			}
		});

		attrValueField = new JTextField();
		attrValueField.setColumns(10);

		classNameField = new JTextField();
		classNameField.setColumns(10);

		cancelButton = new JButton(CssEditorResources.getResourceString("GENERIC_CANCEL"));
		okButton = new JButton(CssEditorResources.getResourceString("GENERIC_OK"));

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reset first so that a blank name or class closes the dialog with a null result.
				result = null;
				if(attrRadio.isSelected()) {
				    // In attribute mode a blank name skips building entirely and leads straight to
				    // dispose with result null.
				    if(!attrNameField.getText().trim().equals("")) {
					    String attr = attrNameField.getText().trim();
						if(!CssValueProcessor.isValidAttrClass(attr)) {
						    JOptionPane.showMessageDialog(AttributeSelectorDialog.this, CssEditorResources.getResourceString("MORE_DIALOG_ATTR_PB_MESSAGE"), CssEditorResources.getResourceString("MORE_DIALOG_ATTR_PB_TITLE"), JOptionPane.ERROR_MESSAGE);
							return;
						}
						else
						    result = attr;
					    // A value is appended only when an operator is chosen and the value is not
					    // blank; otherwise the selector is just the name. Example: name lang,
					    // operator |=, value en gives lang|="en", then [lang|="en"].
					    if(operatorCombo.getSelectedIndex() != 0 && !attrValueField.getText().trim().equals("")){
						    String value = attrValueField.getText().trim();
							if(!CssValueProcessor.isValidAttrClass(value)) {
								JOptionPane.showMessageDialog(AttributeSelectorDialog.this, CssEditorResources.getResourceString("MORE_DIALOG_ATTR_PB_MESSAGE"), CssEditorResources.getResourceString("MORE_DIALOG_ATTR_PB_TITLE"), JOptionPane.ERROR_MESSAGE);
								return;
						    }
							else
							    result += (String)operatorCombo.getSelectedItem() + "\"" + value + "\"";
						}
					    // The brackets are added after the optional operator part so they enclose
					    // the whole test.
					    result = "[" + result + "]";
					}
				}
				else {
				    if(!classNameField.getText().trim().equals("")) {
					    String clas = classNameField.getText();
						if(!CssValueProcessor.isValidAttrClass(clas)) {
						    JOptionPane.showMessageDialog(AttributeSelectorDialog.this, CssEditorResources.getResourceString("MORE_DIALOG_ATTR_PB_MESSAGE"), CssEditorResources.getResourceString("MORE_DIALOG_ATTR_PB_TITLE"), JOptionPane.ERROR_MESSAGE);
							return;
						}
						// Example: the class note gives .note.
						result = "." + clas;
					}
				}
				// Reached after a successful build or after a blank active field; a failed check
				// returns earlier, so the dialog stays open.
				dispose();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				result = null;
				dispose();
			}
		});

		JPanel attrPanel = new JPanel();
		attrPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		attrPanel.add(attrRadio);
		attrPanel.add(attrLabel);
		attrPanel.add(attrNameField);
		attrPanel.add(operatorCombo);
		attrPanel.add(attrValueField);

		JPanel classPanel = new JPanel();
		classPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		classPanel.add(classRadio);
		classPanel.add(classLabel);
		classPanel.add(classNameField);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(okButton);

		Container cp = getContentPane();
		// Three rows: attribute, class and buttons.
		cp.setLayout(new GridLayout(3, 1));
		cp.add(attrPanel);
		cp.add(classPanel);
		cp.add(buttonPanel);

		// The click runs the attrRadio listener, which sets the first enabled states; the value
		// field starts disabled because the operator combo is at index 0.
		attrRadio.doClick();

		// Registers for locale and look-and-feel changes; setLocalizedResources is the method that
		// refreshes the texts.
		CSSEditor.addLocaleChangeListener(this);
		CSSEditor.addLAFActionListener(this);
		setSize(450, 150);
	}

	/**
	 * Sets window in attr mode or class mode
	 */
	public void checkMode() {
		// Any mode number not listed below leaves selection and visibility as they were.
		switch (cssEditor.getMode()) {
		// modes allowing both attribute and class selectors
		case 1:
		case 64:
		case 2048:
			// The radio is clicked before any row is hidden, so the enabled states follow the
			// chosen row.
			attrRadio.doClick();
			classRadio.setVisible(true);
			classLabel.setVisible(true);
			classNameField.setVisible(true);
			attrRadio.setVisible(true);
			attrLabel.setVisible(true);
			attrNameField.setVisible(true);
			operatorCombo.setVisible(true);
			attrValueField.setVisible(true);
			break;
		// modes allowing class selectors only
		case 2:
		case 4:
		case 16:
		case 32:
		case 128:
		case 1024:
		case 4096:
			// Only the class row stays visible, and its radio is hidden because there is no other
			// choice.
			classRadio.doClick();
			classRadio.setVisible(false);
			classLabel.setVisible(true);
			classNameField.setVisible(true);
			attrRadio.setVisible(false);
			attrLabel.setVisible(false);
			attrNameField.setVisible(false);
			operatorCombo.setVisible(false);
			attrValueField.setVisible(false);
			break;
		// mode allowing attribute selectors only
		case 256:
			// Only the attribute row stays visible, without its radio.
			attrRadio.doClick();
			attrRadio.setVisible(false);
			attrLabel.setVisible(true);
			attrNameField.setVisible(true);
			operatorCombo.setVisible(true);
			attrValueField.setVisible(true);
			classRadio.setVisible(false);
			classLabel.setVisible(false);
			classNameField.setVisible(false);
			break;
		}
	}

	/**
	 * value
	 */
	public String getValue() {
		// Null after Cancel, or after OK with a blank active field.
		return result;
	}
	
	/**
	 * Sets the fields
	 */
	public void show(String value) {
		// Clears input left from an earlier show before the mode and the new value are applied.
		attrNameField.setText("");
		attrValueField.setText("");
		operatorCombo.setSelectedIndex(0);
		classNameField.setText("");
		attrRadio.doClick();
		// This comes after the attrRadio click so that a class-only mode can switch the selection
		// back to the class row.
		checkMode();
		
		if(value != null) {
		    // A leading dot marks a class selector; any other value is treated as a bracketed
		    // attribute selector.
		    if(value.startsWith(".")){
			    classNameField.setText(value.substring(1));
				classRadio.doClick();
			}
			else {
			    // Drops the first and last characters, the brackets.
			    value = value.substring(1);			 
				value = value.substring(0, value.length()-1);
				// ~= and |= are checked before = because both contain it. For example,
				// [lang|="en"] gives the name lang, operator index 3 and the value en, whose quotes
				// OK puts back.
				if(value.indexOf("~=")!=-1) {
				    operatorCombo.setSelectedIndex(2);
					int pos = value.indexOf("~=");
					attrNameField.setText(value.substring(0, pos));
					attrValueField.setText(value.substring(pos+2));		
				} else if(value.indexOf("|=")!=-1) {
				    operatorCombo.setSelectedIndex(3);
					int pos = value.indexOf("|=");
					attrNameField.setText(value.substring(0, pos));
					attrValueField.setText(value.substring(pos+2));		
				} else if(value.indexOf("=")!=-1) {
				    operatorCombo.setSelectedIndex(1);
					int pos = value.indexOf("=");
					attrNameField.setText(value.substring(0, pos));
					attrValueField.setText(value.substring(pos+1));
				}
				else  {
				    operatorCombo.setSelectedIndex(0);	
					attrNameField.setText(value);
			    }
				// Removes a matching pair of quotes around the value; the backreference needs the
				// same quote at both ends. Example: 'en' becomes en, while "en' stays unchanged.
				attrValueField.setText(attrValueField.getText().replaceAll("^([\"'])(.*)\\1$", "$2"));
			}
			getRootPane().setDefaultButton(okButton);
		}
        // Centres the dialog, with its size capped at the screen size for the calculation.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = getSize();
        if (size.height > dim.height)
            size.height = dim.height;
        if (size.width > dim.width)
            size.width = dim.width;
        setLocation((dim.width - size.width) / 2, (dim.height - size.height) / 2);
        
        // Displays the dialog; the caller reads getValue once it closes.
        show();
	}
	
	/**
	 * Called for locale changes after the registration in the constructor.
	 */
	public void setLocalizedResources() {
		setTitle(CssEditorResources.getResourceString("MORE_DIALOG_ATTRIBUTE_TITLE"));
		attrLabel.setText(CssEditorResources.getResourceString("MORE_DIALOG_ATTRIBUTE_ATTR"));
		classLabel.setText(CssEditorResources.getResourceString("MORE_DIALOG_ATTRIBUTE_CLASS"));
		cancelButton.setText(CssEditorResources.getResourceString("GENERIC_CANCEL"));
		okButton.setText(CssEditorResources.getResourceString("GENERIC_OK"));
	}	

	/**
	 * @see com.zalbenix.ui.BaseDialog#getHelpID()
	 */
	public String getHelpID() {
		// No help topic or help manager is given for this dialog.
		return null;
	}

	/**
	 * @see com.zalbenix.ui.BaseDialog#getHelpManager()
	 */
	protected HelpManager getHelpManager() {
		return null;
	}
}
