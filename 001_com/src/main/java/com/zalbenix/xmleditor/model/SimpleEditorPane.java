/*
 * Shows one element of an XML editor document as plain text in a Swing text area, and keeps the
 * two texts in step both ways. It also offers a second tab that holds a plugin view chosen by a
 * style attribute. When the editor's selection changes, updateForElement copies the element's text
 * into the text area and stores that element as the current element. Typing in the text area goes
 * through LocalDocument, which replays each edit into the XML document at the element's start
 * offset plus the local offset. Changes to the XML document reach LocalTextArea through its
 * document and edit listeners, which mirror them back into the local copy. The updating and
 * suppress flags stop each side from echoing the other's changes back.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.plugin.SPPluginView;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.DefaultSelectionHandler;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.TextChange;
import com.zalbenix.text.TextEditsEvent;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlEditorActions;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.datatransfer.ClipboardTransferable;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.text.event.SelectionEvent2;
import com.zalbenix.text.event.SelectionListener2;
import com.zalbenix.text.tree.XMLTree;
import com.zalbenix.utils.ClipboardUtils;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.utils.PluginViewRegistry;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.actions.EditorKitActions;
import com.zalbenix.xmleditor.tree.XmlElementTree;
import com.zalbenix.xmleditor.utils.EditorSearch;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleContext;
import javax.swing.tree.TreeNode;

/**
 * Minimal editor component: a text area showing the text of the current
 * element, and a second tab for plugin views.
 */
public class SimpleEditorPane extends JPanel implements TextEditorComponent, SelectionListener2, LocaleListener {

    /**
     * Backing XML document. setDocument expects an EditorDocument here, because it casts to that
     * type to move the edit listeners and getXmlDocument casts it too.
     */
    private Document document;
    /**
     * Element whose text is currently mirrored in the text area. This can differ from the editor's
     * selection: updateForElement resets it to null when the element is not shown as text, and all
     * local-to-document offset mapping uses it.
     */
    private XmlElement currentElement = null;
    private XMLTree treeModel;
    /**
     * Selection handler. getEditor creates a DefaultSelectionHandler the first time one is needed,
     * so callers of getEditor never get null.
     */
    private XmlEditor selectionModel;
    /**
     * Outside listeners that receive CaretEvt events translated into document offsets.
     * fireCaretUpdate walks this list by index.
     */
    private Vector caretListeners = new Vector();
    protected LocalTextArea textArea;

    protected PluginPane pluginPane;
    protected JTabbedPane tabbedPane;
    /**
     * Cleared in reinitialize. selectionChanged declares its own local of the same name and does
     * not set this field.
     */
    protected XmlElement lastElement;

    public SimpleEditorPane() {
        super();
        setLayout(new BorderLayout());

        add(buildTabs(), BorderLayout.CENTER);
        updateTabTitles();

        // Registers for locale changes so the tab titles follow the language. reinitialize removes
        // this registration again.
        XMLEditor.getInstance().addLocaleChangeListener(this);
    }

    public PropertiesSource getSettings() {
        return XmlEditorSettings.getInstance();
    }

    public ResourcesSource getResources() {
        return ResourceManager.getInstance();
    }

    public ClipboardUtils.ClipboardListener getClipboardListener2() {
        return (EditorKitActions.getInstance());
    }

    /**
     * Caret event used internally
     */
    class CaretEvt extends CaretEvent {
        /**
         * The source is the pane, not the text area, so listeners see the pane as the origin of
         * the event.
         */
        public CaretEvt() {
            super(SimpleEditorPane.this);
        }

        public int getDot() {
            // Computed each time it is called rather than stored when the event is made, so a
            // listener always reads the current caret in document coordinates.
            return SimpleEditorPane.this.getCaretOffset();
        }

        public int getMark() {
            return SimpleEditorPane.this.getMarkOffset();
        }
    }

