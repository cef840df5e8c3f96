/*
 * Builds a modal dialog for editing the CSS padding shorthand and writes the result into the
 * current declaration. Each of the four sides gets a row of sign, slider, value and unit controls,
 * and an inherit checkbox sits below them. Moving a slider rewrites the numeric entry of its value
 * combo, and changing a unit re-fires the slider. Choosing a value enables the next side in top,
 * right, bottom, left order, while blanking a side resets the side after it. On OK the sides are
 * joined into one string (or inherit), shown in valueField and stored; update reads the stored
 * padding back into valueField.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.SignComboBox;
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

/**
 * Holds four parallel control sets, one per side, which createDialog creates and refreshDialog and
 * the listeners read and reset.
 */
public class PaddingPanel extends MultiPanel {
    private SignComboBox topSign;
    private SignComboBox rightSign;
    private SignComboBox bottomSign;
    private SignComboBox leftSign;
    private JSlider topSlider;
    private JSlider rightSlider;
    private JSlider bottomSlider;
    private JSlider leftSlider;
    /**
     * Each value combo lists a blank entry at index 0, the editable numeric entry at index 1, and
     * the settings values from index 2 on; composeSideValue and ComboListener branch on these
     * positions.
     */
    private JComboBox topValue;
    private JComboBox rightValue;
    private JComboBox bottomValue;
    private JComboBox leftValue;
    private JComboBox topUnit;
    private JComboBox rightUnit;
    private JComboBox bottomUnit;
    private JComboBox leftUnit;
    private JCheckBox inheritCheckBox;
    /**
     * Built once in createDialog by withBlankItems and passed to all four value combos.
     */
    private Object[] valueItems;
    private Object[] unitItems;

    public PaddingPanel(String name) {
        super(name);
    }

    public PaddingPanel(CSSEditor owner, String name) {
        super(owner, name);
    }


    /**
     * Wires each side's controls to each other; the first three value listeners also get the
     * setSideEnabled/resetSide code of the following side (top passes 1, which is right), so
     * filling one side unlocks the next.
     */
    private void addListeners() {
        topValue.addActionListener(new ComboListener(1, topUnit, topSign, topSlider));
        rightValue.addActionListener(new ComboListener(2, rightUnit, rightSign, rightSlider));
        bottomValue.addActionListener(new ComboListener(3, bottomUnit, bottomSign, bottomSlider));
        // Left is the last side, so its listener uses the constructor without a following side.
        leftValue.addActionListener(new ComboListener(leftUnit, leftSign, leftSlider));
        // A unit change re-fires that side's slider so the number is recomputed with the new
        // scale.
        topUnit.addActionListener(new ComboUnitListener(topSlider));
        rightUnit.addActionListener(new ComboUnitListener(rightSlider));
        bottomUnit.addActionListener(new ComboUnitListener(bottomSlider));
        leftUnit.addActionListener(new ComboUnitListener(leftSlider));
        topSlider.addChangeListener(new SliderListener(topValue, topUnit));
        rightSlider.addChangeListener(new SliderListener(rightValue, rightUnit));
        bottomSlider.addChangeListener(new SliderListener(bottomValue, bottomUnit));
        leftSlider.addChangeListener(new SliderListener(leftValue, leftUnit));
    }


    /**
     * Side codes are 0 top, 1 right, 2 bottom, 3 left, and any other code does nothing. Slider and
     * value follow isEnable, but unit and sign are switched off in every case; ComboListener turns
     * them back on only once the numeric entry is chosen.
     */
    private void setSideEnabled(int side, boolean isEnable) {
        switch (side) {
            case 0:
                topSlider.setEnabled(isEnable);
                topValue.setEnabled(isEnable);
                topUnit.setEnabled(false);
                topSign.setEnabled(false);
            break;
          case 1:
                rightSlider.setEnabled(isEnable);
                rightValue.setEnabled(isEnable);
                rightUnit.setEnabled(false);
                rightSign.setEnabled(false);
            break;
          case 2:
                bottomSlider.setEnabled(isEnable);
                bottomValue.setEnabled(isEnable);
                bottomUnit.setEnabled(false);
                bottomSign.setEnabled(false);
            break;
          case 3:
                leftSlider.setEnabled(isEnable);
                leftValue.setEnabled(isEnable);
                leftUnit.setEnabled(false);
                leftSign.setEnabled(false);
            break;
          default:
        }
    }

