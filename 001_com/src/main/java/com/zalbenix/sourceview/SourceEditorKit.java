package com.zalbenix.sourceview;

import com.zalbenix.text.TextEditorKit;

import javax.swing.text.ViewFactory;

/**
 * An editor kit whose view factory is its SourceStyles.
 */
public abstract class SourceEditorKit extends TextEditorKit
{
    public abstract SourceStyles getStyles();

    /**
     * Final, so the view factory is always the styles object, or null if getStyles returns null.
     */
    public final ViewFactory getViewFactory()
    {
	return getStyles();
    }
}
