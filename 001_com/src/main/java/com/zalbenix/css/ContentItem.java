/*
 * A label whose characters can be rebuilt, read and released.
 */
package com.zalbenix.css;

import com.zalbenix.text.XmlElement;

public interface ContentItem
{
	void refreshChars();

	String getLabel();

	int getLength();

	char[] getChars();

	XmlElement getText();

	void release();
}
