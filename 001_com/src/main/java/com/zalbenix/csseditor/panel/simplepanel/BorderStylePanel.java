/*
 * Shows the border-style value in a text field and edits it through a modal dialog with one combo
 * per side (top, right, bottom, left) and an inherit box. The side combos form a chain: each one
 * is enabled only while the one before it holds a non-blank choice. ComboListener keeps that chain
 * and refreshDialog resets it. OK joins the chosen styles into one value, writes it to the owner's
 * current declaration and copies it into the text field. update() reads the stored value back into
 * that field. The dialog, field, button, font and value lists are inherited.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.css.CSS2Properties;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class BorderStylePanel extends MultiPanel {
    
	// Dialog
    private JComboBox topCombo;
    private JComboBox rightCombo;
    private JComboBox bottomCombo;
    private JComboBox leftCombo;
	/**
	 * When ticked, OK writes "inherit" and ignores the side combos.
	 */
	private JCheckBox inheritBox;



    /**
     * Constructor without an owning editor
     */
    public BorderStylePanel(String name) {
        super(name);
    }

    /**
     * Constructor with the owning editor
     */
    public BorderStylePanel(CSSEditor o, String name) {
        super(o, name);
    }



    
    /**
     * Links each combo to the next one in the chain. Left is last, so it gets no listener. The
     * combos must exist first, so createDialog calls this at its end.
     */
    private void addComboListeners(){
        topCombo.addActionListener(new ComboListener(rightCombo));
        rightCombo.addActionListener(new ComboListener(bottomCombo));
        bottomCombo.addActionListener(new ComboListener(leftCombo));
    }


    /**
     * User presses the button and dialog gets active
     *
     * - reset components
     */
    protected void refreshDialog() {
        // Restores the chain's start state: every side blank, only top selectable, inherit off.
        // This is needed because each combo model keeps its first style selected after the blank
        // entry is inserted at index 0.
        topCombo.setSelectedIndex(0);
        rightCombo.setSelectedIndex(0);
        bottomCombo.setSelectedIndex(0);
        leftCombo.setSelectedIndex(0);
        inheritBox.setSelected(false);
        topCombo.setEnabled(true);
        rightCombo.setEnabled(false);
        bottomCombo.setEnabled(false);
        leftCombo.setEnabled(false);
    }






    /**
     * Create the detail dialog
     */
    protected void createDialog() {

        // create a new Dialog
        dialog = new JDialog(owner.getFrame(), CssEditorResources.getResourceString("BORDERSTYLE_DIAG_TITLE"), true);

        // create components of the dialog
        DefaultComboBoxModel topModel = new DefaultComboBoxModel(settings.getValues(getName(), CSSEditor.getMode()));
        // Each side gets its own model with the same values and a blank entry at index 0, which
        // means "not set" throughout the panel. Separate models are needed because combos that
        // share one model share one selection.
        topModel.insertElementAt("", 0);
        topCombo = new JComboBox(topModel);
        topCombo.setFont(defaultFont);
        DefaultComboBoxModel rightModel = new DefaultComboBoxModel(settings.getValues(getName(), CSSEditor.getMode()));
        rightModel.insertElementAt("", 0);
        rightCombo = new JComboBox(rightModel);
        rightCombo.setFont(defaultFont);
        DefaultComboBoxModel bottomModel = new DefaultComboBoxModel(settings.getValues(getName(), CSSEditor.getMode()));
        bottomModel.insertElementAt("", 0);
        bottomCombo = new JComboBox(bottomModel);
        bottomCombo.setFont(defaultFont);
        DefaultComboBoxModel leftModel = new DefaultComboBoxModel(settings.getValues(getName(), CSSEditor.getMode()));
        leftModel.insertElementAt("", 0);
        leftCombo = new JComboBox(leftModel);
        leftCombo.setFont(defaultFont);

		inheritBox = new JCheckBox("inherit");
        inheritBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Ticking blanks and locks every side. Unticking restores only the start state
                // with top enabled, since the blanked sides have no choice yet to follow.
                if (inheritBox.isSelected()) {
                    topCombo.setEnabled(false);
                    rightCombo.setEnabled(false);
                    bottomCombo.setEnabled(false);
                    leftCombo.setEnabled(false);
                    topCombo.setSelectedIndex(0);
                    rightCombo.setSelectedIndex(0);
                    bottomCombo.setSelectedIndex(0);
                    leftCombo.setSelectedIndex(0);
                } else {
                    topCombo.setEnabled(true);
                    rightCombo.setEnabled(false);
                    bottomCombo.setEnabled(false);
                    leftCombo.setEnabled(false);
                }
            }
        });


        JLabel topLabel = new JLabel(CssEditorResources.getResourceString("GENERIC_TOP"));
        JLabel rightLabel = new JLabel(CssEditorResources.getResourceString("GENERIC_RIGHT"));
        JLabel bottomLabel = new JLabel(CssEditorResources.getResourceString("GENERIC_BOTTOM"));
        JLabel leftLabel = new JLabel(CssEditorResources.getResourceString("GENERIC_LEFT"));
        topLabel.setFont(defaultFont);
        rightLabel.setFont(defaultFont);
        bottomLabel.setFont(defaultFont);
        leftLabel.setFont(defaultFont);

        JButton cancelButton = new JButton(CssEditorResources.getResourceString("GENERIC_CANCEL"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                dialog.dispose();
            }
        });

        JButton okButton = new JButton(CssEditorResources.getResourceString("GENERIC_OK"));
        // Builds "inherit" or the chosen sides joined by spaces, stopping at the first blank. Top
        // "solid", right "dashed" and bottom blank give "solid dashed". With nothing chosen, value
        // stays null, nothing is written and the dialog just closes.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                String value = null;
				if (inheritBox.isSelected())
					value = "inherit";
				else if (topCombo.getSelectedIndex() != 0) {
                    value = (String) topCombo.getSelectedItem();
					if (rightCombo.getSelectedIndex() != 0) {
                        value += " " + (String) rightCombo.getSelectedItem();
						if (bottomCombo.getSelectedIndex() != 0) {
                            value += " " + (String) bottomCombo.getSelectedItem();
							if (leftCombo.getSelectedIndex() != 0) {
                                value += " " + (String) leftCombo.getSelectedItem();
							}
						}
					}
				}
                if (value != null) {
                    // The field shows the new text before the save is tried, so it keeps that text
                    // even when the save fails and the dialog stays open.
                    valueField.setText(value);
                    try {
                        owner.getCSS().setAttribute(
                                "border-style", value, owner.getCurrentDeclaration());
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(owner, CssEditorResources.getResourceString("GENERIC_SAVE_ERR"), CssEditorResources.getResourceString("GENERIC_SAVE_ERR_TITLE"), JOptionPane.ERROR_MESSAGE);
                        // stay in dialog
                        return;
                    }
                }
                dialog.dispose();
            }
        });

        // Add the buttons, and make OK the default button
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        dialog.getRootPane().setDefaultButton(okButton);

        // add components to dialog
        Container contentPane = dialog.getContentPane();

        // Use a GridBagLayout to manage order of components
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(gridbag);

        // defaults of insertingStrategies
        c.insets = new Insets(5,5,5,5);
        // Labels take column 0, rows 0 to 3, and the combos take column 1 in the same rows, so
        // each label lines up with its side.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        // label
        gridbag.setConstraints(topLabel, c);
        contentPane.add(topLabel);
        c.gridy++;
        gridbag.setConstraints(rightLabel, c);
        contentPane.add(rightLabel);
        c.gridy++;
        gridbag.setConstraints(bottomLabel, c);
        contentPane.add(bottomLabel);
        c.gridy++;
        gridbag.setConstraints(leftLabel, c);
        contentPane.add(leftLabel);

        // comboboxes
        c.gridx++;
        c.gridy = 0;
        gridbag.setConstraints(topCombo, c);
        contentPane.add(topCombo);
        c.gridy++;
        gridbag.setConstraints(rightCombo, c);
        contentPane.add(rightCombo);
        c.gridy++;
        gridbag.setConstraints(bottomCombo, c);
        contentPane.add(bottomCombo);
        c.gridy++;
        gridbag.setConstraints(leftCombo, c);
        contentPane.add(leftCombo);

        // inheritBox
        c.gridx = 0;
        c.gridy++;
        // gridwidth stays 2 for the button panel as well, so both of the last rows span the label
        // and combo columns.
        c.gridwidth = 2;
        gridbag.setConstraints(inheritBox, c);
        contentPane.add(inheritBox);

        // button panel
        c.gridy++;
        gridbag.setConstraints(buttonPanel, c);
        contentPane.add(buttonPanel);

        // Pack the dialog to its preferred size and calculate
        // a location that centers the dialog on the screen.
        dialog.pack();
        // The dialog is clamped to one pixel below the screen size and then centered. A 300 by 200
        // dialog on a 1920 by 1080 screen is placed at 810, 440.
        Dimension frameSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = dialog.getSize();
        if (size.height >= frameSize.height)
            size.height = frameSize.height - 1;
        if (size.width >= frameSize.width)
            size.width = frameSize.width - 1;
        int x = (frameSize.width - size.width)/2;
        int y = (frameSize.height - size.height)/2;
        dialog.setLocation(x,y);

        // Listeners are added only after the combos are built and laid out, so none of them fire
        // during setup.
        addComboListeners();

    }


    /**
     * remove values in valueField and reset background to white
     */
    private void clearValue() {
        valueField.setText("");
        valueField.setBackground(Color.white);
    }


    public void changeLocale() {
    }


    /**
     * Only the inline field and the set button are toggled; the dialog's controls are left
     * untouched.
     */
    public void setEnabled(boolean b) {
        valueField.setEnabled(b);
        setButton.setEnabled(b);
    }


    public void update() {
        if ((owner.getCurrentDeclaration() == null) ||
                (owner.getCSS() == null)) return;
        // Cleared first, so a declaration without border-style shows an empty white field.
        clearValue();
        String value = owner.getCSS().getAttributeAsString(
                CSS2Properties.BorderStyle, owner.getCurrentDeclaration());
        if (value != null) {
            valueField.setText(value);
        }
    }


    /**
     * Links the chain. A non-blank pick in the source combo unlocks the next combo, and picking
     * blank locks and blanks it. Blanking fires the next combo's own listener, so clearing top
     * clears right, bottom and left in turn.
     */
    private class ComboListener implements ActionListener {
        private JComboBox combo;

        public ComboListener(JComboBox combo) {
            this.combo = combo;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            if (((JComboBox) actionEvent.getSource()).getSelectedIndex() != 0) {
                combo.setEnabled(true);
            } else {
                combo.setEnabled(false);
                combo.setSelectedIndex(0);
            }

        }
    }

}