    /**
     * The slider is zeroed before the value combo, because a slider change selects entry 1 through
     * SliderListener; setting index 0 afterwards leaves the side blank and non-editable.
     */
    private void resetSide(int side) {
        switch (side) {
            case 0:
                topSlider.setValue(0);
                topValue.setSelectedIndex(0);
                topValue.setEditable(false);
                topUnit.setSelectedIndex(0);
                topSign.setSelectedIndex(0);
            break;
          case 1:
                rightSlider.setValue(0);
                rightValue.setSelectedIndex(0);
                rightValue.setEditable(false);
                rightUnit.setSelectedIndex(0);
                rightSign.setSelectedIndex(0);
            break;
          case 2:
                bottomSlider.setValue(0);
                bottomValue.setSelectedIndex(0);
                bottomValue.setEditable(false);
                bottomUnit.setSelectedIndex(0);
                bottomSign.setSelectedIndex(0);
            break;
          case 3:
                leftSlider.setValue(0);
                leftValue.setSelectedIndex(0);
                leftValue.setEditable(false);
                leftUnit.setSelectedIndex(0);
                leftSign.setSelectedIndex(0);
            break;
          default:
        }
    }

    /**
     * Returns the dialog to its starting state: every side blank, inherit cleared, and only the
     * top side usable, so sides must be filled in order.
     */
    protected void refreshDialog() {
        resetSide(0);
        resetSide(1);
        resetSide(2);
        resetSide(3);
        inheritCheckBox.setSelected(false);
        setSideEnabled(0, true);
        setSideEnabled(1, false);
        setSideEnabled(2, false);
        setSideEnabled(3, false);
    }

    // Prepends a blank entry and an editable numeric entry to the value list.
    private Object[] withBlankItems(Object[] items) {
        // Two slots are added in front, so the settings values shift up by two; with 3 settings
        // values the result has 5 entries, index 0 the blank and index 1 the starting "0.0".
        Object[] itemsWithBlank = new Object[items.length + 2];
        itemsWithBlank[0] = " ";
        itemsWithBlank[1] = "0.0";
        System.arraycopy(items, 0, itemsWithBlank, 2, items.length);
        return itemsWithBlank;
    }

