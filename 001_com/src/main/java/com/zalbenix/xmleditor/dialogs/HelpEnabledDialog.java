/*
 * Base class for help-aware dialogs: getHelpManager returns the shared HelpFrame instance, and the
 * constructor without a title passes null to BaseDialog.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.HelpManager;
import com.zalbenix.xmleditor.help.HelpFrame;

import java.awt.Frame;

public abstract class HelpEnabledDialog extends BaseDialog {

    public HelpEnabledDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
    }
    
    public HelpEnabledDialog(Frame frame, boolean modal) {
        super(frame, null, modal);
    }
    
    public HelpManager getHelpManager() {
        return HelpFrame.getInstance();
    }

}
