package com.zalbenix.csseditor.listeners;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.NarrowComboBox;
import com.zalbenix.csseditor.ui.SignComboBox;
import com.zalbenix.csseditor.ui.ValueComboBox;
import com.zalbenix.share.css.CSS2Property;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This is a listener on the SignCombo boxes, used in the ValuePanel. The
 * constructor needs the afiliated Valuecombobox and unit to work properly.
 * 
 */
public class SignActionListener implements ActionListener {

	private ValueComboBox valueCombo;

	private NarrowComboBox unitCombo;

	private CSSEditor editor;

	private final int NONE_INDEX = 0;

	private final int PLUS_INDEX = 1;

	/**
	 * constructs a listener of a SignCombo that controls the value of a
	 * valueCombo and a unitCombo Valuechange is faked with setting the
	 * ValueCombo on index 1 (always emtpy); SelectedIndex is also set to 1
	 */

	public SignActionListener(ValueComboBox valueCombo,
			NarrowComboBox unitCombo, CSSEditor editor) {
		this.valueCombo = valueCombo;
		this.unitCombo = unitCombo;
		this.editor = editor;
	}

	/**
	 * the actionlistener
	 */
	public void actionPerformed(ActionEvent ev) {
		// Index 1 selects "+", index 2 selects "-", and any other index means no sign.
		int index = ((SignComboBox) ev.getSource()).getSelectedIndex();
		CSS2Property prop = CssValueProcessor
				.getProperty(((SignComboBox) ev.getSource()).getName());

		// get value; remove sign if any and get the topvalue of all
		String val = valueCombo.getItemAt(1).toString();
		// Only one leading sign is stripped, so a new sign replaces the old one instead of
		// stacking. For example, "-12" with "+" chosen becomes "+12".
		if (val.indexOf("-") == 0 || val.indexOf("+") == 0) {
			val = val.substring(1);
		}
		String unit = "";
		// set to empty string if no unit combobox available
		if (unitCombo != null) {
			// The unit goes only into the stylesheet value. The combo item holds just sign and
			// number.
			unit = unitCombo.getSelectedItem().toString();
		}
		String sign;
		switch (index) {
		case 1:
			sign = "+";
			break;
		case 2:
			sign = "-";
			break;
		default:
			sign = "";
		}
		// The stylesheet is written only when the editor reports it is not updating, but the combo
		// below is rewritten either way.
		if (editor.isNotUpdate()) {
			editor.getCSS().setAttribute(prop, sign + val + unit,
					editor.getCurrentDeclaration());
		}
		// Item 1 is the value slot. It is replaced and then selected so the combo shows the new
		// signed value as its selection.
		valueCombo.removeItemAt(1);
		valueCombo.insertItemAt(sign + val, 1);
		valueCombo.setSelectedIndex(1);
	}

}
