/*
 * Subclass of HelpManager that adds no members of its own.
 */
package com.zalbenix.xmleditor.help;

import com.zalbenix.utils.HelpManager;

public class HelpFrame extends HelpManager {

}
