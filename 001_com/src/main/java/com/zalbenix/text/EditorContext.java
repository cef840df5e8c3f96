package com.zalbenix.text;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.ClipboardUtils;

import javax.swing.text.Document;

/**
 * The context in which a document is edited.<br>
 * Properties:
 * <ul>
 * <li> - The currently edited tree (<code>getTree</code>)
 * <li> - The document being edited (<code>getDocument</code>,
 * <code>setDocument</code>, <code>getXmlDocument</code>)
 * <li> - The view settings for the document (<code>getEditorView</code>,
 * <code>setEditorView</code>)
 * <li> - The position and selection of the caret (<code>getCaretPosition</code>,
 * <code>setCaretPosition2</code>, <code>hasSelection</code>,
 * <code>getSelectionStart</code>, <code>getSelectionEnd</code>)
 * <li> - The current focus of the caret - that is, the current XML element with
 * which the context is working (<code>getCurrentElement</code>,
 * <code>getEditableElement</code>, <code>getSelectedNode</code>,
 * <code>getSelectedElementsOfContext</code>)
 * <li> - The editor (<code>getEditor</code>, <code>grabFocus</code>)
 * <li> - The different configurations sources (<code>getSettings</code>,
 * <code>getResources</code>)
 * <li> - The Clipboard object (<code>getClipboardListener2</code>)
 * </ul>
 */
public interface EditorContext {

    /**
     * The type is written fully qualified because XMLTree is in the tree subpackage and is not
     * imported.
     */
    public com.zalbenix.text.tree.XMLTree getTree();

    public Document getDocument();

    /**
     * The same edited document as getDocument, returned as an EditorDocument.
     */
    public EditorDocument getXmlDocument();

    public EditorSettings getEditorView();

    public void setEditorView(EditorSettings view);

    public int getCaretPosition();

    public void setCaretPosition2(int position);

    public boolean hasSelection();

    public XmlElement[] getSelectedElementsOfContext();

    public XmlEditor getEditor();

    public XmlElement getCurrentElement();

    public XmlEditorModel getSelectedNode();

    public EditableElement getEditableElement();

    public PropertiesSource getSettings();

    public ResourcesSource getResources();

    public ClipboardUtils.ClipboardListener getClipboardListener2();

    public void setDocument(Document document);

    public int getSelectionStart();

    public int getSelectionEnd();

    public void grabFocus();
}
