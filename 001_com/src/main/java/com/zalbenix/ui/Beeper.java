package com.zalbenix.ui;

/**
 * The beep of the editor's text actions: GuiUtils.beep2 under the name the text package calls.
 */
public class Beeper extends GuiUtils
{
}
