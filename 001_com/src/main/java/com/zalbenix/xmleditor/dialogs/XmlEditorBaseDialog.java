/*
 * Insertable-element menu builder wired to the shared editor settings and resource manager
 * instances; it adds no behaviour of its own.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.dialogs.InsertableElementMenuBuilder;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

public class XmlEditorBaseDialog extends InsertableElementMenuBuilder {

    public XmlEditorBaseDialog() { 
        super(XmlEditorSettings.getInstance(),ResourceManager.getInstance());
    }
}
