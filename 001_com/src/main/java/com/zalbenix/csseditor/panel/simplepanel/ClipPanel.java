/*
 * Edits the clip property of the current declaration through four offset rows (top, right, bottom,
 * left) and a keyword combo whose first entry is blank. Each row has a text field, a unit combo
 * and a small scroll bar that nudges the number. Typing, nudging or changing a unit calls
 * writeRect, which builds a rect(...) string when all four fields are filled and otherwise removes
 * the attribute. Picking a keyword clears the rows and stores the keyword, and update reads the
 * stored value back into the controls. The updating flag marks programmatic resets so the unit
 * listeners don't write while the rows are being cleared.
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
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

public class ClipPanel extends DefaultSimplePanel {

	/**
	 * Keyword choices for the property with a blank entry prepended at index 0; selecting index 0
	 * removes the attribute.
	 */
	private ValueComboBox shapeBox;
	
	private JTextField topField;
	private JComboBox topUnit;
	/**
	 * Centered at 50 and used only as a step button: SpinListener reads which side it moved to and
	 * snaps it back.
	 */
	private JScrollBar topSpin;
	
 	private JTextField rightField;
	private JComboBox rightUnit;
	private JScrollBar rightSpin;
	
	private JTextField bottomField;
	private JComboBox bottomUnit;
	private JScrollBar bottomSpin;
	
	private JTextField leftField;
	private JComboBox leftUnit;
	private JScrollBar leftSpin;
	
	/**
	 * True while the shape box listener resets the unit combos, so their shared action listener
	 * skips writeRect for those programmatic changes.
	 */
	private boolean updating = false;
	private MorphonValues propertySource  = MorphonValues.getInstance(); 
	private static final Font labelFont = new Font("System", Font.PLAIN, 10);

	public ClipPanel(String property) {
		super(property);
		createGUI();
	}
	
	public ClipPanel(CSSEditor owner, String property) {
		super(owner, property);
		createGUI();
	}

	/**
	 * Grid columns are the label at 0, then the spin, field and unit for top, right, bottom and
	 * left in columns 1 to 12, then the shape box at 13. Only the label (weight 2) and the shape
	 * box (weight 1) take extra width, split two to one. Listeners are attached last, after every
	 * control exists.
	 */
	public void createGUI() {
		JLabel label = new JLabel(getName());
        label.setFont(labelFont);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		gbc.insets = new Insets(5,5,5,5);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 2.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(label, gbc);
		add(label);

		topField = new JTextField();
		topField.setPreferredSize(new Dimension(40,25));
		topField.setMaximumSize(new Dimension(40,25));

		// Unit and keyword lists come from MorphonValues keyed by the property name and the
		// owner's mode, so owner must be set before createGUI runs.
		topUnit = new NarrowComboBox(propertySource.getUnitValues(getName(), owner.getMode()));
		topUnit.setPreferredSize(new Dimension(50,25));
		topUnit.setMaximumSize(new Dimension(50,25));

		topSpin = new JScrollBar();
		// Height matches the field so the row lines up; the width keeps the scroll bar's own
		// preferred value.
		topSpin.setPreferredSize(new Dimension(topSpin.getPreferredSize().width,topField.getPreferredSize().height));
		topSpin.setMinimum(0);
		topSpin.setMaximum(100);
		topSpin.setValue(50);		

		rightField = new JTextField();
		rightField.setPreferredSize(new Dimension(40,25));
		rightField.setMaximumSize(new Dimension(40,25));

		rightUnit = new NarrowComboBox(propertySource.getUnitValues(getName(), owner.getMode()));
		rightUnit.setPreferredSize(new Dimension(50,25));
		rightUnit.setMaximumSize(new Dimension(50,25));

		rightSpin = new JScrollBar();
		rightSpin.setPreferredSize(new Dimension(rightSpin.getPreferredSize().width,rightField.getPreferredSize().height));
		rightSpin.setMinimum(0);
		rightSpin.setMaximum(100);
		rightSpin.setValue(50);

		bottomField = new JTextField();
		bottomField.setPreferredSize(new Dimension(40,25));
		bottomField.setMaximumSize(new Dimension(40,25));

		bottomUnit = new NarrowComboBox(propertySource.getUnitValues(getName(), owner.getMode()));
		bottomUnit.setPreferredSize(new Dimension(50,25));
		bottomUnit.setMaximumSize(new Dimension(50,25));

		bottomSpin = new JScrollBar();
		bottomSpin.setPreferredSize(new Dimension(bottomSpin.getPreferredSize().width,bottomField.getPreferredSize().height));
		bottomSpin.setMinimum(0);
		bottomSpin.setMaximum(100);
		bottomSpin.setValue(50);

		leftField = new JTextField();
		leftField.setPreferredSize(new Dimension(40,25));
		leftField.setMaximumSize(new Dimension(40,25));
	    
		leftUnit = new NarrowComboBox(propertySource.getUnitValues(getName(), owner.getMode()));
		leftUnit.setPreferredSize(new Dimension(50,25));
		leftUnit.setMaximumSize(new Dimension(50,25));

		leftSpin = new JScrollBar();
		leftSpin.setPreferredSize(new Dimension(leftSpin.getPreferredSize().width,leftField.getPreferredSize().height));
		leftSpin.setMinimum(0);
		leftSpin.setMaximum(100);
		leftSpin.setValue(50);

		// Weight drops to 0 so the twelve row controls keep their preferred widths.
		gbc.weightx = 0.0;
		gbc.gridx++;
		gbl.setConstraints(topSpin, gbc);
		add(topSpin);

		gbc.gridx++;
		gbl.setConstraints(topField, gbc);
		add(topField);
		
		gbc.gridx++;
		gbl.setConstraints(topUnit, gbc);
		add(topUnit);

		gbc.gridx++;
		gbc.weightx = 0.0;
		gbl.setConstraints(rightSpin, gbc);
		add(rightSpin);

		gbc.gridx++;
		gbl.setConstraints(rightField, gbc);
		add(rightField);
		
		gbc.gridx++;
		gbl.setConstraints(rightUnit, gbc);
		add(rightUnit);

		gbc.gridx++;
		gbc.weightx = 0.0;
		gbl.setConstraints(bottomSpin, gbc);
		add(bottomSpin);

		gbc.gridx++;
		gbl.setConstraints(bottomField, gbc);
		add(bottomField);
		
		gbc.gridx++;
		gbl.setConstraints(bottomUnit, gbc);
		add(bottomUnit);

		gbc.gridx++;
		gbc.weightx = 0.0;
		gbl.setConstraints(leftSpin, gbc);
		add(leftSpin);

		gbc.gridx++;
		gbl.setConstraints(leftField, gbc);
		add(leftField);
		
		gbc.gridx++;
		gbl.setConstraints(leftUnit, gbc);
		add(leftUnit);

	    shapeBox = new ValueComboBox(withBlankOption(propertySource.getValues(getName(), owner.getMode())));
		gbc.weightx = 1.0;
		gbc.gridx++;
		gbl.setConstraints(shapeBox, gbc);
		add(shapeBox);
		
		addListeners();
	}
	
	/**
	 * Returns a new array one longer, with a single space at index 0 and the input shifted up by
	 * one; {"a", "b"} becomes {" ", "a", "b"}, and an empty input gives just the blank.
	 */
	private String[] withBlankOption(String[] input) {
		String[] arrResult;
		arrResult = new String[input.length + 1];
		arrResult[0] = " ";
		for (int i = 0; i < input.length; i++) {
			arrResult[i + 1] = input[i];
		}
		return arrResult;
	}
			
	private void addListeners() {
		topSpin.addAdjustmentListener(new SpinListener(topSpin,topField));
		rightSpin.addAdjustmentListener(new SpinListener(rightSpin,rightField));
		bottomSpin.addAdjustmentListener(new SpinListener(bottomSpin,bottomField));
		leftSpin.addAdjustmentListener(new SpinListener(leftSpin,leftField));
		
		// A key release in any of the four fields rewrites the whole rect; setText calls produce
		// no key events, so programmatic resets never reach this listener.
		KeyAdapter kl = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				applyRect(ClipPanel.this);
			}
		};
		topField.addKeyListener(kl);
		rightField.addKeyListener(kl);
		bottomField.addKeyListener(kl);
		leftField.addKeyListener(kl);
	
		// Shared by all four unit combos; setSelectedIndex on them fires this listener as well,
		// hence the updating check.
		ActionListener acl = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isUpdating(ClipPanel.this)) {
					return;
				}
				applyRect(ClipPanel.this);
			}
		};
		topUnit.addActionListener(acl);
		bottomUnit.addActionListener(acl);
		leftUnit.addActionListener(acl);
		rightUnit.addActionListener(acl);
		
		// Writes nothing when there is no stylesheet or while owner.isNotUpdate() is false.
		shapeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (owner.getCSS() == null) {
					return;
				}
				CSS2Property property = CssValueProcessor.getProperty(getName());
				if (getShapeBox(ClipPanel.this).getSelectedItem() != null && (owner.isNotUpdate())) {
					// Index 0 is the blank entry added by withBlankOption.
					if (getShapeBox(ClipPanel.this).getSelectedIndex() == 0) {
						owner.getCSS().removeAttribute(property,owner.getCurrentDeclaration());
					} else {					
						// The rect rows are cleared before the keyword is stored, with updating
						// set so the unit combos' listener doesn't call writeRect, which would
						// remove the attribute because the fields are now empty.
						setUpdating(ClipPanel.this,true);
						getTopField(ClipPanel.this).setText("");
						getRightField(ClipPanel.this).setText("");
						getTopUnit(ClipPanel.this).setSelectedIndex(0);
						getRightUnit(ClipPanel.this).setSelectedIndex(0);
						getBottomField(ClipPanel.this).setText("");
						getBottomUnit(ClipPanel.this).setSelectedIndex(0);
						getLeftField(ClipPanel.this).setText("");
						getLeftUnit(ClipPanel.this).setSelectedIndex(0);
						setUpdating(ClipPanel.this,false);
						owner.getCSS().setAttribute(property,getShapeBox(ClipPanel.this).getSelectedItem().toString(),owner.getCurrentDeclaration());
					}
				}
			}
		});
	}
	
	/**
	 * Composes rect(top,right,bottom,left) in that order, each number followed directly by its
	 * unit; fields 1, 2, 3, 4 with unit px give rect(1px,2px,3px,4px). If any field is empty, the
	 * attribute is removed instead. The field text is not parsed or checked here.
	 */
	private void writeRect() {
		String sTop 	= topField.getText(); 
		String sRight 	= rightField.getText(); 
		String sLeft 	= leftField.getText(); 
		String sBottom 	= bottomField.getText(); 
		StringBuffer sBuffer;

		if (owner.getCSS() != null) {
			CSS2Property property = CssValueProcessor.getProperty(getName());
			if (owner.isNotUpdate())
			{
				if (!sTop.equals("") && !sRight.equals("") && !sBottom.equals("") && !sLeft.equals("")) {
					// The shape box goes blank first; if its listener fires it removes the
					// attribute, and the rect written after it is what the declaration keeps.
					shapeBox.setSelectedIndex(0);
					sBuffer = new StringBuffer();
					sBuffer.append("rect(");
					sBuffer.append(sTop+topUnit.getSelectedItem().toString());
					sBuffer.append(",");
					sBuffer.append(sRight+rightUnit.getSelectedItem().toString());
					sBuffer.append(",");
					sBuffer.append(sBottom+bottomUnit.getSelectedItem().toString());
					sBuffer.append(",");				
					sBuffer.append(sLeft+leftUnit.getSelectedItem().toString());
					sBuffer.append(")");				
					owner.getCSS().setAttribute(property,sBuffer.toString(),owner.getCurrentDeclaration());
				} else {
					shapeBox.setSelectedIndex(0);
					owner.getCSS().removeAttribute(property,owner.getCurrentDeclaration());
				}
			}
		}
	}
	
	/**
	 * Covers every row control but not the shape box, which setEnabled handles separately.
	 */
	private void setFieldsEnabled(boolean value) {
		topField.setEnabled(value);
		rightField.setEnabled(value);
		topUnit.setEnabled(value);
		rightUnit.setEnabled(value);
		topSpin.setEnabled(value);
		rightSpin.setEnabled(value);
		bottomField.setEnabled(value);
		bottomUnit.setEnabled(value);
		bottomSpin.setEnabled(value);
		leftField.setEnabled(value);
		leftUnit.setEnabled(value);
		leftSpin.setEnabled(value);
	}
	
	/**
	 * Unlike the reset in the shape box listener, this doesn't set updating.
	 */
	private void clearFields() {
		topField.setText("");
		rightField.setText("");
		topUnit.setSelectedIndex(0);
		rightUnit.setSelectedIndex(0);
		bottomField.setText("");
		bottomUnit.setSelectedIndex(0);
		leftField.setText("");
		leftUnit.setSelectedIndex(0);
		shapeBox.setSelectedIndex(0);
	}
		
	public void changeLocale() {
	}
		
	/**
	 * Toggles every child control; super.setEnabled is not called.
	 */
	public void setEnabled(boolean value) {
		setFieldsEnabled(value);
		shapeBox.setEnabled(value);
	}
	
	/**
	 * Clears the controls, then reloads them from the stored attribute. The first part of the
	 * value decides the form: a Value with no integer reading, or a String, is a keyword and is
	 * selected in the shape box. Otherwise, the first four parts fill top, right, bottom and left
	 * with their units. With fewer than four parts the rows stay empty.
	 */
	public void update() {
		if (owner.getCurrentDeclaration() == null || owner.getCSS() == null) return;
		clearFields();
		Value value = owner.getCSS().getAttribute(CssValueProcessor.getProperty(getName()),owner.getCurrentDeclaration());
		if (value != null) {
			Vector values = value.getValueAsVector();
			if (values.size() > 0) {
				Object compare  = values.elementAt(0);
				if (compare instanceof Value) {
					if ((((Value)compare).getValueAsInteger() == null)) {
						shapeBox.setSelectedItem(compare.toString());
					} else {	
						Value aValue;
						if (values.size()<4) return;
						aValue = (Value)values.elementAt(0);
						topField.setText(aValue.getValueAsString());
						topUnit.setSelectedItem(aValue.getUnit().toString());
						aValue = (Value)values.elementAt(1);
						rightField.setText(aValue.getValueAsString());
						rightUnit.setSelectedItem(aValue.getUnit().toString());
						aValue = (Value)values.elementAt(2);
						bottomField.setText(aValue.getValueAsString());
						bottomUnit.setSelectedItem(aValue.getUnit().toString());
						aValue = (Value)values.elementAt(3);
						leftField.setText(aValue.getValueAsString());
						leftUnit.setSelectedItem(aValue.getUnit().toString());
					}
				} else {
					// A String first part is a keyword; any other type is cast and read as four
					// Value parts.
					if (compare instanceof String) {
						shapeBox.setSelectedItem(compare.toString());
					} else {
						Value aValue;
						shapeBox.setSelectedIndex(0);
						if (values.size()<4) return;
						aValue = (Value)values.elementAt(0);
						topField.setText(aValue.getValueAsString());
						topUnit.setSelectedItem(aValue.getUnit().toString());
						aValue = (Value)values.elementAt(1);
						rightField.setText(aValue.getValueAsString());
						rightUnit.setSelectedItem(aValue.getUnit().toString());
						aValue = (Value)values.elementAt(2);
						bottomField.setText(aValue.getValueAsString());
						bottomUnit.setSelectedItem(aValue.getUnit().toString());
						aValue = (Value)values.elementAt(3);
						leftField.setText(aValue.getValueAsString());
						leftUnit.setSelectedItem(aValue.getUnit().toString());
					}
				}
			}
		}
	}
		
	// static accessors used by the inner classes
	
	static void applyRect(ClipPanel value) {
		value.writeRect();
	}
	
	static boolean isUpdating(ClipPanel value) {
		return value.updating;
	}
		
	static ValueComboBox getShapeBox(ClipPanel value) {
		return value.shapeBox;
	}
	

	static boolean setUpdating(ClipPanel value, boolean toValue) {
		return value.updating = toValue;
	}
	
	static JTextField getTopField(ClipPanel value) {
		return value.topField;
	}
	
	static JTextField getRightField(ClipPanel value) {
		return value.rightField;
	}
	
	static JComboBox getTopUnit(ClipPanel value) {
		return value.topUnit;
	}
	
	static JComboBox getRightUnit(ClipPanel value) {
		return value.rightUnit;
	}
	
	static JTextField getBottomField(ClipPanel value) {
		return value.bottomField;
	}
	
	static JComboBox getBottomUnit(ClipPanel value) {
		return value.bottomUnit;
	}
	
	static JTextField getLeftField(ClipPanel value) {
		return value.leftField;
	}
	
	static JComboBox getLeftUnit(ClipPanel value) {
		return value.leftUnit;
	}

	/**
	 * Turns a scroll bar into a step control for one field. From 50, a move below 50 (the top
	 * arrow of the default vertical bar) adds 1 and a move above subtracts 1. For example, field
	 * 2.5 with the top arrow gives value 49, the field becomes 3.5, and writeRect runs.
	 */
	private class SpinListener implements AdjustmentListener {
		
		private JScrollBar spin;
		private JTextField field;
		
		public SpinListener(JScrollBar spin, JTextField field) {
			super();
			this.spin = spin;
			this.field = field;
		}	
			
		public void adjustmentValueChanged(AdjustmentEvent e) {
			int loc = spin.getValue();
			// The setValue(50) below fires this listener again; returning on 50 keeps that second
			// event from stepping.
			if (loc == 50) { 
				return;
			}
			spin.setValue(50);
			float mutation = 1;
			if (field.getText().equals("")) {
				// An empty field counts as 0, so the first step gives 1.0 or -1.0.
				field.setText("0.0");
			}
			Float value = null;
			try {
				value = new Float(field.getText());
			} catch (NumberFormatException nfe) {
				return;
			}
			if (loc < 50) value = new Float(value.floatValue() + mutation);
			else value = new Float(value.floatValue() - mutation);
			field.setText(value.toString());
			applyRect(ClipPanel.this);
		}
	}
}
