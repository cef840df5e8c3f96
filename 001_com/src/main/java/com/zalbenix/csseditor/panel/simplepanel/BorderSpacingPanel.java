/*
 * Edits a two-value spacing property through a row of scroll-bar spinners, number fields, unit
 * combos and an inherit check box. Every change reaches applyToCss, whether it is typed, stepped
 * with a scroll bar or picked from a combo. applyToCss builds the value text from both fields and
 * writes or removes the attribute on the owner's current declaration. update() works the other
 * way: it resets the controls and loads the stored value back into them, and owner.isNotUpdate()
 * keeps those loads from being written back. The inherit box turns the value row off and writes
 * "inherit" instead.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.ui.NarrowComboBox;
import com.zalbenix.csseditor.utils.MorphonValues;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

public class BorderSpacingPanel extends DefaultSimplePanel {
    private JTextField firstValueField;
    private JTextField secondValueField;
    private JComboBox firstUnitCombo;
    private JComboBox secondUnitCombo;
    private JScrollBar firstScrollBar;
    private JScrollBar secondScrollBar;
    private JCheckBox inheritBox;

	/**
	 * A small plain font, used only for the inherit check box label.
	 */
	private static final Font labelFont = new Font("System", Font.PLAIN, 10);
    /**
     * A shared helper that supplies the unit list for this property name and the editor's current
     * mode. Both unit combos are filled from it.
     */
    private MorphonValues valueHelper;


    /**
     * Constructor without an owning editor
     */
    public BorderSpacingPanel(String name) {
        super(name);
        valueHelper = MorphonValues.getInstance();
        createGUI();
    }

    /**
     * Constructor with the owning editor
     */
    public BorderSpacingPanel(CSSEditor o, String name) {
        super(o, name);
        valueHelper = MorphonValues.getInstance();
        createGUI();
    }


    /**
     * Writes the panel state to the CSS, but only when the owner has a CSS and owner.isNotUpdate()
     * holds. update() fills the fields through setText, which calls back into this method, so that
     * flag decides whether loaded values are written back. Both fields empty removes the
     * attribute. One empty writes only the other, e.g. secondText "2" with "px" gives "2px". Both filled
     * gives "1px 2px". The unit is appended with no space.
     */
    private void applyToCss() {
        String firstText = firstValueField.getText();
        String secondText = secondValueField.getText();
        if (owner.getCSS() != null) {
            CSS2Property cssp = CssValueProcessor.getProperty(getName());
            if (owner.isNotUpdate()) {
                if (firstText.equals("") && secondText.equals("")){
                    owner.getCSS().removeAttribute(cssp, owner.getCurrentDeclaration());
                } else {
                    // Any written value replaces inherit, so the box is unticked. setSelected does
                    // not fire the box's action listener, so this does not remove the attribute a
                    // second time.
                    inheritBox.setSelected(false);
                    try {
                        if (firstText.equals("")){
                            owner.getCSS().setAttribute(cssp,
                                    secondText + secondUnitCombo.getSelectedItem().toString(),
                                    owner.getCurrentDeclaration());
                            return;
                        }
                        if (secondText.equals("")){
                            owner.getCSS().setAttribute(cssp,
                                    firstText + firstUnitCombo.getSelectedItem().toString(),
                                    owner.getCurrentDeclaration());
                            return;
                        }
                        owner.getCSS().setAttribute(cssp,
                                firstText + firstUnitCombo.getSelectedItem().toString() + " "
                                + secondText + secondUnitCombo.getSelectedItem().toString(),
                                owner.getCurrentDeclaration());
                    } catch (Exception e) {
                        // A failed write is dropped without notice, and the fields keep what the
                        // user entered.
                        return;
                    }
                }
            }
        }
    }


    // create GUI (layout, text fields, unit combos, scroll bars, ...)
    public void createGUI() {

        // create GridBagLayout
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        this.setLayout(gridbag);

        // insertingStrategies
        c.insets = new Insets(5,5,5,5);
		// Column 0 is never used, because gridx is advanced before each add. The controls sit in
		// columns 1 to 7 of row 0.
		c.gridx = 0;
		c.gridy = 0;
        c.weightx = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        firstValueField = new JTextField(){
            // Any text that contains a minus sign becomes "0.0". Stepping below zero ("0.0" minus
            // one gives "-1.0") or loading a negative value therefore shows 0.0. Only non-empty
            // text is written, so clearing the field here never removes the attribute. Typed text
            // does not pass through this method; it reaches applyToCss through the key listener.
            public void setText(String s){
                if (s.indexOf('-') != -1){
                    s = "0.0";
                }
                super.setText(s);
                if (!s.equals("")) {
                    BorderSpacingPanel.this.applyToCss();
                }
            }
        };
		firstValueField.setPreferredSize(new Dimension(40, 25));
		firstValueField.setMaximumSize(new Dimension(40, 25));

		// Both combos hold the same unit list. Index 0 is the unit that resetFields and the
		// inherit box fall back to.
		firstUnitCombo = new NarrowComboBox(valueHelper.getUnitValues(getName(), CSSEditor.getMode()));
		firstUnitCombo.setPreferredSize(new Dimension(50, 25));
		firstUnitCombo.setMaximumSize(new Dimension(50, 25));
        firstUnitCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                applyToCss();
            }
        });

		// The bar rests at the middle value 50. The adjustment listener treats any other value as
		// one step and snaps the bar back to 50.
		firstScrollBar = new JScrollBar();
        firstScrollBar.setPreferredSize(new Dimension(firstScrollBar.getPreferredSize().width, firstValueField.getPreferredSize().height));
        firstScrollBar.setMinimum(0);
        firstScrollBar.setMaximum(100);
        firstScrollBar.setValue(50);

        // Follows the same minus-to-zero and write-when-non-empty rules as the first field.
        secondValueField = new JTextField(){
            public void setText(String s){
                if (s.indexOf('-') != -1){
                    s = "0.0";
                }
                super.setText(s);
                if (!s.equals("")) {
                    BorderSpacingPanel.this.applyToCss();
                }
            }
        };
		secondValueField.setPreferredSize(new Dimension(40, 25));
		secondValueField.setMaximumSize(new Dimension(40, 25));

		secondUnitCombo = new NarrowComboBox(valueHelper.getUnitValues(getName(), CSSEditor.getMode()));
		secondUnitCombo.setPreferredSize(new Dimension(50, 25));
		secondUnitCombo.setMaximumSize(new Dimension(50, 25));
        secondUnitCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                applyToCss();
            }
        });

        secondScrollBar = new JScrollBar();
        secondScrollBar.setPreferredSize(new Dimension(secondScrollBar.getPreferredSize().width, secondValueField.getPreferredSize().height));
        secondScrollBar.setMinimum(0);
        secondScrollBar.setMaximum(100);
        secondScrollBar.setValue(50);

        c.weightx = 0;
        c.gridx++;
        gridbag.setConstraints(firstScrollBar, c);
        add(firstScrollBar);
        c.gridx++;
        gridbag.setConstraints(firstValueField, c);
        add(firstValueField);
        c.gridx++;
        gridbag.setConstraints(firstUnitCombo, c);
        add(firstUnitCombo);
        c.gridx++;
        c.weightx = 0;
        gridbag.setConstraints(secondScrollBar, c);
        add(secondScrollBar);
        c.gridx++;
        gridbag.setConstraints(secondValueField, c);
        add(secondValueField);
        c.gridx++;
        gridbag.setConstraints(secondUnitCombo, c);
        add(secondUnitCombo);

        inheritBox = new JCheckBox("inherit");
        inheritBox.setFont(labelFont);
        // Only the inherit box takes extra width, so the value controls keep their preferred sizes
        // on the left.
        c.weightx = 1;
        c.gridx++;
        gridbag.setConstraints(inheritBox, c);
        add(inheritBox);

        // register listeners for user actions
        addListeners();

    }


    private void addListeners() {
        firstScrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Works as a spinner. A value below 50 (the top arrow on this vertical bar) adds
				// one, and a value above 50 subtracts one, so "1.5" becomes "2.5" or "0.5".
				// Resetting to 50 fires this listener again, and the value == 50 check ends that
				// call at once.
				int value = firstScrollBar.getValue();
				if (value == 50)
					return;
				firstScrollBar.setValue(50);
				// An empty field starts from 0.0, and this setText already runs applyToCss.
				if (firstValueField.getText().equals(""))
					firstValueField.setText("0.0");
				float f;
				try {
					f = (new Float(firstValueField.getText())).floatValue();
				} catch(NumberFormatException x) {
					// Text that is not a number leaves the field unchanged; the bar has already
					// snapped back.
					return;
				}

				// The new text goes through the field's setText. It is therefore written to the
				// CSS, and a negative result becomes 0.0.
				if (value < 50)
					firstValueField.setText(new Float(f + 1.0f).toString());
				else
					firstValueField.setText(new Float(f - 1.0f).toString());
			}
		});

		// Mirrors the first bar, for the second field.
		secondScrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int value = secondScrollBar.getValue();
				if (value == 50)
					return;
				secondScrollBar.setValue(50);
				if (secondValueField.getText().equals(""))
					secondValueField.setText("0.0");
				float f;
				try {
					f = (new Float(secondValueField.getText())).floatValue();
				} catch(NumberFormatException x) {
					return;
				}

				if (value < 50)
					secondValueField.setText(new Float(f + 1.0f).toString());
				else
					secondValueField.setText(new Float(f - 1.0f).toString());
			}
		});

        // Every released key, including keys that change nothing such as the arrow keys, rewrites
        // the value from both fields.
        KeyAdapter keyAdapter = new KeyAdapter() {
            public void keyReleased(KeyEvent keyEvent) {
                applyToCss();
            }
        };
        firstValueField.addKeyListener(keyAdapter);
        secondValueField.addKeyListener(keyAdapter);

        inheritBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (owner.getCSS() != null) {
					CSS2Property cssp = CssValueProcessor.getProperty(getName());
		            if (owner.isNotUpdate()) {
                        // Unticking only removes the attribute and re-enables the row. The fields
                        // stay empty until the user enters values.
                        if (!inheritBox.isSelected()) {
						    // remove old setting
							owner.getCSS().removeAttribute(cssp, owner.getCurrentDeclaration());
                            setValueFieldsEnabled(true);
						} else {
                            // clear the value fields and unit combos
                            firstValueField.setText("");
                            secondValueField.setText("");
                            // The combo resets fire their listeners, which run applyToCss with
                            // both fields already empty and so remove the attribute. For that
                            // reason "inherit" is written only after this clearing; written
                            // earlier, it would be removed again.
                            firstUnitCombo.setSelectedIndex(0);
                            secondUnitCombo.setSelectedIndex(0);
                            setValueFieldsEnabled(false);
                            
                            // set inherit to css
                            owner.getCSS().setAttribute(cssp, "inherit", owner.getCurrentDeclaration());
                        }
                    }
                }
            }
        });
    }


    /**
     * Toggles every value control together but leaves the inherit box alone, so inherit can still
     * be unticked while the row is off.
     */
    private void setValueFieldsEnabled(boolean b){
        firstValueField.setEnabled(b);
        secondValueField.setEnabled(b);
        firstUnitCombo.setEnabled(b);
        secondUnitCombo.setEnabled(b);
        firstScrollBar.setEnabled(b);
        secondScrollBar.setEnabled(b);
    }


    // reset components, so that they contain empty strings
    private void resetFields(){
        // Blanking the fields does not reach applyToCss, but resetting the combos does. Whether
        // that removes the stored attribute depends on owner.isNotUpdate().
        firstValueField.setText("");
        secondValueField.setText("");
        firstUnitCombo.setSelectedIndex(0);
        secondUnitCombo.setSelectedIndex(0);

        inheritBox.setSelected(false);
        setValueFieldsEnabled(true);
    }

    
    /**
     * Language changed by user
     */
    public void changeLocale() {
    }


    /**
     * Set component to enabled or disabled
     */
    public void setEnabled(boolean b) {
        // Unlike setValueFieldsEnabled, this also covers the inherit box, so the whole panel is
        // switched.
        setValueFieldsEnabled(b);
        inheritBox.setEnabled(b);
    }


    /**
     * CurrentDeclaration changed, CSS changed ..
     * => reset panel and display new values
     */
    public void update() {
        // With no declaration or no CSS there is nothing to show, and the controls keep their
        // current state.
        if ((owner.getCurrentDeclaration() == null) ||
                (owner.getCSS() == null)) return;
        // Starts from the blank, enabled state so that parts from a previous declaration don't
        // remain when the new value has fewer parts.
        resetFields();
        CSS2Property cssp = CssValueProcessor.getProperty(getName());
        Value val = owner.getCSS().getAttribute(cssp, owner.getCurrentDeclaration());
        if (val != null) {
            // The stored value is read as a list of parts. The first part fills the first field
            // and unit, and the second, if present, fills the second pair: "1px 2px" fills both,
            // "3em" only the first. Each setText runs applyToCss before its unit combo is set.
            Vector v = val.getValueAsVector();
            if (v.size() > 0){
                Object o = v.elementAt(0);
                if (o instanceof Value){
                    // A first part of "inherit" ticks the box and disables the row instead of
                    // filling the fields.
                    if ( ((Value) o).getValueAsString().equals("inherit")){
                        inheritBox.setSelected(true);
                        setValueFieldsEnabled(false);
                    } else {
                        Value vv = (Value) v.elementAt(0);
                        firstValueField.setText(vv.getValueAsString());
                        firstUnitCombo.setSelectedItem(vv.getUnit().toString());
                        if (v.size() > 1){
                            vv = (Value) v.elementAt(1);
                            secondValueField.setText(vv.getValueAsString());
                            secondUnitCombo.setSelectedItem(vv.getUnit().toString());
                        }
                    }
                } else {
                    Value vv = (Value) v.elementAt(0);
                    firstValueField.setText(vv.getValueAsString());
                    firstUnitCombo.setSelectedItem(vv.getUnit().toString());
                    if (v.size() > 1){
                        vv = (Value) v.elementAt(1);
                        secondValueField.setText(vv.getValueAsString());
                        secondUnitCombo.setSelectedItem(vv.getUnit().toString());
                    }
                }
            }
        }
    }

}
