package com.zalbenix.csseditor.listeners;

import com.zalbenix.share.css.Unit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

/**
 * Listens to a unitcombobox and changes the slidervalue and ranges to fit with
 * the right sliderscale
 */
public class UnitChangeListener implements ActionListener {

	private JSlider slider;

	private JComboBox unitCombo;

	private JComboBox valueCombo;

	private final int ONE_INDEX = 1;

	/**
	 * The scale of the previously selected unit. The value is converted from it to the new unit's
	 * scale.
	 */
	private float currentScale = -1;

	private ChangeListener listener;

	/**
	 * constructs the listener add to a unittrigger also needs the comboboxes to
	 * fill items; change must fire an actionevent on every unitcombo field it
	 * must be removed from the slider if changes on the slider muste be avoided;
	 * the listener must be added again afterwards The sliderValue field must
	 * consult what it returns; it is the new slidervalue.
	 * 
	 * @param slider
	 *            the slider
	 * @param unit
	 *            the unitcombo
	 * @param valueCombo
	 *            the combobox with values
	 * @param listener
	 *            the slider listener
	 */

	public UnitChangeListener(JSlider slider, JComboBox unit,
			JComboBox valueCombo, ChangeListener listener) {
		this.slider = slider;
		this.unitCombo = unit;
		this.valueCombo = valueCombo;
		this.listener = listener;
		// put the current scale
		currentScale = Unit.getScale((String) unitCombo.getSelectedItem());
	}

	/**
	 * the actual listener; recomputes the slidervalue and ranges to the current
	 * selected unit;
	 */
	public void actionPerformed(ActionEvent e) {
		// Removed so that setMaximum and setValue do not feed back into the value combo. It is
		// re-added even when the value cannot be parsed.
		slider.removeChangeListener(listener);
		try {

			// value must be slidervalue in new domain
			float factor = currentScale;
			String unit = (String) unitCombo.getSelectedItem();
			if (unit.equals("pc") || unit.equals("em") || unit.equals("ex")) {
				// 1 em has the same size in ems as 12 pticas: slidervalue = 1
				slider.setMaximum(1200);
				// Each label is its tick position divided by the new scale. For example, 1200 / 12
				// = 100, and for inches 1440 / 72 = 20.
				Dictionary tmpDictionary = new Hashtable();
				tmpDictionary.put(new Integer(0), new JLabel("0"));
				tmpDictionary.put(new Integer(600), new JLabel("50"));
				tmpDictionary.put(new Integer(1200), new JLabel("100"));
				slider.setLabelTable(tmpDictionary);
				slider.setMajorTickSpacing(100);
				currentScale = 12;
			} else if (unit.equals("in")) {
				slider.setMaximum(1440);
				Dictionary tmpDictionary = new Hashtable();
				tmpDictionary.put(new Integer(0), new JLabel("0"));
				tmpDictionary.put(new Integer(720), new JLabel("10"));
				tmpDictionary.put(new Integer(1440), new JLabel("20"));
				slider.setLabelTable(tmpDictionary);
				slider.setMajorTickSpacing(72);
				currentScale = 72;
			} else if (unit.equals("cm")) {
				slider.setMaximum(1132);
				Dictionary tmpDictionary = new Hashtable();
				tmpDictionary.put(new Integer(0), new JLabel("0"));
				tmpDictionary.put(new Integer(566), new JLabel("20"));
				tmpDictionary.put(new Integer(1132), new JLabel("40"));
				slider.setLabelTable(tmpDictionary);
				slider.setMajorTickSpacing(60);
				currentScale = 28.3f;
			} else if (unit.equals("mm")) {
				slider.setMaximum(1132);
				Dictionary tmpDictionary = new Hashtable();
				tmpDictionary.put(new Integer(0), new JLabel("0"));
				tmpDictionary.put(new Integer(566), new JLabel("200"));
				tmpDictionary.put(new Integer(1132), new JLabel("400"));
				slider.setLabelTable(tmpDictionary);
				slider.setMajorTickSpacing(50);
				currentScale = 2.83f;
			} else if (unit.equals("%")) {
				slider.setMaximum(60);
				Dictionary tmpDictionary = new Hashtable();
				tmpDictionary.put(new Integer(0), new JLabel("0"));
				tmpDictionary.put(new Integer(30), new JLabel("250"));
				tmpDictionary.put(new Integer(60), new JLabel("500"));
				slider.setLabelTable(tmpDictionary);
				slider.setMajorTickSpacing(12);
				currentScale = .12f;
			} else if (unit.equals("pt") || unit.equals("s")) {

				slider.setMaximum(100);
				Dictionary tmpDictionary = new Hashtable();
				tmpDictionary.put(new Integer(0), new JLabel("0"));
				tmpDictionary.put(new Integer(50), new JLabel("50"));
				tmpDictionary.put(new Integer(100), new JLabel("100"));
				slider.setLabelTable(tmpDictionary);
				slider.setMajorTickSpacing(10);
				currentScale = 1;
			} else if (unit.equals("ms")) {
				slider.setMaximum(100);
				Dictionary tmpDictionary = new Hashtable();
				tmpDictionary.put(new Integer(0), new JLabel("0"));
				tmpDictionary.put(new Integer(50), new JLabel("500"));
				tmpDictionary.put(new Integer(100), new JLabel("1000"));
				slider.setLabelTable(tmpDictionary);
				slider.setMajorTickSpacing(10);
				currentScale = .1f;
			} else if (unit.equals("px")) {
				slider.setMaximum(80);
				Dictionary tmpDictionary = new Hashtable();
				tmpDictionary.put(new Integer(0), new JLabel("0"));
				tmpDictionary.put(new Integer(40), new JLabel("50"));
				tmpDictionary.put(new Integer(80), new JLabel("100"));
				slider.setLabelTable(tmpDictionary);
				slider.setMajorTickSpacing(10);
				currentScale = .8f;
			}
			// Old value times old scale gives the slider position, and dividing by the new scale
			// gives the value in the new unit. For example, "2" in em gives 24, and switching to
			// px gives 24 / .8 = 30.0.
			sliderValue = new Float((String) valueCombo.getSelectedItem())
					.floatValue()
					* factor;
			Float value = new Float(sliderValue / currentScale);

			valueCombo.removeItemAt(1);
			valueCombo.insertItemAt(value.toString(), 1);

			valueCombo.setEditable(true);

			valueCombo.setSelectedIndex(ONE_INDEX);

			// The slider shows only the magnitude. For example, "-2" em gives a position of 24.
			slider.setValue((int) Math.abs(sliderValue));
		} catch (NumberFormatException ne) {
			// no listener fire
		}
		slider.addChangeListener(listener);
	}

	/**
	 * The slider position from the last unit change, before its sign is dropped.
	 */
	private float sliderValue;
}
