package com.zalbenix.utils;

import java.awt.Font;
import java.awt.Toolkit;
import java.util.Locale;

public class FontUtils2 {

	/**
	 * Static, so the font list is shared by all instances. It is filled once by the first call to
	 * getFontFamilyNames.
	 */
	static String[] fontNames;

	static SortedStringList fontIndex;

	public String[] getFontFamilyNames(final Locale locale) {
		// the locale is ignored
		if (fontNames == null) {
			final Toolkit tk = Toolkit.getDefaultToolkit();
			fontNames = tk.getFontList();
			fontIndex = new SortedStringList(fontNames);
		}
		// The same array is returned on every call.
		return fontNames;
	}

	/*
	 * Always reports that the text can be displayed.
	 */
	public boolean canDisplay(final Font font, final String text) {
		return true;
	}

	public boolean isFontInstalled(final String name, final Locale locale) {
		// Forces the static lists to be filled before the index is searched.
		this.getFontFamilyNames(locale);
		// A result of -1 counts as not installed.
		return fontIndex.indexOf(name) != -1;
	}

	/**
	 * Returns the slant used for an italic font, or 0 if the font is not italic.
	 *
	 */
	public float getFontItalicAngle(final Font font) {
		// A null or non-italic font gives 0, and the Symbol family is never slanted.
		if (font != null && font.isItalic()) {
			if ("Serif".equals(font.getFamily())) {
				return 0.29166666f;
			} else if ("Symbol".equals(font.getFamily())) {
				return 0.0f;
			} else {
				return 0.21212122f;
			}
		} else {
			return 0.0f;
		}
	}
}
