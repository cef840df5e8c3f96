package com.zalbenix.configuration;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentListener that pushes changes made in a TextSettingItem to the ConfigurationModel
 */
class TextSettingDocumentListener implements DocumentListener {

    private final TextSettingItem owner;

    /** constructor */
    TextSettingDocumentListener(TextSettingItem owner) {
        super();
        this.owner = owner;
    }

    /**
     * Gives notification that there was an insert into the document.
     *
     * @param e the document event
     */
    public void insertUpdate(DocumentEvent e) {
        scheduleUpdate();
    }

    /**
     * Gives notification that there was a remove update change.
     *
     * @param e the document event
     * @see javax.swing.event.DocumentEvent#getChange
     */
    public void removeUpdate(DocumentEvent e) {
        scheduleUpdate();
    }

    /**
     * Gives notification that an attribute or set of attributes changed.
     *
     * @param e the document event
     * @see javax.swing.event.DocumentEvent#getChange
     */
    public void changedUpdate(DocumentEvent e) {
        // does nothing
    }
    
    void scheduleUpdate() {
        // Read now: by the time the update runs, updateFromModel has enabled the item again.
        final boolean fromUser = owner.isEnabled();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fromUser) {
                    owner.getModel().setValue(owner.getProperty(), owner.textField.getText());
                }
            }
        });
    }
}
