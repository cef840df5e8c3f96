package com.zalbenix.text.dialogs.attributedialog;

import static org.junit.Assert.assertEquals;

import com.zalbenix.text.EditingPaneFixture;
import com.zalbenix.xmleditor.XMLEditorFixture;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * The dialog the attribute panel opens to edit an IDREFS or ENTITIES value, with the editor's
 * settings and resources as the attributes dialog has them.
 */
public class SetIdRefsDialogTest {

    @Test
    public void theAttributePanelOpensTheDialogAndJoinsTheCheckedIds() throws Exception {
        XMLEditorFixture.start();
        EditingPaneFixture.onEventThread(() -> {
            AttributeDialog panel = new AttributeDialog(null, XmlEditorSettings.getInstance(),
                    ResourceManager.getInstance());
            SetIdRefsDialog dialog = panel.getValueEditorDialog();
            assertEquals("ID References", dialog.titleLabel.getText());
            dialog.setItems(new Vector(Arrays.asList("c1", "c2", "c3")).elements(), "c3 c1");
            dialog.okButton.doClick();
            assertEquals("c1 c3", dialog.getResult());
        });
    }
}
