/*
 * Feeds MenuBuilder with text and resource URLs taken from CssEditorResources; getResourceUrl
 * looks a path up through getString and resolves it on the classpath.
 */
package com.zalbenix.csseditor.utils;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.utils.MenuBuilder;

import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;

public class EditorResourceBundle extends MenuBuilder{
	private CSSEditor editor;

	public EditorResourceBundle( Locale locale, Hashtable toolBars, Hashtable menus, CSSEditor editor) {
		super(locale, toolBars, menus);

		this.editor = editor;
	}

	protected String getString( String key) {
		String val ;

		try {
			val = CssEditorResources.getResourceString(key);
		} catch (MissingResourceException exception) {
			return null;
		}

		// A missing key and an empty value both become null, so callers need only a null check.
		if (val == null || val.length() == 0) {
			return null;
		}
		return(val);
	}

	protected URL getResourceUrl( String key) {
		String path = getString( key);

		if( path != null)
		{
			// A path without a leading slash resolves relative to this class's package.
			return( getClass().getResource(path));
		}
		return null;
	}
}