    protected void createDialog() {
        dialog = new JDialog(owner.getFrame(), CssEditorResources.getResourceString("PADDING_DIAG_TITLE"), true);
        // Range 0 to 100; the overrides fix preferred and minimum width at 90 while keeping the
        // default height, so GridBagLayout cannot shrink or stretch the slider's width.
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
        // getName() and the editor mode pick which value and unit lists the settings return.
        valueItems = withBlankItems(settings.getValues(getName(), CSSEditor.getMode()));
        topValue = new ValueComboBox(valueItems);
        rightValue = new ValueComboBox(valueItems);
        bottomValue = new ValueComboBox(valueItems);
        leftValue = new ValueComboBox(valueItems);
        topValue.setFont(defaultFont);
        rightValue.setFont(defaultFont);
        bottomValue.setFont(defaultFont);
        leftValue.setFont(defaultFont);
        // Index 0 is the empty sign, which composeSideValue treats as no prefix.
        String[] signItems = {
                                 "", "+", "-"
                             };
        topSign = new SignComboBox(signItems);
        rightSign = new SignComboBox(signItems);
        bottomSign = new SignComboBox(signItems);
        leftSign = new SignComboBox(signItems);
        topSign.setFont(defaultFont);
        rightSign.setFont(defaultFont);
        bottomSign.setFont(defaultFont);
        leftSign.setFont(defaultFont);
        unitItems = settings.getUnitValues(getName(), CSSEditor.getMode());
        topUnit = new JComboBox(unitItems);
        rightUnit = new JComboBox(unitItems);
        bottomUnit = new JComboBox(unitItems);
        leftUnit = new JComboBox(unitItems);
        topUnit.setFont(defaultFont);
        rightUnit.setFont(defaultFont);
        bottomUnit.setFont(defaultFont);
        leftUnit.setFont(defaultFont);
        inheritCheckBox = new JCheckBox("inherit");
        inheritCheckBox.setFont(defaultFont);
        inheritCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sliders are zeroed before the value combos are blanked, because each slider
                // change selects entry 1; the later setSelectedIndex(0) calls leave every side
                // blank before all sides are disabled.
                if (inheritCheckBox.isSelected()) {
                    topSlider.setValue(0);
                    rightSlider.setValue(0);
                    bottomSlider.setValue(0);
                    leftSlider.setValue(0);
                    topValue.setSelectedIndex(0);
                    rightValue.setSelectedIndex(0);
                    bottomValue.setSelectedIndex(0);
                    leftValue.setSelectedIndex(0);
                    topUnit.setSelectedIndex(0);
                    rightUnit.setSelectedIndex(0);
                    bottomUnit.setSelectedIndex(0);
                    leftUnit.setSelectedIndex(0);
                    topSign.setSelectedIndex(0);
                    rightSign.setSelectedIndex(0);
                    bottomSign.setSelectedIndex(0);
                    leftSign.setSelectedIndex(0);
                    setSideEnabled(0, false);
                    setSideEnabled(1, false);
                    setSideEnabled(2, false);
                    setSideEnabled(3, false);
                } else {
                    // Unticking gives the same state as refreshDialog except that entered values
                    // stay cleared: only top is usable.
                    setSideEnabled(0, true);
                    setSideEnabled(1, false);
                    setSideEnabled(2, false);
                    setSideEnabled(3, false);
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
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JButton okButton = new JButton(CssEditorResources.getResourceString("GENERIC_OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // value is never null after this if/else; the null test below only guards against
                // the all-blank result.
                String value = null;
                if (inheritCheckBox.isSelected()) {
                    value = "inherit";
                } else {
                    String IF_PADDING_DECLARATION_TOP_SIDE = composeSideValue(topValue,
                                                                              topUnit, topSign);
                    String IF_PADDING_DECLARATION_RIGHT_SIDE = composeSideValue(rightValue,
                                                                                rightUnit, rightSign);
                    String IF_PADDING_DECLARATION_BOTTOM_SIDE = composeSideValue(bottomValue,
                                                                                 bottomUnit, bottomSign);
                    String IF_PADDING_DECLARATION_LEFT_SIDE = composeSideValue(leftValue,
                                                                               leftUnit, leftSign);
                    // Blank sides add only spaces, so top 5.0px, right 2.0em and the other two
                    // blank give "5.0px 2.0em  ", trimmed to "5.0px 2.0em".
                    value = (IF_PADDING_DECLARATION_TOP_SIDE + " " + IF_PADDING_DECLARATION_RIGHT_SIDE + " " +
                            IF_PADDING_DECLARATION_BOTTOM_SIDE + " " + IF_PADDING_DECLARATION_LEFT_SIDE).trim();
                }
                // If every side is blank, nothing is stored and the dialog simply closes.
                if (value != null && !value.equals("")) {
                    valueField.setText(value);
                    try {
                        owner.getCSS().setAttribute("padding", value, owner.getCurrentDeclaration());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(owner,
                                                      CssEditorResources.getResourceString("GENERIC_SAVE_ERR"),
                                                      CssEditorResources.getResourceString("GENERIC_SAVE_ERR_TITLE"),
                                                      JOptionPane.ERROR_MESSAGE);
                        // Returning before dispose keeps the dialog open after a failed save so
                        // the entry can be corrected.
                        return;
                    }
                }
                dialog.dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        dialog.getRootPane().setDefaultButton(okButton);
        Container contentPane = dialog.getContentPane();
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(gridBag);
        // Columns 0 to 4 hold label, sign, slider, value and unit; rows 0 to 3 are top, right,
        // bottom, left, filled column by column.
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridBag.setConstraints(topLabel, c);
        contentPane.add(topLabel);
        c.gridy++;
        gridBag.setConstraints(rightLabel, c);
        contentPane.add(rightLabel);
        c.gridy++;
        gridBag.setConstraints(bottomLabel, c);
        contentPane.add(bottomLabel);
        c.gridy++;
        gridBag.setConstraints(leftLabel, c);
        contentPane.add(leftLabel);
        c.gridx++;
        c.gridy = 0;
        gridBag.setConstraints(topSign, c);
        contentPane.add(topSign);
        c.gridy++;
        gridBag.setConstraints(rightSign, c);
        contentPane.add(rightSign);
        c.gridy++;
        gridBag.setConstraints(bottomSign, c);
        contentPane.add(bottomSign);
        c.gridy++;
        gridBag.setConstraints(leftSign, c);
        contentPane.add(leftSign);
        c.gridx++;
        c.gridy = 0;
        gridBag.setConstraints(topSlider, c);
        contentPane.add(topSlider);
        c.gridy++;
        gridBag.setConstraints(rightSlider, c);
        contentPane.add(rightSlider);
        c.gridy++;
        gridBag.setConstraints(bottomSlider, c);
        contentPane.add(bottomSlider);
        c.gridy++;
        gridBag.setConstraints(leftSlider, c);
        contentPane.add(leftSlider);
        c.gridx++;
        c.gridy = 0;
        gridBag.setConstraints(topValue, c);
        contentPane.add(topValue);
        c.gridy++;
        gridBag.setConstraints(rightValue, c);
        contentPane.add(rightValue);
        c.gridy++;
        gridBag.setConstraints(bottomValue, c);
        contentPane.add(bottomValue);
        c.gridy++;
        gridBag.setConstraints(leftValue, c);
        contentPane.add(leftValue);
        c.gridx++;
        c.gridy = 0;
        gridBag.setConstraints(topUnit, c);
        contentPane.add(topUnit);
        c.gridy++;
        gridBag.setConstraints(rightUnit, c);
        contentPane.add(rightUnit);
        c.gridy++;
        gridBag.setConstraints(bottomUnit, c);
        contentPane.add(bottomUnit);
        c.gridy++;
        gridBag.setConstraints(leftUnit, c);
        contentPane.add(leftUnit);
        // After the loop gridy is 3, so the checkbox goes to row 4 and the buttons to row 5, both
        // spanning all five columns.
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 5;
        gridBag.setConstraints(inheritCheckBox, c);
        contentPane.add(inheritCheckBox);
        c.gridy++;
        gridBag.setConstraints(buttonPanel, c);
        contentPane.add(buttonPanel);
        dialog.pack();
        // Sizes are clamped to one less than the screen before centring, so x and y are never
        // negative; the clamped size is used only for the position.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height >= screenSize.height)
            dialogSize.height = screenSize.height - 1;
        if (dialogSize.width >= screenSize.width)
            dialogSize.width = screenSize.width - 1;
        int x = (screenSize.width - dialogSize.width) / 2;
        int y = (screenSize.height - dialogSize.height) / 2;
        dialog.setLocation(x, y);
        // Listeners are attached last, after every control they reference exists, so the setup
        // calls above run without firing them.
        this.addListeners();
    }

    /**
     * Turns one side's selection into its CSS text. Index 0 gives "", index 1 gives the number
     * plus unit, and any other index, including -1 for uncommitted typed text, gives the selected
     * item as is.
     */
    private String composeSideValue(JComboBox sideValue, JComboBox sideUnit, JComboBox sideSign) {
        String finalValue = "";
        switch (sideValue.getSelectedIndex()) {
            case 0:
                break;
            case 1:
                // With sign "-", value "12.5" and unit "px" the result is "-12.5px"; with sign
                // index 0 it is "12.5px".
                if (sideSign.getSelectedIndex() == 0)
                    finalValue = (String)sideValue.getSelectedItem() + (String)sideUnit.getSelectedItem();
                else
                    finalValue = (String)sideSign.getSelectedItem() + (String)sideValue.getSelectedItem() +
                                 (String)sideUnit.getSelectedItem();
                break;
            default:
                finalValue = (String)sideValue.getSelectedItem();
        }
        return finalValue;
    }

    /**
     * Resets valueField's text and background before update fills it.
     */
    private void clearDisplay() {
        valueField.setText("");
        valueField.setBackground(Color.white);
    }

    /**
     * Does nothing; the dialog's labels are read from resources only when createDialog runs.
     */
    public void changeLocale() {
    }

    /**
     * Affects only the panel's field and set button, not the dialog controls.
     */
    public void setEnabled(boolean isEnable) {
        valueField.setEnabled(isEnable);
        setButton.setEnabled(isEnable);
    }

    /**
     * Without a current declaration or stylesheet the display is left untouched. Otherwise the
     * field is cleared first, so a missing padding value (null) shows as empty.
     */
    public void update() {
        if (owner.getCurrentDeclaration() == null ||
            owner.getCSS() == null)
            return;
        clearDisplay();
        String retVal = owner.getCSS().getAttributeAsString(CSS2Properties.Padding, owner.getCurrentDeclaration());
        if (retVal != null) {
            valueField.setText(retVal);
        }
    }

    /**
     * Listens to a unit combo and acts only on the slider of the same side.
     */
    private class ComboUnitListener implements ActionListener {
        private JSlider slider;

        public ComboUnitListener(JSlider slider) {
            this.slider = slider;
        }

        // Nudges the slider so its change listener re-renders the value in the new unit.
        public void actionPerformed(ActionEvent e) {
            // At 0 the first setValue is clamped to the minimum, so no event fires and the text
            // stays unchanged.
            int oldValue = slider.getValue();
            slider.setValue(oldValue - 1);
            slider.setValue(oldValue);
        }
    }

    /**
     * Copies the slider position into entry 1 of the side's value combo, divided by the selected
     * unit's scale.
     */
    private class SliderListener implements ChangeListener {
        private JComboBox valueCombo;
        private JComboBox unitCombo;

        public SliderListener(JComboBox valueCombo, JComboBox unitCombo) {
            this.valueCombo = valueCombo;
            this.unitCombo = unitCombo;
        }

        public void stateChanged(ChangeEvent e) {
            // With the slider at 50 and a scale of 10, the entry becomes "5.0".
            float value = ((JSlider)e.getSource()).getValue();
            float scale = Unit.getScale((String)unitCombo.getSelectedItem());
            Float FLoatValue = new Float(value / scale);
            // Inserting at 1 pushes the old numeric entry to index 2, where it is removed, so the
            // blank stays at 0 and the settings values stay from 2 on.
            valueCombo.insertItemAt(FLoatValue.toString(), 1);
            valueCombo.removeItemAt(2);
            valueCombo.setEditable(true);
            // Selecting entry 1 fires the combo's action listener, so ComboListener runs its
            // numeric branch and enables unit, sign and the next side.
            valueCombo.setSelectedIndex(1);
        }
    }

    private class ComboListener implements ActionListener {
        /**
         * Side code of the side after this one, as used by setSideEnabled and resetSide, or -1
         * when there is none.
         */
        private int sideIndex;
        private JComboBox unitCombo;
        private JComboBox signCombo;
        private JSlider slider;

        public ComboListener(int sideIndex, JComboBox unitCombo, JComboBox signCombo,
                             JSlider slider) {
            this.sideIndex = sideIndex;
            this.unitCombo = unitCombo;
            this.signCombo = signCombo;
            this.slider = slider;
        }

        /**
         * Used for the left side, which has no following side to enable or reset.
         */
        public ComboListener(JComboBox unitCombo, JComboBox signCombo,
                             JSlider slider) {
            this.sideIndex = -1;
            this.unitCombo = unitCombo;
            this.signCombo = signCombo;
            this.slider = slider;
        }

        public void actionPerformed(ActionEvent e) {
            JComboBox source = (JComboBox)e.getSource();
            // Blank chosen: this side's unit and sign are locked and the following side is
            // disabled and reset, which fires that side's own listener in turn.
            if (source.getSelectedIndex() == 0) {
                source.setEditable(false);
                unitCombo.setEnabled(false);
                signCombo.setEnabled(false);
                if (sideIndex != -1) {
                    setSideEnabled(sideIndex, false);
                    resetSide(sideIndex);
                }
                return;
            } else {
                // Any non-blank choice unlocks the following side.
                if (sideIndex != -1)
                    setSideEnabled(sideIndex, true);
            }

            // The numeric entry is made editable and focused so the number can be typed directly.
            if (source.getSelectedIndex() == 1) {
                source.setEditable(true);
                source.requestFocus();
                unitCombo.setEnabled(true);
                signCombo.setEnabled(true);
            } else if (source.getSelectedIndex() == -1) {
                // A value typed into the editable combo: move the slider to match it.
                Float fValue = null;
                // Index -1 means the editor holds text that matches no entry; it is parsed as a
                // float and scaled into slider units.
                String stringValue = source.getSelectedItem().toString().trim();
                try {
                    fValue = new Float(stringValue);
                    float sliderValue = fValue.floatValue();
                    float scale = Unit.getScale((String)unitCombo.getSelectedItem());
                    // Within range, the slider change makes SliderListener rewrite and select
                    // entry 1.
                    if ((int)(sliderValue * scale) < slider.getMaximum()) {
                        slider.setValue((int)(sliderValue * scale));
                        // The slider did not move, so entry 1 is updated here.
                        if (source.getSelectedIndex() == -1) {
                            source.removeItemAt(1);
                            source.insertItemAt(fValue.toString(), 1);
                            source.setSelectedIndex(1);
                        }
                    } else {
                        // Too large: with scale 10 and maximum 100, typing 25 gives 250, so the
                        // slider stops at 100 but entry 1 keeps "25.0", overwriting the "10.0"
                        // SliderListener wrote.
                        slider.setValue(slider.getMaximum());
                        source.removeItemAt(1);
                        source.insertItemAt(fValue.toString(), 1);
                        source.setSelectedIndex(1);
                    }
                } catch (NumberFormatException ex) {}
            } else {
                // A settings value needs no unit or sign, so both are locked and typing is turned
                // off.
                source.setEditable(false);
                unitCombo.setEnabled(false);
                signCombo.setEnabled(false);
            }

        }
    }
}
