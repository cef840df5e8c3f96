package com.zalbenix.ui;

/**
 * A window or pane that follows the editor's locale and look-and-feel changes; the editor
 * registers it with addLAFActionListener.
 */
public interface LocaleAware extends UILafActionListener
{
}
