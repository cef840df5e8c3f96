package com.zalbenix.csseditor.listeners;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.NarrowComboBox;
import com.zalbenix.csseditor.ui.SignComboBox;
import com.zalbenix.csseditor.ui.ValueComboBox;
import com.zalbenix.share.css.Unit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the listener on a slider, used in the ValuePanel. The constructor
 * needs unit and sign if available to work properly. It is set up this way to
 * handle the Floats that a slider always sets. Proper float is restored by
 * dividing the value of the slider by the scale of the unit
 */
public class SliderChangeListener implements ChangeListener {

	private ValueComboBox valueCombo;

	private NarrowComboBox unitCombo;

	private SignComboBox signCombo;

	private SliderListener listener;

	private JSlider slider;

	/**
	 * -1 means the scale is taken from the unit combo's selected unit.
	 */
	private int fixedScale = -1;

	private final int NONE_INDEX = 0;

	private final int PLUS_INDEX = 1;

	/**
	 * constructs a Listener of a slider that controls the value of a valueCombo
	 * with a possibly attached unitcombo and signcombo Valuechange is faked
	 * with setting the ValueCombo on index 1 (always emtpy). It also sets the
	 * selectedIndex of the coomob to 1.
	 */
	public SliderChangeListener(ValueComboBox valueCombo,
			NarrowComboBox unitCombo, SignComboBox signCombo, JSlider slider,
			int fixedScale, SliderListener listener) {
		this.valueCombo = valueCombo;
		this.unitCombo = unitCombo;
		this.signCombo = signCombo;
		this.slider = slider;
		this.fixedScale = fixedScale;
		this.listener = listener;

	}

	private Float lastValue = null;

	/**
	 * the listener
	 */
	public void stateChanged(ChangeEvent e) {

		// Detached so that rewriting and selecting item 1 does not reach the slider listener. Both
		// branches add it back.
		valueCombo.removeActionListener(listener);
		float val = slider.getValue();
		// verlaag als noodzakelijk
		float scale;
		// Without a unit combo the scale is 1. A fixed scale other than -1 overrides the unit's
		// scale. For example, slider 240 with scale 12 gives 20.0.
		if (unitCombo == null) {
			scale = 1f;
		} else {
			if (fixedScale == -1) {
				scale = Unit.getScale((String) unitCombo.getSelectedItem());
			} else {
				scale = fixedScale;
			}
		}
		Float value = new Float(val / scale);

		// A repeated value skips the rewrite and the preview update and only restores the
		// listener.
		if (lastValue != null && value.equals(lastValue)) {
			valueCombo.addActionListener(listener);
		} else {

			String sign = "";

			if (signCombo != null) {
				// The sign combo's selected text is put in front of the number.
				sign = signCombo.getSelectedItem().toString();
			}
			valueCombo.removeItemAt(1);
			valueCombo.insertItemAt(sign + value.toString(), 1);
			valueCombo.setEditable(true);
			valueCombo.addActionListener(listener);

			valueCombo.setSelectedIndex(1);
			// send a previewupdate
			CSSEditor.getInstance().updatePreview();
			// Stored only after a real change, so the next equal value is skipped.
			lastValue = value;
		}
	}

}
