/*
 * Builds and runs a modal dialog for editing the CSS margin of the owner's current declaration.
 * The dialog has one row each for top, right, bottom and left, and each row has a sign box, a
 * 0–100 slider, a value box and a unit box; an inherit check box sits below the rows. Listeners
 * keep each slider and its value box in step, and choosing a value in one row unlocks the next
 * row. OK joins the four row strings with spaces, or uses "inherit", and writes the result both to
 * the inherited text field and to the "margin" attribute. update() shows the stored margin in that
 * text field.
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MarginPanel extends MultiPanel {

    /**
     * Sign boxes offer "", "+" and "-"; buildValueString only reads a sign when its value box is
     * at index 1.
     */
    private SignComboBox topSignBox;

    private SignComboBox rightSignBox;

    private SignComboBox bottomSignBox;

    private SignComboBox leftSignBox;

    /**
     * Each slider holds an integer position from 0 to 100; the number shown is that position
     * divided by the scale of the selected unit.
     */
    private JSlider topSlider;

    private JSlider rightSlider;

    private JSlider bottomSlider;

    private JSlider leftSlider;

    /**
     * Value box layout: index 0 is the blank "no value" entry, index 1 is the numeric slot that
     * sliders and typed numbers overwrite, and index 2 onward are the entries from settings.
     */
    private JComboBox topValueBox;

    private JComboBox rightValueBox;

    private JComboBox bottomValueBox;

    private JComboBox leftValueBox;

    /**
     * Unit boxes supply both the suffix text and the key passed to Unit.getScale.
     */
    private JComboBox topUnitBox;

    private JComboBox rightUnitBox;

    private JComboBox bottomUnitBox;

    private JComboBox leftUnitBox;

    /**
     * When checked, this box disables and zeroes every row, and OK writes "inherit".
     */
    private JCheckBox inheritCheckBox;

    /**
     * used inside createDialog
     */
    private Object[] valueItems;

    private Object[] unitItems;



    public MarginPanel(String name) {
        super(name);
    }
    public MarginPanel(CSSEditor owner, String name) {
        super(owner,name);
    }

    /**
     * Each row's ComboListener gets the index of the row after it in setSectionEnabled's
     * numbering: top gets 1 (right), right gets 2 (bottom) and bottom gets 3 (left). Filling a row
     * therefore enables the next one, and blanking a row disables and resets the next one.
     */
    protected void addListeners() {
        topValueBox.addActionListener(
            new ComboListener(1, topUnitBox, topSignBox, topSlider));
        rightValueBox.addActionListener(
            new ComboListener(2, rightUnitBox, rightSignBox, rightSlider));
        bottomValueBox.addActionListener(
            new ComboListener(3, bottomUnitBox, bottomSignBox, bottomSlider));
        // Left is the last row, so it uses the constructor that sets the index to -1, meaning
        // there is no next row to control.
        leftValueBox.addActionListener(
            new ComboListener(leftUnitBox, leftSignBox, leftSlider));

        // A unit change replays the slider's position so that the value text is recomputed with
        // the new scale.
        topUnitBox.addActionListener(new ComboUnitListener(topSlider));
        rightUnitBox.addActionListener(new ComboUnitListener(rightSlider));
        bottomUnitBox.addActionListener(
            new ComboUnitListener(bottomSlider));
        leftUnitBox.addActionListener(new ComboUnitListener(leftSlider));

        topSlider.addChangeListener(new SliderListener(topValueBox, topUnitBox));
        rightSlider.addChangeListener(
            new SliderListener(rightValueBox, rightUnitBox));
        bottomSlider.addChangeListener(
            new SliderListener(bottomValueBox, bottomUnitBox));
        leftSlider.addChangeListener(new SliderListener(leftValueBox, leftUnitBox));
    }

    /**
     * Slider and value box follow the flag, but the unit and sign boxes are always disabled here.
     * Only ComboListener turns them back on, when index 1 is chosen in the value box.
     */
    private void setSectionEnabled(int section, boolean enable){
   //0=top, 1=right, 2=bottom, left=3;
        switch(section){
            case 0:
                topSlider.setEnabled(enable);
                topValueBox.setEnabled(enable);
                topUnitBox.setEnabled(false);
                topSignBox.setEnabled(false);
                break;
            case 1:
                rightSlider.setEnabled(enable);
                rightValueBox.setEnabled(enable);
                rightUnitBox.setEnabled(false);
                rightSignBox.setEnabled(false);
                break;
            case 2:
                bottomSlider.setEnabled(enable);
                bottomValueBox.setEnabled(enable);
                bottomUnitBox.setEnabled(false);
                bottomSignBox.setEnabled(false);
                break;
            case 3:
                leftSlider.setEnabled(enable);
                leftValueBox.setEnabled(enable);
                leftUnitBox.setEnabled(false);
                leftSignBox.setEnabled(false);
                break;
        }
    }

    /**
     * The slider is zeroed first because, once the listeners are attached, its SliderListener
     * selects item 1 if the slider moves. The index-0 selection and setEditable(false) that follow
     * then override that selection.
     */
    private void resetSection(int section){
        switch(section){
            case 0:
                topSlider.setValue(0);
                topValueBox.setSelectedIndex(0);
                topValueBox.setEditable(false);
                topUnitBox.setSelectedIndex(0);
                topSignBox.setSelectedIndex(0);
                break;
            case 1:
                rightSlider.setValue(0);
                rightValueBox.setSelectedIndex(0);
                rightValueBox.setEditable(false);
                rightUnitBox.setSelectedIndex(0);
                rightSignBox.setSelectedIndex(0);
                break;
            case 2:
                bottomSlider.setValue(0);
                bottomValueBox.setSelectedIndex(0);
                bottomValueBox.setEditable(false);
                bottomUnitBox.setSelectedIndex(0);
                bottomSignBox.setSelectedIndex(0);
                break;
            case 3:
                leftSlider.setValue(0);
                leftValueBox.setSelectedIndex(0);
                leftValueBox.setEditable(false);
                leftUnitBox.setSelectedIndex(0);
                leftSignBox.setSelectedIndex(0);
                break;
        }
    }

    /**
     * Called on every Set click. It clears all four rows and leaves only the top row usable, so
     * the other rows open one at a time as the user fills them.
     */
    protected void refreshDialog(){
        resetSection(0);
        resetSection(1);
        resetSection(2);
        resetSection(3);
        inheritCheckBox.setSelected(false);

        setSectionEnabled(0,true);
        setSectionEnabled(1,false);
        setSectionEnabled(2,false);
        setSectionEnabled(3,false);
    }

    /**
     * An array of length n becomes length n+2, with the originals at indices 2 to n+1. For
     * example, {a, b} becomes {" ", "0.0", a, b}. The argument must not be null.
     */
    private Object[] prependDefaultItems(Object[] valueItems){
        Object[] newValueItems = new Object[valueItems.length + 2];
        newValueItems[0] = " ";
        newValueItems[1] = "0.0";
        System.arraycopy(valueItems,0,newValueItems,2,valueItems.length);
        return newValueItems;
    }
    protected void createDialog() {
        // Modal, so show() in MultiPanel blocks until OK or Cancel disposes the dialog.
        dialog =
            new JDialog(owner.getFrame(),
            CssEditorResources.getResourceString("MARGIN_DIAG_TITLE"),
            true);

        // Width is pinned to 90 pixels for both the preferred and the minimum size. Height reuses
        // the slider's own minimum height.
        topSlider =
            new JSlider(SwingConstants.HORIZONTAL, 0, 100, 0) {
            public Dimension getPreferredSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
            public Dimension getMinimumSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
        };
        rightSlider =
            new JSlider(SwingConstants.HORIZONTAL, 0, 100, 0) {
            public Dimension getPreferredSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
            public Dimension getMinimumSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
        };
        bottomSlider =
            new JSlider(SwingConstants.HORIZONTAL, 0, 100, 0) {
            public Dimension getPreferredSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
            public Dimension getMinimumSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
        };
        leftSlider =
            new JSlider(SwingConstants.HORIZONTAL, 0, 100, 0) {
            public Dimension getPreferredSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
            public Dimension getMinimumSize() {
                return new Dimension(90, super.getMinimumSize().height);
            }
        };

        // Ticks every 10 positions, which gives 11 marks over 0–100, with no numeric labels.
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


        // All four value boxes are built from this one array. The settings are looked up by this
        // panel's name and the editor's current mode.
        valueItems = prependDefaultItems(settings.getValues(this.getName(),CSSEditor.getMode()));
        topValueBox = new ValueComboBox(valueItems);
        rightValueBox = new ValueComboBox(valueItems);
        bottomValueBox = new ValueComboBox(valueItems);
        leftValueBox = new ValueComboBox(valueItems);
        topValueBox.setFont(defaultFont);
        rightValueBox.setFont(defaultFont);
        bottomValueBox.setFont(defaultFont);
        leftValueBox.setFont(defaultFont);

        // Index 0 is the empty sign, which is also what resetSection and the inherit handler
        // restore.
        String[] signBoxItems = { "", "+", "-" };
        topSignBox = new SignComboBox(signBoxItems);
        rightSignBox = new SignComboBox(signBoxItems);
        bottomSignBox = new SignComboBox(signBoxItems);
        leftSignBox = new SignComboBox(signBoxItems);
        topSignBox.setFont(defaultFont);
        rightSignBox.setFont(defaultFont);
        bottomSignBox.setFont(defaultFont);
        leftSignBox.setFont(defaultFont);

        // As with the values, the units come from settings by panel name and mode, and index 0 is
        // the reset default.
        unitItems = settings.getUnitValues(this.getName(),CSSEditor.getMode());
        topUnitBox = new JComboBox(unitItems);
        rightUnitBox = new JComboBox(unitItems);
        bottomUnitBox = new JComboBox(unitItems);
        leftUnitBox = new JComboBox(unitItems);
        topUnitBox.setFont(defaultFont);
        rightUnitBox.setFont(defaultFont);
        bottomUnitBox.setFont(defaultFont);
        leftUnitBox.setFont(defaultFont);

        inheritCheckBox = new JCheckBox("inherit");
        inheritCheckBox.setFont(defaultFont);
        // Checking the box zeroes every slider and box and then disables all rows. Unchecking
        // returns only the top row to use, as refreshDialog does. Values are not restored, because
        // checking already zeroed them.
        inheritCheckBox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if (inheritCheckBox.isSelected()){
                    topSlider.setValue(0);
                    rightSlider.setValue(0);
                    bottomSlider.setValue(0);
                    leftSlider.setValue(0);
                    topValueBox.setSelectedIndex(0);
                    rightValueBox.setSelectedIndex(0);
                    bottomValueBox.setSelectedIndex(0);
                    leftValueBox.setSelectedIndex(0);
                    topUnitBox.setSelectedIndex(0);
                    rightUnitBox.setSelectedIndex(0);
                    bottomUnitBox.setSelectedIndex(0);
                    leftUnitBox.setSelectedIndex(0);
                    topSignBox.setSelectedIndex(0);
                    rightSignBox.setSelectedIndex(0);
                    bottomSignBox.setSelectedIndex(0);
                    leftSignBox.setSelectedIndex(0);

                    setSectionEnabled(0,false);
                    setSectionEnabled(1,false);
                    setSectionEnabled(2,false);
                    setSectionEnabled(3,false);
                }
                else{
                    setSectionEnabled(0,true);
                    setSectionEnabled(1,false);
                    setSectionEnabled(2,false);
                    setSectionEnabled(3,false);
                }
            }
        });
        JLabel topLabel =
            new JLabel(  CssEditorResources.getResourceString("GENERIC_TOP"));
        JLabel rightLabel =
            new JLabel(CssEditorResources.getResourceString("GENERIC_RIGHT"));
        JLabel bottomLabel =
             new JLabel(CssEditorResources.getResourceString("GENERIC_BOTTOM"));
        JLabel leftLabel =
            new JLabel(CssEditorResources.getResourceString("GENERIC_LEFT"));

        topLabel.setFont(defaultFont);
        rightLabel.setFont(defaultFont);
        bottomLabel.setFont(defaultFont);
        leftLabel.setFont(defaultFont);

        final JButton cancelButton =
            new JButton(CssEditorResources.getResourceString("GENERIC_CANCEL"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });


        final JButton okButton =
            new JButton(CssEditorResources.getResourceString("GENERIC_OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each row adds either an empty string or its text, and the rows are joined by
                // single spaces in top, right, bottom, left order. With only top set to "5.0" plus
                // the unit text u, the result is "5.0u   " with three trailing spaces. That
                // untrimmed string is what reaches the text field and the attribute.
                String valueString = null;
                if (inheritCheckBox.isSelected())
                    valueString = "inherit";
                else{
                    valueString =
                        buildValueString(topValueBox, topUnitBox, topSignBox);
                    valueString =
                          valueString
                        + " "
                        + buildValueString(rightValueBox, rightUnitBox, rightSignBox);
                    valueString =
                          valueString
                        + " "
                        + buildValueString(bottomValueBox, bottomUnitBox, bottomSignBox);
                    valueString =
                          valueString
                        + " "
                        + buildValueString(leftValueBox, leftUnitBox, leftSignBox);
                }
                // The trim test only rejects the case where every row is blank ("   "). In that
                // case the dialog closes without writing anything.
                if ((valueString != null) && (valueString.trim().equals("") == false)) {
                    valueField.setText(valueString);
                    try {
                        owner.getCSS().setAttribute(
                            "margin",
                            valueString,
                            owner.getCurrentDeclaration());
                    } catch (Exception dex) {
                        // On a save failure the method returns before dispose(), so the dialog
                        // stays open with the user's entries intact.
                        JOptionPane.showMessageDialog(
                            MarginPanel.this.owner,
                            CssEditorResources.getResourceString("GENERIC_SAVE_ERR"),
                            CssEditorResources.getResourceString("GENERIC_SAVE_ERR_TITLE"),
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                dialog.dispose();
            }
        });
        JPanel innerButtons = new JPanel();
        innerButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        innerButtons.add(okButton);
        innerButtons.add(cancelButton);
        // Enter in the dialog triggers OK.
        dialog.getRootPane().setDefaultButton(okButton);

        Container contentPane = dialog.getContentPane();
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        contentPane.setLayout(gb);

        int dialogPad = 5;
        gc.insets = new Insets(dialogPad, dialogPad, dialogPad, dialogPad);

        // Grid columns are 0 labels, 1 signs, 2 sliders, 3 value boxes and 4 unit boxes. Rows 0–3
        // are top, right, bottom and left, filled by resetting gridy to 0 for each column.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;

        gb.setConstraints(topLabel, gc);
        contentPane.add(topLabel);
        gc.gridy++;
        gb.setConstraints(rightLabel, gc);
        contentPane.add(rightLabel);
        gc.gridy++;
        gb.setConstraints(bottomLabel, gc);
        contentPane.add(bottomLabel);
        gc.gridy++;
        gb.setConstraints(leftLabel, gc);
        contentPane.add(leftLabel);
        gc.gridx++;

        gc.gridy = 0;
        gb.setConstraints(topSignBox, gc);
        contentPane.add(topSignBox);
        gc.gridy++;
        gb.setConstraints(rightSignBox, gc);
        contentPane.add(rightSignBox);
        gc.gridy++;
        gb.setConstraints(bottomSignBox, gc);
        contentPane.add(bottomSignBox);
        gc.gridy++;
        gb.setConstraints(leftSignBox, gc);
        contentPane.add(leftSignBox);
        gc.gridx++;

        gc.gridy = 0;
        gb.setConstraints(topSlider, gc);
        contentPane.add(topSlider);
        gc.gridy++;
        gb.setConstraints(rightSlider, gc);
        contentPane.add(rightSlider);
        gc.gridy++;
        gb.setConstraints(bottomSlider, gc);
        contentPane.add(bottomSlider);
        gc.gridy++;
        gb.setConstraints(leftSlider, gc);
        contentPane.add(leftSlider);
        gc.gridx++;

        gc.gridy = 0;
        gb.setConstraints(topValueBox, gc);
        contentPane.add(topValueBox);
        gc.gridy++;
        gb.setConstraints(rightValueBox, gc);
        contentPane.add(rightValueBox);
        gc.gridy++;
        gb.setConstraints(bottomValueBox, gc);
        contentPane.add(bottomValueBox);
        gc.gridy++;
        gb.setConstraints(leftValueBox, gc);
        contentPane.add(leftValueBox);
        gc.gridx++;

        gc.gridy = 0;
        gb.setConstraints(topUnitBox, gc);
        contentPane.add(topUnitBox);
        gc.gridy++;
        gb.setConstraints(rightUnitBox, gc);
        contentPane.add(rightUnitBox);
        gc.gridy++;
        gb.setConstraints(bottomUnitBox, gc);
        contentPane.add(bottomUnitBox);
        gc.gridy++;
        gb.setConstraints(leftUnitBox, gc);
        contentPane.add(leftUnitBox);

        // After the unit column gridy is 3, so the inherit box goes on row 4 and the buttons on
        // row 5, each spanning all five columns.
        gc.gridx = 0;
        gc.gridy = gc.gridy + 1;
        gc.gridwidth = 5;
        gb.setConstraints(inheritCheckBox, gc);
        contentPane.add(inheritCheckBox);

        gc.gridy++;
        gb.setConstraints(innerButtons, gc);
        contentPane.add(innerButtons);

        // pack the dialog
        dialog.pack();

        //locate the center of the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension frameSize = dialog.getSize();
        // A dialog at least as large as the screen is treated as one pixel smaller than the
        // screen, which keeps the centring offsets at zero or above.
        if (frameSize.height >= screenSize.height) {
            frameSize.height = screenSize.height - 1;
        }
        if (frameSize.width >= screenSize.width) {
            frameSize.width = screenSize.width - 1;
        }

        // For example, on a 1024×768 screen a 400×200 dialog is placed at (312, 284).
        int centreX = (screenSize.width - frameSize.width) / 2;
        int centreY = (screenSize.height - frameSize.height) / 2;
        dialog.setLocation(centreX, centreY);


        // Listeners are attached last because they refer to every row control, and all of those
        // must exist first.
        addListeners();
    }

    /**
     * The parameters share names with the fields valueItems and unitItems and hide them; here they
     * are the row's three boxes.
     */
    private String buildValueString(
        JComboBox valueItems,
        JComboBox unitItems,
        JComboBox signItems) {

        int selectedIndex = valueItems.getSelectedIndex();
        // Index 0 is the blank entry, so this row contributes nothing to the margin string.
        if (selectedIndex == 0)
            return "";
        else if (selectedIndex == 1) {
            if (signItems.getSelectedIndex() == 0) {
                return (String) valueItems.getSelectedItem() + (String) unitItems.getSelectedItem();
            } else {
                return (String) signItems.getSelectedItem()
                    + (String) valueItems.getSelectedItem()
                    + (String) unitItems.getSelectedItem();
            }
        } else
            return (String) valueItems.getSelectedItem();
    }

    /**
     * Also clears the red background the key listener sets after a failed save.
     */
    private void clearValue() {
        valueField.setText("");
        valueField.setBackground(Color.white);
    }

    public void changeLocale() {
    }

    /**
     * Only the row's text field and Set button are switched; the dialog's controls are left as
     * they are.
     */
    public void setEnabled(boolean enabled) {
        valueField.setEnabled(enabled);
        setButton.setEnabled(enabled);
    }
    /**
     * Without a current declaration or a CSS, the method returns before clearing, so the field
     * keeps its old text. Otherwise it clears first, so a null attribute leaves the field empty.
     */
    public void update() {
        if (owner.getCurrentDeclaration() == null)
            return;
        if (owner.getCSS() == null)
            return;
        clearValue();

        String value =
            owner.getCSS().getAttributeAsString(
                CSS2Properties.Margin,
                owner.getCurrentDeclaration());
        if (value != null) {
            valueField.setText(value);
        }
    }

/**
 * Writes the slider position, divided by the unit scale, into value-box slot 1 and selects that
 * slot. Selecting it runs ComboListener's index-1 branch.
 */
private class SliderListener implements ChangeListener {

        private JComboBox valueBox = null;
        private JComboBox unitBox = null;

        public SliderListener(JComboBox valueBox, JComboBox unitBox) {
            this.valueBox = valueBox;
            this.unitBox = unitBox;
        }

        public void stateChanged(ChangeEvent e) {
            JSlider slider = (JSlider) e.getSource();
            // For example, if Unit.getScale returns 10 for the selected unit, position 50 becomes
            // 5.0 and the text "5.0".
            float currentValue = (float) slider.getValue();
            float scale = Unit.getScale((String) unitBox.getSelectedItem());
            currentValue = currentValue / scale;
            Float fl = new Float(currentValue);
            // Insert-then-remove replaces the old slot-1 entry while keeping the list length and
            // the index layout unchanged.
            valueBox.insertItemAt(fl.toString(), 1);
            valueBox.removeItemAt(2);
            valueBox.setEditable(true);
            valueBox.setSelectedIndex(1);
        }
    }

    /**
     * Handles selections and typed entries in a value box. sectionIndex is the next row to enable
     * or reset, or -1 when there is none.
     */
    private class ComboListener implements ActionListener {
        private int sectionIndex;
        private JComboBox unitBox = null;
        private JComboBox signBox = null;
        private JSlider slider = null;

        public ComboListener(int sectionIndex, JComboBox unitBox, JComboBox signBox, JSlider slider) {
            this.sectionIndex = sectionIndex;
            this.unitBox = unitBox;
            this.signBox = signBox;
            this.slider = slider;
        }
        public ComboListener( JComboBox unitBox, JComboBox signBox, JSlider slider) {
            this.sectionIndex = -1;
            this.unitBox = unitBox;
            this.signBox = signBox;
            this.slider = slider;
        }

        /**
         * The branches follow the value-box layout: 0 is blank, 1 is numeric, -1 is typed text not
         * in the list, and 2 or more is a settings entry.
         */
        public void actionPerformed(ActionEvent e) {
            JComboBox box = (JComboBox) e.getSource();
            // Blanking this row locks its unit and sign boxes and also disables and clears the
            // following row.
            if (box.getSelectedIndex() == 0) {
                box.setEditable(false);
                unitBox.setEnabled(false);
                signBox.setEnabled(false);
                if (sectionIndex != -1){
                    setSectionEnabled(sectionIndex, false);
                    resetSection(sectionIndex);
                }
            } else {
                // Any non-blank choice unlocks the following row.
                if (sectionIndex != -1)
                    setSectionEnabled(sectionIndex, true);
                if (box.getSelectedIndex() == 1) {
                    box.setEditable(true);
                    box.requestFocus();
                    unitBox.setEnabled(true);
                    signBox.setEnabled(true);
                } else {
                    // Typed text is parsed as a float and mapped to a slider position as value ×
                    // scale, truncated to an int. For example, 2.55 at scale 10 gives position 25.
                    if (box.getSelectedIndex() == -1) {
                        String valueString = box.getSelectedItem().toString().trim();
                        try {
                            Float fl = new Float(valueString);
                            float currentValue = fl.floatValue();
                            float scale = Unit.getScale((String) unitBox.getSelectedItem());
                            // Setting the slider normally fires SliderListener, which rewrites
                            // slot 1 with the value recomputed from the truncated position.
                            if (((int) (currentValue * scale)) < slider.getMaximum()) {
                                slider.setValue((int) (currentValue * scale));
                                // The slider did not move, so item 1 is updated here.
                                if (box.getSelectedIndex() == -1) {
                                    box.removeItemAt(1);
                                    box.insertItemAt(fl.toString(), 1);
                                    box.setSelectedIndex(1);
                                }
                            } else {
                                slider.setValue(slider.getMaximum());
                                box.removeItemAt(1);
                                box.insertItemAt(fl.toString(), 1);
                                box.setSelectedIndex(1);
                            }
                        } catch (NumberFormatException nfex) {
                        }
                    }
                    else{
                        // Settings entries take no sign or unit, so both boxes are locked.
                        box.setEditable(false);
                        unitBox.setEnabled(false);
                        signBox.setEnabled(false);
                    }
                }
            }

        }
    }

  /**
   * Stepping the slider down one and back forces change events, so SliderListener recomputes the
   * text with the newly selected unit's scale.
   */
  private class ComboUnitListener implements ActionListener {
      private JSlider slider = null;
      public ComboUnitListener(JSlider slider) {
           this.slider = slider;
      }
      public void actionPerformed(ActionEvent e) {
          int sliderval = slider.getValue();
          // At position 0 this call is clamped to the slider minimum, so no event fires for either
          // step.
          slider.setValue(sliderval - 1);
          slider.setValue(sliderval);
      }
  }

}