    /**
     * The tab order is a contract: tab 0 is the text area and tab 1 is the plugin pane.
     * updateTabTitles, updateForElement and showPlugin all select or retitle tabs by these
     * indexes.
     */
    JComponent buildTabs() {

        tabbedPane = new JTabbedPane(SwingConstants.BOTTOM);

        textArea = new LocalTextArea(this);
        // Listener to map caret events within the document range, for external use
        textArea.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                // Every local caret move is turned into a pane-level event whose dot and mark are
                // document offsets, not offsets within the text area.
                fireCaretUpdate(new CaretEvt());
            }
        });
        Font textAreaFont = textArea.getFont();
        // Keeps the style and size of the default font and changes only the family to monospaced.
        textArea.setFont(new Font("monospaced", textAreaFont.getStyle(), textAreaFont.getSize()));
        textArea.setRows(5);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        JScrollPane scroll = new JScrollPane(textArea);
        // The title starts empty; the constructor calls updateTabTitles right after this method
        // returns and fills it in.
        tabbedPane.addTab("", scroll);

        // Plugin panel
        pluginPane = new PluginPane();
        tabbedPane.add("", pluginPane);

        return tabbedPane;
    }

    // Panel for plugin view
    class PluginPane extends JPanel {
        SPPluginView pluginView;

        public PluginPane() {
            super();
            setLayout(new BorderLayout());
        }

        /**
         * Replaces any earlier view, so the pane holds at most one plugin view at a time.
         */
        void setPluginView(SPPluginView pluginView) {
            removeAll();
            add(pluginView, BorderLayout.CENTER);
            this.pluginView = pluginView;
        }

        void updatePluginElement(XmlElement elem) {
            if (pluginView != null) {
                pluginView.setElement(elem);
                invalidate();
                revalidate();
            }
        }

        void clearPluginView() {
            removeAll();
            pluginView = null;
        }

        /**
         * Sets the view's own element again before passing on the edit event, so the view reloads
         * the element's changed content and then lays itself out again.
         */
        public void pluginEditUpdate(XtendedMultipleEvent evt) {
            if (pluginView != null) {
                pluginView.setElement(pluginView.getElement());
                pluginView.editUpdate(evt);
                invalidate();
                revalidate();
            }
        }
    }

    public EditorDocument getXmlDocument() {
        return (EditorDocument) document;
    }

    public EditorSettings getEditorView() {
        if (getXmlDocument() != null)
            return getXmlDocument().getViewState();
        else
            return null;
    }

    public void setEditorView(EditorSettings view) {
        if (getXmlDocument() != null)
            getXmlDocument().setViewState(view);
    }

    // Document support
    public Document getDocument() {
        return (document);
    }

    /**
     * Handing in the same document again does nothing. Otherwise the selection model is told
     * first, then the text area's listeners move from the old document to the new one, and a fresh
     * tree model is built from the new root. The field changes and the "document" property event
     * fires only after all of that.
     */
    public void setDocument(Document doc) {
        Document oldValue = getDocument();
        if (oldValue == doc) return;
        if (this.selectionModel != null)
            this.selectionModel.documentChanged(oldValue, doc);
        if (doc == null) {
            setTreeModel((XMLTree) null);
            if (oldValue != null) {
                oldValue.removeDocumentListener(textArea);
                ((EditorDocument) oldValue).removeEditListener(textArea);
            }
        } else {
            if (oldValue != null) {
                oldValue.removeDocumentListener(textArea);
                ((EditorDocument) oldValue).removeEditListener(textArea);
            }
            ((EditorDocument) doc).addEditListener(textArea);
            doc.addDocumentListener(textArea);
            // The default root element must also be a TreeNode, because createTreeModel builds the
            // tree from it.
            setTreeModel(createTreeModel((TreeNode) doc.getDefaultRootElement()));
        }
        this.document = doc;
        firePropertyChange("document", oldValue, doc);
    }

    public SourceLocation getXmlDocument2() {
        return getXmlDocument() != null ? getXmlDocument().getDocumentNode() : null;
    }

    public void reinitialize() {
        if (selectionModel != null) {
            selectionModel.addEditorContext(this);
            selectionModel.removeListener(this);
            selectionModel = null;
        }

        if (treeModel != null) {
            treeModel.detachEditor(this);
            treeModel = null;
        }
        // Passing null detaches the text area's listeners from the old document and clears the
        // tree model.
        setDocument(null);
        lastElement = null;

        XMLEditor.getInstance().removeLocaleChangeListener(this);
    }

    /**
     * Detaches the old tree from this pane before attaching the new one, so no tree stays bound to
     * this editor.
     */
    public void setTreeModel(XMLTree treeModel) {
        if (this.treeModel != null)
            this.treeModel.detachEditor(this);
        this.treeModel = treeModel;
        if (this.treeModel != null)
            this.treeModel.setEditor(this);
    }

    protected XMLTree createTreeModel(TreeNode root) {
        return new XmlElementTree(root, XmlEditorSettings.getInstance(), ResourceManager.getInstance());
    }

    /**
     * Builds the tree lazily from the document root when none exists yet. Without a document it
     * returns null and creates nothing.
     */
    public XMLTree getTree() {
        if (treeModel == null) {
            if (getXmlDocument() == null) return null;
            setTreeModel(createTreeModel((TreeNode) getXmlDocument().getDefaultRootElement()));
        }
        return treeModel;
    }

    public void setSelectionModel(XmlEditor selectionModel) {
        if (this.selectionModel != null) {
            this.selectionModel.addEditorContext(this);
            this.selectionModel.removeListener(this);
        }
        this.selectionModel = selectionModel;
        if (this.selectionModel != null) {
            this.selectionModel.removeEditorContext(this);
            this.selectionModel.addListener(this);
        }
    }

    public XmlEditor getEditor() {
        if (selectionModel == null)
            setSelectionModel(new DefaultSelectionHandler());
        return selectionModel;
    }

    public void addTextListener(SelectionListener2 l) {
        getEditor().addListener(l);
    }

    public void removeTextListener(SelectionListener2 l) {
        getEditor().removeListener(l);
    }

    public void addCaretListener(CaretListener l) {
        caretListeners.addElement(l);
    }

    public void removeCaretListener(CaretListener l) {
        caretListeners.removeElement(l);
    }

    /**
     * Iterates by index over the Vector, and the CaretEvt values are read when each listener calls
     * getDot or getMark.
     */
    protected void fireCaretUpdate(CaretEvent e) {
        for (int index = 0; index < caretListeners.size(); index++) {
            CaretListener cl = (CaretListener) caretListeners.elementAt(index);
            cl.caretUpdate(e);
        }
    }

    public XmlEditorModel getSelectedNode() {
        XmlElement elem = getCurrentElement();
        if ((elem == null) || (elem.getLineNumber() == 1) || (elem.getLineNumber() == 3))
            return (XmlEditorModel) elem;
        return null;
    }

    /**
     * Uses only the first selected element. This returns null when the selection is null or empty,
     * and several offset methods rely on that.
     */
    public XmlElement getCurrentElement() {
        XmlElement[] elems = getEditor().getSelectedElements();
        if ((elems == null) || (elems.length == 0)) return null;
        return elems[0];
    }

    public EditableElement getEditableElement() {
        XmlElement elem = getCurrentElement();
        if ((elem == null) || (elem.getLineNumber() != 2)) return null;
        return (EditableElement) elem;
    }

    public Component getComponent() {
        return this;
    }

    public String getSelectedText() {
        return textArea != null ? textArea.getSelectedText() : "";
    }

    /**
     * Converts a document offset to a local one by subtracting the element start; for example,
     * offset 125 with the element starting at 120 puts the caret at 5. It does nothing while no
     * element is mirrored.
     */
    public void setSelectionOffset(int offset) {
        if (getCurrentElement2() != null) {
            int startOffset = getCurrentElement2().getStartOffset();
            textArea.getCaret().setDot(offset - startOffset);
        }
    }

    /**
     * Adds the element start to the local caret, so a dot of 5 in an element starting at 120 gives
     * 125. With no mirrored element it falls back to the start of the selected element. With no
     * selection that call runs on null, and the catch returns 0.
     */
    public int getCaretOffset() {
        if (getCurrentElement2() != null)
            return (getCurrentElement2().getStartOffset() + textArea.getCaret().getDot());
        else {
            try {
                return getCurrentElement().getStartOffset();
            }
            catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Same mapping as getCaretOffset, applied to the mark instead of the dot.
     */
    public int getMarkOffset() {
        if (getCurrentElement2() != null)
            return (getCurrentElement2().getStartOffset() + textArea.getCaret().getMark());
        else {
            try {
                return getCurrentElement().getStartOffset();
            }
            catch (Exception e) {
                return 0;
            }
        }
    }

    public int getCaretPosition() {
        return getCaretOffset();
    }

    public void setCaretPosition2(int pos) {
        setSelectionOffset(pos);
    }

    /**
     * The caret and the mark can lie in either order, so min and max turn them into a start that
     * is never after the end.
     */
    public int getSelectionStart() {
        return (Math.min(getCaretOffset(), getMarkOffset()));
    }

    public int getSelectionEnd() {
        return (Math.max(getCaretOffset(), getMarkOffset()));
    }

    /**
     * Looks up the node at the given document offset and, if it is not the mirrored element,
     * selects it in the editor. That selection takes effect through a deferred updateForElement,
     * so the current element read just after may still be the old one. The caret moves only when
     * the offset lies inside the element and the caret is visible. For example, with an element
     * spanning 120 to 131, a start of 125 moves the caret to 5, while a start of 120 does not move
     * it.
     */
    public void setSelectionStart(int start) {
        XmlElement currentElem = getXmlDocument().getNodeAtIndex(start);
        if (currentElem == null) return;
        if (getCurrentElement2() != currentElem) setDocumentText(currentElem);
        currentElem = getCurrentElement2();
        if (currentElem == null) return;
        int startPos = currentElem.getStartOffset();
        int endPos = currentElem.getEndOffset();
        if (start > startPos && start <= endPos && textArea.getCaret() != null && textArea.getCaret().isVisible())
            textArea.setCaretPosition(start - startPos);
        setDocumentText(getCurrentElement2());
    }

    public void setSelectionEnd(int end) {
        System.err.println("setSelectionEnd " + end);
        if (getCurrentElement2() != null) {
            int startPos = getCurrentElement2().getStartOffset();
            int endPos = getCurrentElement2().getEndOffset();
            // The bounds are the same as in setSelectionStart: the offset must be strictly after
            // the element start and no later than its end.
            if (end > startPos && end <= endPos) {
                textArea.setSelectionEnd(end - startPos);
                // Draws the range by hand with the default painter, from the local selection start
                // to the new end, after clearing every earlier highlight.
                DefaultHighlighter hl = (DefaultHighlighter) textArea.getHighlighter();
                hl.removeAllHighlights();
                try {
                    hl.addHighlight(textArea.getSelectionStart(), end - startPos, DefaultHighlighter.DefaultPainter);
                }
                catch (BadLocationException e) {
                    System.err.println("Exception in setSelectionEnd " + e);
                }
            }
        }
    }

    public void replaceSelection(String str) {
        if (textArea != null)
            textArea.replaceSelection(str);
    }

    /**
     * Without a document this does nothing; otherwise the new resolver goes to the XML document.
     */
    public void setStyleSheet(StyleResolver resolver) {
        if (getDocument() != null)
            getXmlDocument().changeCSS(resolver);
    }

    /**
     * Listener for locale changes, to change label of tabs
     */
    public void localeChanged(LocaleEvent e) {
        updateTabTitles();
    }

    /**
     * Updates tab titles, after build or language change
     */
    public void updateTabTitles() {
        // Index 0 and index 1 depend on the tab order set in buildTabs. Calling this before
        // buildTabs would fail, because tabbedPane would still be null.
        tabbedPane.setTitleAt(0, ResourceManager.getInstance().getResourceAsString("simpleeditorpane.text.tab.title"));
        tabbedPane.setTitleAt(1, ResourceManager.getInstance().getResourceAsString("simpleeditorpane.plugin.tab.title"));
    }

    /**
     * Releases this component's resources
     */
    public void releaseResources() {
        XMLEditor.getInstance().getDialogDirector().removeComponent(this);
        XMLEditor.getInstance().getDialogDirector().discardPending(this);
        XMLEditorPane.sharedXMLEditorKit.setTargets(this);
    }

    /**
     * Flushes pending edits of this component
     */
    public void flushPending() {
        XMLEditorPane.sharedXMLEditorKit.releaseFor(this);
        XMLEditor.getInstance().getDialogDirector().flushPending(this);
    }

    public boolean canUndo() {
        return (XmlEditorActions.canDelete(this));
    }

    public boolean canRedo() {
        return (XmlEditorActions.canCopy(this));
    }

    public boolean isReadOnly() {
        return (getEditor().isEditing());
    }

    public void copy() {
        System.err.println("SimpleEditorPane.copy");
        XmlEditorActions.copy(this);
    }

    public void cut() {
        XmlEditorActions.cut(this);
    }

    public boolean hasSelection() {
        return (XmlEditorActions.isEditable(this));
    }

    /**
     * Returns false for null contents or when reading them throws. The String is taken from the
     * string flavor or else the plain-text flavor, with a last unchecked attempt at the string
     * flavor whose failure is ignored.
     */
    public boolean canPaste(Transferable contents) {
        if (contents == null) return (false);
        try {
            Object data = null;
            if (ClipboardTransferable.isSupportedFlavor(contents)) {
                data = ClipboardTransferable.getClipboardData(contents);
                if (data != null)
                    return (false);
            }

            if (data == null && contents.isDataFlavorSupported(DataFlavor.stringFlavor))
                data = contents.getTransferData(DataFlavor.stringFlavor);
            if (data == null && contents.isDataFlavorSupported(DataFlavor.plainTextFlavor))
                data = contents.getTransferData(DataFlavor.plainTextFlavor);
            try {
                if (data == null)
                    data = contents.getTransferData(DataFlavor.stringFlavor);
            }
            catch (Exception e) {
            }
            return data != null && (data instanceof String) && XmlEditorActions.replaceSelection(this,(String) data);
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the selected elements of the editor.
     */
    public XmlElement[] getSelectedElementsOfContext() {
        return (getEditor().getSelectedElements());
    }

    /**
     * Sets the editor selection to the specified nodes.
     */
    public void insertNodes(XmlElement[] nodes) {
        getEditor().setSelection(nodes);
    }

    /**
     * Notification that editor selection has changed
     */
    public void selectionChanged(SelectionEvent2 event) {
        // An event that only removes elements changes nothing here.
        XmlElement[] elements = event.getAdded();
        if (elements == null || elements.length <= 0) return;
        // When several elements are added, only the last one is shown.
        final XmlElement lastElement = elements[elements.length - 1]; // Take last!
        // Deferred to the event thread, so the text area is refilled after the selection event has
        // been fully delivered.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateForElement(lastElement);
            }
        });
    }

    /**
     * Pending attribute editors are discarded first, then the element is stored, so the text
     * area's listeners map offsets against it. A null element leaves an empty area that cannot be
     * edited.
     */
    protected void updateForElement(XmlElement elem) {
        // Discard pending attributes editors
        XMLEditor.getInstance().getDialogDirector().discardPending(this);

        storeCurrentElement(elem);
        boolean editable = false;
        if (elem == null) {
            textArea.setText("");
            textArea.setEditable(false);
            return;
        }
        // When the element is not itself an XmlEditorModel, its last child supplies the style
        // attributes, and that child must be one.
        XmlEditorModel model;
        if (elem instanceof XmlEditorModel)
            model = (XmlEditorModel) elem;
        else
            model = (XmlEditorModel) elem.getLastChild();

        boolean setPluginView = shouldShowPlugin(model, elem);
        if (setPluginView)
            showPlugin(model, elem);

        // Check for editable()
        boolean containsElement = false;
        // Children with getLineNumber 1 or 3 set containsElement, and 2 sets containsPCDATA; the
        // element's own value of 2 also counts.
        boolean containsPCDATA = (elem.getLineNumber() == 2);
        Enumeration children = elem.childElements();
        while (children.hasMoreElements()) {
            XmlElement child = (XmlElement) children.nextElement();
            if ((child.getLineNumber() == 1) || (child.getLineNumber() == 3)) containsElement = true;
            else if (child.getLineNumber() == 2) containsPCDATA = true;
        }
        int start = elem.getStartOffset();
        // The length leaves out the element's last position. For example, with start 120 and end
        // offset 131, the text area gets the 10 characters from 120 to 129.
        int length = elem.getEndOffset() - start - 1;
        EditorDocument doc = (EditorDocument) elem.getDocument();
        // The text is shown only when no child set containsElement, some PCDATA was found, and the
        // display attribute is not the None value object; that last test compares references.
        if ((containsElement == false) && (containsPCDATA == true) && (model.getAttribute(StyleResolver.Display) != CSS2Properties.DisplayValues.None)) {
            try {
                textArea.setText(elem.getDocument().getText(start, length));
            } catch (BadLocationException e) {
                System.err.println("BadLocationException in updateForElement " + e);
            }
            System.err.println("element=" + elem);
            System.err.println("styleSource=" + model);
            // Inline elements stay read-only. For block elements, getLineNumber 7 makes the area
            // editable; otherwise the parser decides from the style model.
            if (elem.isInline() == false) {
                if (elem.getLineNumber() == 7 // CDATA node is editable
                    )
                    editable = true;
                else
                    editable = doc.getXmlParser().containsPCDATA(model,0);
            }
            textArea.setEditable(editable);
        } else {
            // Clearing the stored element stops text-area edits from being forwarded, and makes
            // the caret methods fall back to the selected element's start.
            storeCurrentElement(null);
            textArea.setText("");
            textArea.setEditable(false);
        }

        // Without a plugin, the view goes back to the text tab and the plugin pane is emptied.
        if (!setPluginView) {
            tabbedPane.setSelectedIndex(0);
            pluginPane.clearPluginView();
        }
    }


    /**
     * @return whether a view plugin should be shown. This is defined by the
     *         no of children of the element and by the presence of the SP-plugin-view attribute.
     */
    protected boolean shouldShowPlugin(XmlEditorModel styleModel, XmlElement element) {
        // Two conditions must both hold. The element's getLineNumber must differ from 2, or its
        // last child must have a getChildCount2 of exactly 1. And the SPPluginView style attribute
        // must be set.
        return (element.getLineNumber() != 2 || element.getLastChild().getChildCount2() == 1) &&
            (((Value) styleModel.getAttribute(StyleResolver.SPPluginView)) != null);
    }

    /**
     * Creates plugin view in side plugin tab
     */
    protected void showPlugin(XmlEditorModel styleModel, XmlElement element) {
        // The attribute's string value names the view in the plugin registry. When no view is
        // registered under that name, the pane and the selected tab are left as they were.
        Value value = (Value) styleModel.getAttribute(StyleResolver.SPPluginView);
        if (value == null) return;
        SPPluginView view = findPluginView(value.getValueAsString());
        if (view != null) {
            try {
                // A failure while installing the view or passing it the element is only printed,
                // and the plugin tab is still selected afterwards.
                pluginPane.setPluginView(view);
                pluginPane.updatePluginElement(element);
            } catch (Exception e) {
                System.err.println("Exception in updateForElement " + e);
            }
            tabbedPane.setSelectedIndex(1);
        } else
            return;
    }

    /**
     * Returns null for a null or empty name without asking the registry.
     */
    protected SPPluginView findPluginView(String pluginName) {
        // Locate the plugin view registered under this name
        if (pluginName == null || pluginName.length() == 0) return null;
        return getPluginViews().getPluginView(pluginName);
    }

    /**
     * @return component for the registry of plugin views
     */
    private PluginViewRegistry getPluginViews() {
        return XMLEditor.getInstance().getSPPluginViews();
    }

    protected XmlElement getCurrentElement2() {
        return currentElement;
    }

    protected void storeCurrentElement(XmlElement elem) {
        currentElement = elem;
    }

    /**
     * Acts both as the visible editor and as the listener that mirrors XML document changes back
     * into its own LocalDocument.
     */
    protected class LocalTextArea extends JTextArea implements DocumentListener, MultipleEventListener {

        AttributeSet emptyAttributes;
        {
            // Every mirrored insert uses this empty attribute set, since the local copy is plain
            // text.
            emptyAttributes = StyleContext.getDefaultStyleContext().getEmptySet();
        }

        /**
         * @param pane the owning pane
         */
        LocalTextArea(SimpleEditorPane pane) {
            super();

            // Create special document to monitor text changes
            LocalDocument doc = new LocalDocument();
            doc.setOwner(pane);
            setDocument(doc);
        }

        /**
         * Sets updating around the replace, so loading new text into the area is not forwarded
         * back into the XML document.
         */
        public void setText(String s) {
            ((LocalDocument) getDocument()).setUpdating(true);
            super.setText(s);
            ((LocalDocument) getDocument()).setUpdating(false);
        }

        public void setSelectionStart(int newStart) {
            System.err.println("LocalTextArea.setSelectionStart " + newStart);
            super.setSelectionStart(newStart);
        }

        public void setSelectionEnd(int newEnd) {
            System.err.println("LocalTextArea.setSelectionEnd " + newEnd);
            super.setSelectionEnd(newEnd);
        }

        /**
         * Returns true as soon as any change starts within the current element. Both ends count,
         * from its start offset up to and including its end offset.
         */
        protected boolean hasEditsInElement(XtendedMultipleEvent evt) {
            if (!(evt instanceof TextEditsEvent) || getCurrentElement2() == null) return false;
            TextEditsEvent event = (TextEditsEvent) evt;
            for (Enumeration it = event.getTextEditInfos(); it.hasMoreElements();) {
                TextChange info = (TextChange) it.nextElement();
                int start = info.getOffset();

                int length = info.getLength();
                if (start >= getCurrentElement2().getStartOffset() &&
                    start <= getCurrentElement2().getEndOffset()) {
                    return true;   // Found first edit in this element
                }
            }
            return false;
        }

        /**
         * A negative length marks a removal of that many characters, and a positive one an
         * insertion. For example, a change at 130 with length -3, in an element starting at 120,
         * removes 3 local characters at 10. Changes starting outside the element are skipped, and
         * the plugin view is told after the loop.
         */
        public void multipleChanged(XtendedMultipleEvent evt) {
            TextEditsEvent event = (TextEditsEvent) evt;
            if (!hasEditsInElement(evt)) return;
            Enumeration it = event.getTextEditInfos();
            while (it.hasMoreElements()) {
                TextChange info = (TextChange) it.nextElement();
                int start = info.getOffset();
                int length = info.getLength();
                if (start < getCurrentElement2().getStartOffset() || start > getCurrentElement2().getEndOffset())
                    continue;
                // Update document
                if (length < 0) {
                    removeText(start, -length);
                } else if (length > 0) {
                    insertText(start, length);
                }
            }
            pluginPane.pluginEditUpdate(evt);
        }

        public void changedUpdate(DocumentEvent e) {
            System.err.println("changedUpdate");
        }

        public void insertUpdate(DocumentEvent e) {
            // Only changes starting inside the current element are mirrored. Offsets are in XML
            // document coordinates.
            if (!isInCurrentElement(e.getOffset())) return;
            if (e.getType() == DocumentEvent.EventType.INSERT) {
                insertText(e.getOffset(), e.getLength());
            }
        }

        private boolean isInCurrentElement(int offset) {
            XmlElement elem = getCurrentElement2();
            return elem != null && offset >= elem.getStartOffset() && offset <= elem.getEndOffset();
        }

        public void removeUpdate(DocumentEvent e) {
            if (!isInCurrentElement(e.getOffset())) return;
            if (e.getType() == DocumentEvent.EventType.REMOVE) {
                removeText(e.getOffset(), e.getLength());
            }
        }

        /**
         * Runs with updating set, so LocalDocument applies the removal locally and does not
         * forward it again. The offset is translated by subtracting the element start.
         */
        protected void removeText(int offset, int length) {
            ((LocalDocument) getDocument()).setUpdating(true);
            try {
                ((LocalDocument) getDocument()).remove(offset - getCurrentElement2().getStartOffset(),
                                                       length);
            }
            catch (BadLocationException exc) {
                System.err.println("Exception in insertUpdate " + exc);
            }
            ((LocalDocument) getDocument()).setUpdating(false);
        }

        /**
         * Reads the inserted characters back out of the XML document at the global offset, so it
         * has to run after that document already holds them.
         */
        protected void insertText(int offset, int length) {
            ((LocalDocument) getDocument()).setUpdating(true);
            try {
                ((LocalDocument) getDocument()).insertString(offset - getCurrentElement2().getStartOffset(),
                                                             SimpleEditorPane.this.getXmlDocument().getText(offset,
                    length),
                                                             emptyAttributes);
            }
            catch (BadLocationException e) {
                System.err.println("Exception in insertUpdate " + e);
            }
            ((LocalDocument) getDocument()).setUpdating(false);
        }
    }

    /**
     * Subclass of document that forwards text edits to the document of the owner pane
     */
    protected class LocalDocument extends PlainDocument {
        /**
         * The pane whose mirrored element sets where forwarded edits land.
         */
        SimpleEditorPane owner;
        /**
         * True while the change comes from the XML document or from setText; such changes are
         * applied locally and not forwarded.
         */
        boolean updating;
        /**
         * Stays true from the moment an insert is queued until the queued insert has run. While it
         * is true, any insert into this document is dropped.
         */
        boolean suppressInsert = false;
        boolean suppressRemove = false;

        public void setUpdating(boolean updating) {
            this.updating = updating;
        }

        public void setOwner(SimpleEditorPane pane) {
            owner = pane;
        }

        private void setInserting(boolean insert) {
            suppressInsert = insert;
        }

        private void setRemoving(boolean remove) {
            suppressRemove = remove;
        }

        /**
         * A user insert is applied locally and then queued for the XML document at the element
         * start plus the local offset. suppressInsert stays set until the queued insert finishes.
         * If the target document notifies listeners during that insert, the mirrored copy coming
         * back through insertText is dropped and not applied twice.
         */
        public void insertString(final int offset, final String str, final AttributeSet attrSet) throws BadLocationException {
            if (suppressInsert) return;   // Ignore this call
            super.insertString(offset, str, attrSet);
            if (updating) return;
            if (owner.getCurrentElement2() == null) return;
            // The target document and offset are captured now, so the deferred insert uses the
            // element that was current at typing time.
            final Document targetDocument = owner.getCurrentElement2().getDocument();
            final int targetOffset = offset + owner.getCurrentElement2().getStartOffset();

            // Insert string in wrapped document
            try {
                if (owner.getCurrentElement2() != null) {
                    setInserting(true);
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            try {
                                targetDocument.insertString( targetOffset, str, attrSet);
                            } catch (Exception e) {
                                System.err.println("Exception in inner insert " + e);
                            } finally {
                                setInserting(false);   // Reset
                            }
                        }
                    } );
                }
            } catch (Exception e) {
                System.err.println("Exception in insert " + e);
            }
        }

        /**
         * Works like insertString for removals: the local removal is applied, then the same range
         * is removed later from the XML document, with suppressRemove blocking the echoed removal.
         */
        public void remove(int offs, final int len) throws BadLocationException {
            if (suppressRemove) return;   // Ignore this call
            super.remove(offs, len);
            if (updating) return;
            final Document targetDocument = owner.getCurrentElement2().getDocument();
            final int targetOffset = offs + owner.getCurrentElement2().getStartOffset();

            // Remove string from wrapped document
            try {
                if (owner.getCurrentElement2() != null) {
                    setRemoving(true);
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            try {
                                targetDocument.remove( targetOffset, len);
                            } catch (Exception e) {
                                System.err.println("Exception in inner remove " + e);
                            } finally {
                                setRemoving(false);   // Reset
                            }
                        }
                    } );
                }
            } catch (Exception e) {
                System.err.println("Exception in remove " + e);
            }
        }
    }

    /**
     * @return whether the view contains unsaved character data
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Selects the given element in the editor
     */
    public void setDocumentText(XmlElement elem) {
        // Only changes the editor selection; the text itself is refilled later by
        // selectionChanged. A null element is ignored.
        System.err.println("setCurrentElement " + elem);
        if (elem != null) insertNodes( new XmlElement[] {elem} );
    }

    /**
     * Performs a simple text search within the current editor component.
     */
    public int findText(String textString, int start, int maxend, boolean caseSensitive) {
        return (EditorSearch.findText(this,textString, start, maxend, caseSensitive));
    }

    /**
     * Performs a regular expression search within the current editor component.
     */
    public REMatch findRegex(String regexString, int start, RESyntax syntax, boolean caseSensitive) {
        return (EditorSearch.findRegex(this,regexString, start, syntax, caseSensitive));
    }

    /**
     * Finds the next node matching the specified name pattern and depth level.
     * @param element if null is specified, the current element is used
     */
    public XmlElement findNextNode(String namePattern, XmlElement element, int depth, boolean ignoreCase) {
        // With no element given, the search starts from the first selected element, which may
        // itself be null.
        if (element == null)
            element = getCurrentElement();
        return EditorSearch.findAttributeName(this,namePattern, element, depth, ignoreCase);
    }

    /**
     * Finds the previous node matching the specified name pattern and depth level.
     * @param element if null is specified, the current element is used
     */
    public XmlElement findPreviousNode(String namePattern, XmlElement element, int depth, boolean ignoreCase) {
        if (element == null)
            element = getCurrentElement();
        return EditorSearch.findAttributeValue(this,namePattern, element, depth, ignoreCase);
    }

    /**
     * Finds a node matching the specified name pattern and depth level.
     * @param element if null is specified, the current element is used
     */
    public XmlElement findNodeNamed(String namePattern, XmlElement element, int depth, boolean includeCurrent) {
        if (element == null)
            element = getCurrentElement();
        return EditorSearch.findElementName(this,namePattern, element, depth, includeCurrent);
    }

    /**
     * An offset is editable only when there is a document and the element at that offset exists
     * and does not have display none.
     */
    public boolean isOffsetEditable(int index) {

        if (getXmlDocument() == null) return false;
        EditableElement elem = getXmlDocument().getElementAt(index);
        if (elem == null || NodeUtils.isDisplayNone(elem))
            return false;
        else
            return true;
    }

    /**
     * Applies the same test as isOffsetEditable to a given element rather than to an offset.
     */
    public boolean isNodeEditable(XmlElement element) {
        if (element == null || NodeUtils.isDisplayNone(element))
            return false;
        else
            return true;
    }

    public boolean isOffsetVisible(int index) {
        return true;
    }
}
