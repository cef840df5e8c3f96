/*
 * A text setting whose text field is an IntegerField created with 0 and the configured maxLength.
 */
package com.zalbenix.configuration;

import com.zalbenix.ui.IntegerField;

public class IntegerItem extends TextSettingItem {
	int maxLength;

	IntegerItem(String label, String name, int maxLength, ConfigurationModel m,
			ConfigurationMaps cm) {
		super(label, name, m, cm);
		this.maxLength = maxLength;
	}

	void createTextField() {
		textField = new IntegerField(0, maxLength);
	}
}
