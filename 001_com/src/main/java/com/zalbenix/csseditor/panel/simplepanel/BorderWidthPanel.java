/*
 * Edits the border-width declaration through a modal dialog that has one row per side and an
 * inherit check box. Each row has a slider from 0 to 100, a value combo and a unit combo. The
 * value combos of the first three sides enable the row after them when a value is picked. They
 * clear and disable that row when the blank entry is picked, so only a leading run of sides can be
 * filled. Moving a slider writes its position divided by the unit's scale into that row's numeric
 * entry, and changing the unit nudges the slider so the number is recomputed. OK joins the filled
 * rows into a shorthand, shows it in the panel's value field and stores it on the current
 * declaration, and update reads the stored text back into that field.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.ValueComboBox;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Unit;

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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BorderWidthPanel extends MultiPanel {
    private JSlider topSlider;
    private JSlider rightSlider;
    private JSlider bottomSlider;
    private JSlider leftSlider;
    private JComboBox topValueCombo;
    private JComboBox rightValueCombo;
    private JComboBox bottomValueCombo;
    private JComboBox leftValueCombo;
    private JComboBox topUnitCombo;
    private JComboBox rightUnitCombo;
    private JComboBox bottomUnitCombo;
    private JComboBox leftUnitCombo;
    private JCheckBox inheritCheckBox;
    /**
     * Shared by all four value combos: a blank entry at 0, a numeric entry at 1 that the slider
     * rewrites, then the values from settings.
     */
    private Object[] valueOptions;
    /**
     * Unit names from settings; the slider listener passes the selected one to Unit.getScale to
     * scale its position.
     */
    private Object[] unitOptions;

    public BorderWidthPanel(String str) {
        super(str);
    }

    public BorderWidthPanel(CSSEditor cssEditor,
                            String str) {
        super(cssEditor, str);
    }

    protected void addListeners() {
        // Each listener is given the row after its own side, so top's listener gets row 1, the
        // right side. Choosing in one combo therefore enables or clears the next side, and the
        // left combo, with no next side, uses the constructor that sets row -1.
        topValueCombo.addActionListener(new ComboListener(1, topUnitCombo));
        rightValueCombo.addActionListener(new ComboListener(2, rightUnitCombo));
        bottomValueCombo.addActionListener(new ComboListener(3, bottomUnitCombo));
        leftValueCombo.addActionListener(new ComboListener(leftUnitCombo));
        // A unit change recomputes the row's number by way of its slider.
        topUnitCombo.addActionListener(new ComboUnitListener(topSlider));
        rightUnitCombo.addActionListener(new ComboUnitListener(rightSlider));
        bottomUnitCombo.addActionListener(new ComboUnitListener(bottomSlider));
        leftUnitCombo.addActionListener(new ComboUnitListener(leftSlider));
        // Each slider writes into its own row's value combo, scaled by that row's selected unit.
        topSlider.addChangeListener(new SliderListener(topValueCombo, topUnitCombo));
        rightSlider.addChangeListener(new SliderListener(rightValueCombo, rightUnitCombo));
        bottomSlider.addChangeListener(new SliderListener(bottomValueCombo, bottomUnitCombo));
        leftSlider.addChangeListener(new SliderListener(leftValueCombo, leftUnitCombo));
    }

    /**
     * The unit combo is always disabled here, even when enabling. Only ComboListener turns it on,
     * and only when the numeric entry at index 1 is chosen or a number is typed.
     */
    private void setRowEnabled(int row, boolean boolEnabled) {
        switch (row) {
            case 0:
                topSlider.setEnabled(boolEnabled);
                topValueCombo.setEnabled(boolEnabled);
                topUnitCombo.setEnabled(false);
                break;
            case 1:
                rightSlider.setEnabled(boolEnabled);
                rightValueCombo.setEnabled(boolEnabled);
                rightUnitCombo.setEnabled(false);
                break;
            case 2:
                bottomSlider.setEnabled(boolEnabled);
                bottomValueCombo.setEnabled(boolEnabled);
                bottomUnitCombo.setEnabled(false);
                break;
            case 3:
                leftSlider.setEnabled(boolEnabled);
                leftValueCombo.setEnabled(boolEnabled);
                leftUnitCombo.setEnabled(false);
                break;
            // Row numbers outside 0 to 3 change nothing.
            default:
                break;
        }
    }

    /**
     * Returns one side to its blank state. The slider is zeroed first because its change listener
     * selects the numeric entry and makes the combo editable; selecting index 0 and clearing
     * editability afterwards overrides that. Selecting index 0 also fires the combo's
     * ComboListener, which resets the following side in turn, so resetting one row empties every
     * row after it.
     */
    private void resetRow(int row) {
        switch (row) {
            case 0:
                topSlider.setValue(0);
                topValueCombo.setSelectedIndex(0);
                topValueCombo.setEditable(false);
                // This fires ComboUnitListener, but with the slider at 0 its nudge to -1 is
                // clamped to the minimum and fires no change, so the blank entry stays selected.
                topUnitCombo.setSelectedIndex(0);
                break;
            case 1:
                rightSlider.setValue(0);
                rightValueCombo.setSelectedIndex(0);
                rightValueCombo.setEditable(false);
                rightUnitCombo.setSelectedIndex(0);
                break;
            case 2:
                bottomSlider.setValue(0);
                bottomValueCombo.setSelectedIndex(0);
                bottomValueCombo.setEditable(false);
                bottomUnitCombo.setSelectedIndex(0);
                break;
            case 3:
                leftSlider.setValue(0);
                leftValueCombo.setSelectedIndex(0);
                leftValueCombo.setEditable(false);
                leftUnitCombo.setSelectedIndex(0);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the dialog in its starting state: every side blank, inherit off and only the top row
     * usable. The enable calls come after the resets so they set the final state over any enabling
     * or disabling the resets' listeners did.
     */
    protected void refreshDialog() {
        resetRow(0);
        resetRow(1);
        resetRow(2);
        resetRow(3);
        inheritCheckBox.setSelected(false);
        setRowEnabled(0, true);
        setRowEnabled(1, false);
        setRowEnabled(2, false);
        setRowEnabled(3, false);
    }

    // Prepends a blank entry and an editable numeric entry to the value choices
    private Object[] withBlankOption(Object[] values) {
        // Example: three values from settings give a five-entry array, the blank, "0.0", then the
        // three in their order. Index 1 is the slot SliderListener replaces with each new number.
        Object[] withBlanks = new Object[values.length + 2];
        withBlanks[0] = " ";
        withBlanks[1] = "0.0";
        System.arraycopy(values, 0, withBlanks, 2, values.length);
        return withBlanks;
    }

    protected void createDialog() {
        // The third argument makes the dialog modal.
        dialog = new JDialog(owner.getFrame(), CssEditorResources.getResourceString("BORDERWIDTH_DIAG_TITLE"), true);
        // Each slider reports a fixed 90-pixel width for both preferred and minimum size, which
        // keeps the slider column even; the height is the look and feel's minimum.
        topSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0) {
            public Dimension getPreferredSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }

            public Dimension getMinimumSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
        };
        rightSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0) {
            public Dimension getPreferredSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }

            public Dimension getMinimumSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
        };
        bottomSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0) {
            public Dimension getPreferredSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }

            public Dimension getMinimumSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
        };
        leftSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0) {
            public Dimension getPreferredSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }

            public Dimension getMinimumSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
        };
        // Ticks every 10 on the 0 to 100 range give eleven marks, shown without number labels.
        topSlider.setPaintLabels(false);
        topSlider.setPaintTicks(true);
        topSlider.setMajorTickSpacing(10);
        rightSlider.setPaintLabels(false);
        rightSlider.setPaintTicks(true);
        rightSlider.setMajorTickSpacing(10);
        bottomSlider.setPaintLabels(false);
        bottomSlider.setPaintTicks(true);
        bottomSlider.setMajorTickSpacing(10);
        leftSlider.setPaintLabels(false);
        leftSlider.setPaintTicks(true);
        leftSlider.setMajorTickSpacing(10);
        // The settings lookup is keyed by this panel's name and the editor's current mode.
        valueOptions = withBlankOption(settings.getValues(getName(), CSSEditor.getMode()));
        // All four combos are built from the same array, so they offer the same entries at the
        // same indexes, which the index checks in the listeners and the OK handler rely on.
        topValueCombo = new ValueComboBox(valueOptions);
        rightValueCombo = new ValueComboBox(valueOptions);
        bottomValueCombo = new ValueComboBox(valueOptions);
        leftValueCombo = new ValueComboBox(valueOptions);
        topValueCombo.setFont(defaultFont);
        rightValueCombo.setFont(defaultFont);
        bottomValueCombo.setFont(defaultFont);
        leftValueCombo.setFont(defaultFont);
        unitOptions = settings.getUnitValues(getName(), CSSEditor.getMode());
        // Index 0 is the unit every reset returns to.
        topUnitCombo = new JComboBox<>(unitOptions);
        rightUnitCombo = new JComboBox<>(unitOptions);
        bottomUnitCombo = new JComboBox<>(unitOptions);
        leftUnitCombo = new JComboBox<>(unitOptions);
        topUnitCombo.setFont(defaultFont);
        rightUnitCombo.setFont(defaultFont);
        bottomUnitCombo.setFont(defaultFont);
        leftUnitCombo.setFont(defaultFont);
        inheritCheckBox = new JCheckBox("inherit");
        inheritCheckBox.setFont(defaultFont);
        // Checking inherit blanks and locks every side, since inherit is written as the whole
        // value. Sliders are zeroed before the value combos because each slider change selects the
        // numeric entry in its combo.
        inheritCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (inheritCheckBox.isSelected()) {
                    topSlider.setValue(0);
                    rightSlider.setValue(0);
                    bottomSlider.setValue(0);
                    leftSlider.setValue(0);
                    topValueCombo.setSelectedIndex(0);
                    rightValueCombo.setSelectedIndex(0);
                    bottomValueCombo.setSelectedIndex(0);
                    leftValueCombo.setSelectedIndex(0);
                    topUnitCombo.setSelectedIndex(0);
                    rightUnitCombo.setSelectedIndex(0);
                    bottomUnitCombo.setSelectedIndex(0);
                    leftUnitCombo.setSelectedIndex(0);
                    setRowEnabled(0, false);
                    setRowEnabled(1, false);
                    setRowEnabled(2, false);
                    setRowEnabled(3, false);
                    return;
                }
                // Unchecking brings back the starting layout with only the top row usable; the
                // values were already cleared when the box was checked.
                setRowEnabled(0, true);
                setRowEnabled(1, false);
                setRowEnabled(2, false);
                setRowEnabled(3, false);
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
                // Closes the dialog without writing anything.
                dialog.dispose();
            }
        });
        JButton okButton = new JButton(CssEditorResources.getResourceString("GENERIC_OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Stays null when inherit is off and the top side is blank; nothing is then
                // written and the dialog just closes.
                String value = null;
                if (inheritCheckBox.isSelected()) {
                    value = "inherit";
                } else {
                    // Builds the shorthand from top downward and stops at the first blank row, so
                    // a value is always a prefix of top, right, bottom, left. Index 1 and a typed
                    // number (index -1) get their unit appended and other entries are used alone.
                    // For example, top 1.5 with
                    // unit px and right keyword k give "1.5px k".
                    int topIndex = topValueCombo.getSelectedIndex();
                    if (topIndex != 0) {
                        if (topIndex == 1 || topIndex == -1) {
                            value = (String) topValueCombo.getSelectedItem() + (String) topUnitCombo.getSelectedItem();
                        } else {
                            value = (String) topValueCombo.getSelectedItem();
                        }
                        int rightIndex = rightValueCombo.getSelectedIndex();
                        if (rightIndex != 0) {
                            if (rightIndex == 1 || rightIndex == -1) {
                                value = value + " " + (String) rightValueCombo.getSelectedItem()
                                        + (String) rightUnitCombo.getSelectedItem();
                            } else {
                                value = value + " " + (String) rightValueCombo.getSelectedItem();
                            }
                            int bottomIndex = bottomValueCombo.getSelectedIndex();
                            if (bottomIndex != 0) {
                                if (bottomIndex == 1 || bottomIndex == -1) {
                                    value = value + " " + (String) bottomValueCombo.getSelectedItem()
                                            + (String) bottomUnitCombo.getSelectedItem();
                                } else {
                                    value = value + " " + (String) bottomValueCombo.getSelectedItem();
                                }
                                int leftIndex = leftValueCombo.getSelectedIndex();
                                if (leftIndex != 0) {
                                    if (leftIndex == 1 || leftIndex == -1) {
                                        value = value + " " + (String) leftValueCombo.getSelectedItem()
                                                + (String) leftUnitCombo.getSelectedItem();
                                    } else {
                                        value = value + " " + (String) leftValueCombo.getSelectedItem();
                                    }
                                }
                            }
                        }
                    }
                }
                // The value field is set before the save, so it shows the new text even when
                // setAttribute throws.
                if (value != null) {
                    valueField.setText(value);
                    try {
                        owner.getCSS().setAttribute("border-width", value, owner.getCurrentDeclaration());
                    } catch (Exception exc) {
                        JOptionPane.showMessageDialog(owner,
                                CssEditorResources.getResourceString("GENERIC_SAVE_ERR"),
                                CssEditorResources.getResourceString("GENERIC_SAVE_ERR_TITLE"),
                                JOptionPane.ERROR_MESSAGE);
                        // Skipping dispose leaves the dialog open after the error message so the
                        // user can try again.
                        return;
                    }
                }
                dialog.dispose();
            }
        });
        JPanel jPanel = new JPanel();
        jPanel.setLayout(new FlowLayout(
                FlowLayout.RIGHT
        ));
        jPanel.add(okButton);
        jPanel.add(cancelButton);
        // Pressing Enter in the dialog triggers OK.
        dialog.getRootPane().setDefaultButton(okButton);
        Container contentPane = dialog.getContentPane();
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        contentPane.setLayout(gridBagLayout);
        // One constraints object is reused for every component; setConstraints keeps a copy, so
        // later changes to gridx or gridy don't move components already placed.
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.0D;
        // Columns are label, slider, value combo and unit
        // combo, with one row per side.
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagLayout.setConstraints(topLabel, gridBagConstraints);
        contentPane.add(topLabel);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(rightLabel, gridBagConstraints);
        contentPane.add(rightLabel);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(bottomLabel, gridBagConstraints);
        contentPane.add(bottomLabel);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(leftLabel, gridBagConstraints);
        contentPane.add(leftLabel);
        // Each new column starts again at gridy 0 after gridx moves right.
        gridBagConstraints.gridx++;
        gridBagConstraints.gridy = 0;
        gridBagLayout.setConstraints(topSlider, gridBagConstraints);
        contentPane.add(topSlider);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(rightSlider, gridBagConstraints);
        contentPane.add(rightSlider);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(bottomSlider, gridBagConstraints);
        contentPane.add(bottomSlider);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(leftSlider, gridBagConstraints);
        contentPane.add(leftSlider);
        gridBagConstraints.gridx++;
        gridBagConstraints.gridy = 0;
        gridBagLayout.setConstraints(topValueCombo, gridBagConstraints);
        contentPane.add(topValueCombo);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(rightValueCombo, gridBagConstraints);
        contentPane.add(rightValueCombo);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(bottomValueCombo, gridBagConstraints);
        contentPane.add(bottomValueCombo);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(leftValueCombo, gridBagConstraints);
        contentPane.add(leftValueCombo);
        gridBagConstraints.gridx++;
        gridBagConstraints.gridy = 0;
        gridBagLayout.setConstraints(topUnitCombo, gridBagConstraints);
        contentPane.add(topUnitCombo);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(rightUnitCombo, gridBagConstraints);
        contentPane.add(rightUnitCombo);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(bottomUnitCombo, gridBagConstraints);
        contentPane.add(bottomUnitCombo);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(leftUnitCombo, gridBagConstraints);
        contentPane.add(leftUnitCombo);
        // After the unit column gridy is 3, so the check box goes on row 4 and the button panel on
        // row 5, both spanning the four columns.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        gridBagConstraints.gridwidth = 4;
        gridBagLayout.setConstraints(inheritCheckBox, gridBagConstraints);
        contentPane.add(inheritCheckBox);
        gridBagConstraints.gridy++;
        gridBagLayout.setConstraints(jPanel, gridBagConstraints);
        contentPane.add(jPanel);
        dialog.pack();
        // Clamping keeps the centred position at 0 or more: a dialog wider than a 1920-pixel
        // screen is treated as 1919 wide, giving x = 1 / 2 = 0. A 400 by 300 dialog on a 1920 by
        // 1080 screen lands at 760, 390.
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height >= dimension.height) {
            dialogSize.height = dimension.height - 1;
        }
        if (dialogSize.width >= dimension.width) {
            dialogSize.width = dimension.width - 1;
        }
        int x = (dimension.width - dialogSize.width) / 2;
        int y = (dimension.height - dialogSize.height) / 2;
        dialog.setLocation(x, y);
        // Listeners are attached only after every control exists and is placed. The setup calls
        // above therefore fire none of them, and listeners that reach into other rows find those
        // controls already built.
        addListeners();
    }

    /**
     * Empties the value field and sets its background to white before update fills it again.
     */
    private void clearValue() {
        valueField.setText("");
        valueField.setBackground(Color.white);
    }

    public void changeLocale() {
    }

    /**
     * Only the value field and the set button follow the enabled state; the dialog's controls are
     * left as they are.
     */
    public void setEnabled(boolean boolEnabled) {
        valueField.setEnabled(boolEnabled);
        setButton.setEnabled(boolEnabled);
    }

    /**
     * Refreshes the value field from the current declaration. It returns early and leaves the
     * field untouched when there is no declaration or stylesheet. Otherwise it clears the field
     * first, so a declaration without the BorderWidth property shows an empty field.
     */
    public void update() {
        if (owner.getCurrentDeclaration() == null || owner.getCSS() == null) {
            return;
        }
        clearValue();
        String str = owner.getCSS().getAttributeAsString(CSS2Properties.BorderWidth, owner.getCurrentDeclaration());
        if (str != null) {
            valueField.setText(str);
        }
    }

    /**
     * Turns a slider position into a number in the row's unit and puts it in the value combo's
     * numeric slot.
     */
    private class SliderListener implements ChangeListener {
        private JComboBox valueCombo;
        private JComboBox unitCombo;

        public SliderListener(JComboBox valueCombo, JComboBox unitCombo) {
            this.valueCombo = valueCombo;
            this.unitCombo = unitCombo;
        }

        public void stateChanged(ChangeEvent changeEvent) {
            JSlider jSlider = (JSlider) changeEvent.getSource();
            int position = jSlider.getValue();
            // Example: if Unit.getScale returns 10 for the selected unit, position 25 gives 2.5
            // and the slot reads "2.5".
            float scale = Unit.getScale((String) unitCombo.getSelectedItem());
            Float scaledValue = new Float(position / scale);
            // Inserting the new string at 1 pushes the old numeric entry to 2, and removing index
            // 2 drops it, so the list keeps its length and the later entries keep their indexes.
            valueCombo.insertItemAt(scaledValue.toString(), 1);
            valueCombo.removeItemAt(2);
            valueCombo.setEditable(true);
            // Selecting index 1 fires the combo's ComboListener, which enables the unit combo and
            // the next side.
            valueCombo.setSelectedIndex(1);
        }
    }

    /**
     * Reacts to one side's value combo. Row is the side that follows, numbered as in
     * setRowEnabled, or -1 for the left side, and partnerCombo is this side's own unit combo.
     */
    private class ComboListener implements ActionListener {
        private int row;
        private JComboBox partnerCombo;

        public ComboListener(int rowIndex, JComboBox jComboBox) {
            row = rowIndex;
            partnerCombo = jComboBox;
        }

        public ComboListener(JComboBox jComboBox) {
            row = -1;
            partnerCombo = jComboBox;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            JComboBox jComboBox = (JComboBox) actionEvent.getSource();
            // Blank entry: the side has no value, so its unit is locked and the following side is
            // disabled and reset.
            if (jComboBox.getSelectedIndex() == 0) {
                jComboBox.setEditable(false);
                partnerCombo.setEnabled(false);
                if (row != -1) {
                    setRowEnabled(row, false);
                    resetRow(row);
                }
                return;
            }
            // Any non-blank choice makes the following side usable.
            if (row != -1) {
                setRowEnabled(row, true);
            }
            // Index 1 is the numeric slot and -1 is text typed that isn't in the list. Both take a
            // unit, so the combo becomes editable and its unit combo is enabled. Other entries
            // stand alone.
            if (jComboBox.getSelectedIndex() == 1 || jComboBox.getSelectedIndex() == -1) {
                jComboBox.setEditable(true);
                jComboBox.requestFocus();
                partnerCombo.setEnabled(true);
            } else {
                jComboBox.setEditable(false);
                partnerCombo.setEnabled(false);
            }
        }
    }

    private class ComboUnitListener implements ActionListener {
        private JSlider slider;

        public ComboUnitListener(JSlider jSlider) {
            slider = jSlider;
        }

        // Nudges the slider so its change listener recomputes the value in the new unit
        public void actionPerformed(ActionEvent actionEvent) {
            // The dip to position - 1 and back fires two change events, the last at the original
            // position. At position 0 the dip is clamped to the minimum and no event fires.
            int position = slider.getValue();
            slider.setValue(position - 1);
            slider.setValue(position);
        }
    }
}
