package com.zalbenix.ui;

/**
 * The frame of the CSS editor, a BaseFrame with tool bars.
 */
public class ToolBarFrame extends BaseFrame
{
}
