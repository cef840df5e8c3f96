package com.zalbenix.ui;

/**
 * The applet of the CSS editor, a BaseApplet with tool bars.
 */
public class ToolBarApplet extends BaseApplet
{
}
