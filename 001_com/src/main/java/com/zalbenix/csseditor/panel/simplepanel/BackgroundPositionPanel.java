/*
 * Swing editor panel for one CSS property, the one CssValueProcessor.getProperty returns for
 * getName(): a horizontal and a vertical number, each with a unit combo and a spinner-like scroll
 * bar, plus a keyword combo. Edits to any control call applyValue or the keyword listener, which
 * write to or remove the property in owner.getCSS() for owner.getCurrentDeclaration(), but only
 * while owner.isNotUpdate() is true. update() does the reverse: it clears every control and then
 * fills them from the stored value. The numeric pair and the keyword exclude each other: setting
 * one side resets the other to blank.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.ui.NarrowComboBox;
import com.zalbenix.csseditor.ui.ValueComboBox;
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

import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

public class BackgroundPositionPanel extends DefaultSimplePanel {

	/**
	 * Keyword choices with a blank " " entry at index 0, which means no keyword is set.
	 */
	private ValueComboBox keywordCombo;

	private JTextField horizontalField;

	private JTextField verticalField;

	private JScrollBar horizontalScrollBar;

	private JComboBox horizontalUnitCombo;

	private JComboBox verticalUnitCombo;

	private JScrollBar verticalScrollBar;

	/**
	 * Plain 10-point font, applied only to the keyword combo.
	 */
	private static final Font systemFont = new Font("System", Font.PLAIN, 10);

	/**
	 * Source of the keyword and unit lists, both looked up by getName() and CSSEditor.getMode().
	 */
	private MorphonValues valueLists;

	public BackgroundPositionPanel(String id) {
		super(id);
		valueLists = MorphonValues.getInstance();
		createGUI();
	}

	public BackgroundPositionPanel(CSSEditor csseditor, String id) {
		super(csseditor, id);
		valueLists = MorphonValues.getInstance();
		createGUI();
	}

	/**
	 * Builds the value from the two fields and their units. For example, "10" with "px" and "20"
	 * with "%" gives "10px 20%"; if only one field is filled, only that side is written, with its
	 * own unit. If both fields are empty, the attribute is removed instead.
	 */
	private void applyValue() {
		String horizontalText = horizontalField.getText();
		String verticalText = verticalField.getText();
		if (owner.getCSS() == null)
			return;
		CSS2Property css2property = CssValueProcessor.getProperty(getName());
		if (owner.isNotUpdate()) {
			if (horizontalText.equals("") && verticalText.equals("")) {
				owner.getCSS().removeAttribute(css2property,
						owner.getCurrentDeclaration());
			} else {
				// Drops any keyword because a numeric position is being written. If this fires the
				// keyword listener, index 0 makes that listener remove the attribute, and the
				// setAttribute below then writes the new value.
				keywordCombo.setSelectedIndex(0);
				try {
					if (horizontalText.equals("")) {
						owner.getCSS().setAttribute(
								css2property,
								(new StringBuffer(String.valueOf(verticalText)))
										.append(verticalUnitCombo
												.getSelectedItem().toString())
										.toString(),
								owner.getCurrentDeclaration());
					} else if (verticalText.equals("")) {
						owner.getCSS().setAttribute(
								css2property,
								(new StringBuffer(String.valueOf(horizontalText)))
										.append(horizontalUnitCombo
												.getSelectedItem().toString())
										.toString(),
								owner.getCurrentDeclaration());
					} else {
						owner.getCSS().setAttribute(
								css2property,
								(new StringBuffer(String.valueOf(horizontalText)))
										.append(horizontalUnitCombo
												.getSelectedItem().toString())
										.append(" ")
										.append(verticalText)
										.append(verticalUnitCombo
												.getSelectedItem().toString())
										.toString(),
								owner.getCurrentDeclaration());
					}
				} catch (Exception exception) {
					return;
				}
			}
		}
	}

	public void createGUI() {
		GridBagLayout gridbaglayout = new GridBagLayout();
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		setLayout(gridbaglayout);
		gridbagconstraints.insets = new Insets(5, 5, 5, 5);
		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = 0;
		gridbagconstraints.weightx = 2D;
		gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
		gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
		// Setting non-empty text applies the value at once, so spinner steps and update() both go
		// through applyValue. Setting empty text does not, so clearing the fields writes nothing.
		horizontalField = new JTextField() {

			public void setText(String s) {
				super.setText(s);
				if (!s.equals(""))
					BackgroundPositionPanel.applyValueOf(BackgroundPositionPanel.this);
			}

		};
		horizontalField.setPreferredSize(new Dimension(40, 25));
		horizontalField.setMaximumSize(new Dimension(40, 25));
		horizontalUnitCombo = new NarrowComboBox(valueLists.getUnitValues(
				getName(), CSSEditor.getMode()));
		horizontalUnitCombo.setPreferredSize(new Dimension(50, 25));
		horizontalUnitCombo.setMaximumSize(new Dimension(50, 25));
		horizontalUnitCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionevent) {
				BackgroundPositionPanel.applyValueOf(BackgroundPositionPanel.this);
			}

		});
		// Range 0 to 100 with the thumb parked at 50; the listener in addListeners reads any move
		// away from 50 as one step.
		horizontalScrollBar = new JScrollBar();
		horizontalScrollBar.setPreferredSize(new Dimension(horizontalScrollBar
				.getPreferredSize().width, horizontalField
				.getPreferredSize().height));
		horizontalScrollBar.setMinimum(0);
		horizontalScrollBar.setMaximum(100);
		horizontalScrollBar.setValue(50);

		verticalField = new JTextField() {

			public void setText(String s) {
				super.setText(s);
				if (!s.equals(""))
					BackgroundPositionPanel.applyValueOf(BackgroundPositionPanel.this);
			}

		};
		verticalField.setPreferredSize(new Dimension(40, 25));
		verticalField.setMaximumSize(new Dimension(40, 25));
		verticalUnitCombo = new NarrowComboBox(valueLists.getUnitValues(
				getName(), CSSEditor.getMode()));
		verticalUnitCombo.setPreferredSize(new Dimension(50, 25));
		verticalUnitCombo.setMaximumSize(new Dimension(50, 25));
		verticalUnitCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionevent) {
				BackgroundPositionPanel.applyValueOf(BackgroundPositionPanel.this);
			}

		});
		verticalScrollBar = new JScrollBar();
		verticalScrollBar.setPreferredSize(new Dimension(verticalScrollBar
				.getPreferredSize().width,
				verticalField.getPreferredSize().height));
		verticalScrollBar.setMinimum(0);
		verticalScrollBar.setMaximum(100);
		verticalScrollBar.setValue(50);

		gridbagconstraints.weightx = 0.0D;
		gridbagconstraints.gridx++;
		// gridx was 0 and is incremented before each add, so column 0 stays empty and the controls
		// occupy columns 1 to 7.
		gridbaglayout.setConstraints(horizontalScrollBar, gridbagconstraints);
		add(horizontalScrollBar);
		gridbagconstraints.gridx++;
		gridbaglayout.setConstraints(horizontalField, gridbagconstraints);
		add(horizontalField);
		gridbagconstraints.gridx++;
		gridbaglayout.setConstraints(horizontalUnitCombo, gridbagconstraints);
		add(horizontalUnitCombo);
		gridbagconstraints.gridx++;
		gridbagconstraints.weightx = 0.0D;
		gridbaglayout.setConstraints(verticalScrollBar, gridbagconstraints);
		add(verticalScrollBar);
		gridbagconstraints.gridx++;
		gridbaglayout.setConstraints(verticalField, gridbagconstraints);
		add(verticalField);
		gridbagconstraints.gridx++;
		gridbaglayout.setConstraints(verticalUnitCombo, gridbagconstraints);
		add(verticalUnitCombo);

		keywordCombo = new ValueComboBox(
				prependBlankOption(valueLists.getValues(getName(), CSSEditor
						.getMode())));
		keywordCombo.setFont(systemFont);
		// Only the keyword combo gets horizontal weight, so it takes any extra width.
		gridbagconstraints.weightx = 1.0D;
		gridbagconstraints.gridx++;
		gridbaglayout.setConstraints(keywordCombo, gridbagconstraints);
		add(keywordCombo);
		addListeners();
	}

	/**
	 * Returns a new array shifted by one with " " first, e.g. {"left","center"} becomes {"
	 * ","left","center"}.
	 */
	private String[] prependBlankOption(String values[]) {
		String withBlank[] = new String[values.length + 1];
		withBlank[0] = " ";
		for (int i = 0; i < values.length; i++)
			withBlank[i + 1] = values[i];
		return withBlank;
	}

	private void addListeners() {
		// the scroll bars act as spinners: they snap back to 50 and step the field by one
		horizontalScrollBar
				.addAdjustmentListener(new AdjustmentListener() {

					public void adjustmentValueChanged(AdjustmentEvent adjustmentevent) {
						// Resetting to 50 fires this listener again; that nested call sees 50 and
						// returns at once. Below 50 (the arrow or track above the thumb) adds 1,
						// and above 50 subtracts 1: with "3.5" in the field, one click up gives
						// "4.5".
						int position = horizontalScrollBar.getValue();
						if (position == 50)
							return;
						horizontalScrollBar.setValue(50);
						// An empty field starts from "0.0"; that setText already applies "0.0"
						// before the step is added.
						if (horizontalField.getText().equals(""))
							horizontalField.setText("0.0");
						float f;
						try {
							f = (new Float(horizontalField.getText()))
									.floatValue();
						} catch (NumberFormatException numberformatexception) {
							// Text that is not a number is left unchanged and the step is ignored.
							return;
						}
						if (position < 50)
							horizontalField.setText((new Float(f + 1.0F))
									.toString());
						else
							horizontalField.setText((new Float(f - 1.0F))
									.toString());
					}
				});

		verticalScrollBar.addAdjustmentListener(new AdjustmentListener() {

			// Same spinner logic as the horizontal bar, applied to the vertical field.
			public void adjustmentValueChanged(AdjustmentEvent adjustmentevent) {
				int position = verticalScrollBar.getValue();
				if (position == 50)
					return;
				verticalScrollBar.setValue(50);
				if (verticalField.getText().equals(""))
					verticalField.setText("0.0");
				float f;
				try {
					f = (new Float(verticalField.getText())).floatValue();
				} catch (NumberFormatException numberformatexception) {
					return;
				}
				if (position < 50)
					verticalField.setText((new Float(f + 1.0F)).toString());
				else
					verticalField.setText((new Float(f - 1.0F)).toString());
			}

		});

		// Every key release in either field reapplies the whole value, so the property follows
		// typing.
		KeyAdapter keyadapter = new KeyAdapter() {

			public void keyReleased(KeyEvent keyevent) {
				BackgroundPositionPanel.applyValueOf(BackgroundPositionPanel.this);
			}

		};

		horizontalField.addKeyListener(keyadapter);
		verticalField.addKeyListener(keyadapter);

		keywordCombo.addActionListener(new ActionListener() {

			// Choosing the blank entry removes the property. Choosing a keyword empties the fields
			// first and then resets the units: the unit combos' listeners call applyValue, which
			// sees both fields empty and only removes the attribute. Only after that is the
			// keyword written.
			public void actionPerformed(ActionEvent actionevent) {
				if (owner.getCSS() == null)
					return;
				CSS2Property css2property = CssValueProcessor
						.getProperty(getName());
				if (keywordCombo.getSelectedItem() == null)
					return;
				if (owner.isNotUpdate()) {
					if (keywordCombo.getSelectedIndex() == 0) {
						owner.getCSS().removeAttribute(css2property,
								owner.getCurrentDeclaration());
					} else {
						horizontalField.setText("");
						verticalField.setText("");
						horizontalUnitCombo.setSelectedIndex(0);
						verticalUnitCombo.setSelectedIndex(0);
						owner.getCSS().setAttribute(
								css2property,
								keywordCombo.getSelectedItem().toString(),
								owner.getCurrentDeclaration());
					}
				}
			}

		});
	}

	/**
	 * Toggles everything except the keyword combo; setEnabled and clearFields also set that combo.
	 */
	private void setFieldsEnabled(boolean enabled) {
		horizontalField.setEnabled(enabled);
		verticalField.setEnabled(enabled);
		horizontalUnitCombo.setEnabled(enabled);
		verticalUnitCombo.setEnabled(enabled);
		horizontalScrollBar.setEnabled(enabled);
		verticalScrollBar.setEnabled(enabled);
	}

	/**
	 * Puts every control back to blank and enabled. The empty setText calls do not apply anything.
	 */
	private void clearFields() {
		horizontalField.setText("");
		verticalField.setText("");
		horizontalUnitCombo.setSelectedIndex(0);
		verticalUnitCombo.setSelectedIndex(0);
		keywordCombo.setSelectedIndex(0);
		keywordCombo.setEnabled(true);
		setFieldsEnabled(true);
	}

	/**
	 * No labels in this panel depend on the locale.
	 */
	public void changeLocale() {
	}

	public void setEnabled(boolean enabled) {
		setFieldsEnabled(enabled);
		keywordCombo.setEnabled(enabled);
	}

	/**
	 * Needs both a current declaration and a stylesheet. The controls are cleared first, so values
	 * from an earlier declaration do not remain when the new one has no value.
	 */
	public void update() {
		if (owner.getCurrentDeclaration() == null || owner.getCSS() == null)
			return;
		clearFields();
		Value value = owner.getCSS().getAttribute(
				CssValueProcessor.getProperty(getName()),
				owner.getCurrentDeclaration());
		if (value != null) {
			Vector vector = value.getValueAsVector();
			if (vector.size() > 0) {
				Object first = vector.elementAt(0);
				// A Value with no integer reading is treated as a keyword; otherwise element 0
				// fills the horizontal field and unit, and element 1, if present, fills the
				// vertical ones.
				if (first instanceof Value) {
					if (((Value) first).getValueAsInteger() == null) {
						keywordCombo.setSelectedItem(first.toString());
					} else {
						Value horizontal = (Value) vector.elementAt(0);
						horizontalField.setText(horizontal.getValueAsString());
						horizontalUnitCombo.setSelectedItem(horizontal.getUnit()
								.toString());
						if (vector.size() > 1) {
							Value vertical = (Value) vector.elementAt(1);
							verticalField.setText(vertical.getValueAsString());
							verticalUnitCombo.setSelectedItem(vertical.getUnit()
									.toString());
						}
					}
				} else if (first instanceof String) {
					// Two string tokens are joined with a space to match a combined keyword entry,
					// e.g. "top" and "left" select "top left"; a single token is selected as it
					// is.
					if (vector.size() > 1)
						keywordCombo.setSelectedItem((new StringBuffer(
								String.valueOf(first.toString()))).append(" ")
								.append(vector.elementAt(1).toString())
								.toString());
					else
						keywordCombo.setSelectedItem(first.toString());
				} else {
					// Any other kind of first element is read as a horizontal/vertical pair, as in
					// the numeric case above.
					Value horizontal = (Value) vector.elementAt(0);
					horizontalField.setText(horizontal.getValueAsString());
					horizontalUnitCombo.setSelectedItem(horizontal.getUnit()
							.toString());
					if (vector.size() > 1) {
						Value vertical = (Value) vector.elementAt(1);
						verticalField.setText(vertical.getValueAsString());
						verticalUnitCombo.setSelectedItem(vertical.getUnit()
								.toString());
					}
				}
			}
		}
	}

	/**
	 * Static entry point that the anonymous listeners above use to reach the private applyValue.
	 */
	static void applyValueOf(BackgroundPositionPanel backgroundpositionpanel) {
		backgroundpositionpanel.applyValue();
	}

	/**
	 * This getter and the ones below it give static access to the private controls of a given
	 * panel.
	 */
	static JScrollBar getHorizontalScrollBar(
			BackgroundPositionPanel backgroundpositionpanel) {
		return backgroundpositionpanel.horizontalScrollBar;
	}

	static JTextField getHorizontalField(
			BackgroundPositionPanel backgroundpositionpanel) {
		return backgroundpositionpanel.horizontalField;
	}

	static JScrollBar getVerticalScrollBar(
			BackgroundPositionPanel backgroundpositionpanel) {
		return backgroundpositionpanel.verticalScrollBar;
	}

	static JTextField getVerticalField(
			BackgroundPositionPanel backgroundpositionpanel) {
		return backgroundpositionpanel.verticalField;
	}

	static ValueComboBox getKeywordCombo(
			BackgroundPositionPanel backgroundpositionpanel) {
		return backgroundpositionpanel.keywordCombo;
	}

	static JComboBox getHorizontalUnitCombo(
			BackgroundPositionPanel backgroundpositionpanel) {
		return backgroundpositionpanel.horizontalUnitCombo;
	}

	static JComboBox getVerticalUnitCombo(
			BackgroundPositionPanel backgroundpositionpanel) {
		return backgroundpositionpanel.verticalUnitCombo;
	}

}
