package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.EditorSettings;
import com.zalbenix.xmleditor.model.TextEditorComponent;

/**
 * Main editor window holding the document editing panels.
 *
 */
public interface EditorWindow {
    /**
     * Both overloads return an int; the other methods here identify panels by such an int.
     */
    public int addPanel(TextEditorComponent anEditingPane, boolean setFocus);
    public int addPanel(TextEditorComponent anEditingPane, String aTitle, boolean setFocus);
    public void selectPanel(int aWindowID);
    public void removePanel(int aWindowID);
    public int getCurrentPanelID();
    public TextEditorComponent getCurrentEditingPane();
    public String getCurrentDocumentFileName();
    public EditorSettings getCurrentDocumentData();
    public void setCurrentDocumentFileName(String aFilename);
    public void setCurrentDocumentData(EditorSettings somePreferences);
    public boolean isCurrentDocumentModified();
    public boolean isCurrentDocumentCommitted();

    /**
     * Interface with the <code>panelClosed</code> method should be implemented
     * by user interface objects that want to know when this <code>EditorWindow</code>
     * dismisses a panel.
     *
     * @see EditorWindow#setCloseListener
     */
    public interface CloseListener {
        /**
         * Called with the int of the panel that was closed.
         */
        public void panelClosed(int aWindowID);
    }

    /**
     * Facilitates notification of the associated panel being closed by other means.
     *
     * @param aCloseListener The implementation of <code>CloseListener</code> to be
     * notified.
     */
    public void setCloseListener(CloseListener aCloseListener);

    public void setBackingStoreEnabled(boolean useInMemoryStore);

    /**
     * Returns an int like addPanel does.
     */
    public int replacePanel(TextEditorComponent replaceWithPane);
}
