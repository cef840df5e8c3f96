/*
 * Tooltip that registers and names the MultiLineToolTipUI delegate for its look.
 */
package com.zalbenix.ui;

import javax.swing.JToolTip;
import javax.swing.UIManager;

public class MultiLineToolTip extends JToolTip{

    public String getUIClassID(){

        UIManager.put("MultiLineToolTipUI", "com.zalbenix.ui.MultiLineToolTipUI");
        return "MultiLineToolTipUI";
    }
}
