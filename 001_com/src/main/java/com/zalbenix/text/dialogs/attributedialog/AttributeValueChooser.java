/*
 * Value picker contract: show it, then check acceptance and read the value.
 */
package com.zalbenix.text.dialogs.attributedialog;

public interface AttributeValueChooser {
    public void show();

    public boolean isAccepted();

    public String getValue();
}
