/*
 * Specializes the base XML editor pane: it installs a shared XMLEditorKit and its UI class, builds
 * an XmlElementTree for each document, and forwards searches to EditorSearch. The constructor
 * registers the pane as mouse, look-and-feel and save listener, and reinitialize removes these
 * registrations and nulls dialogDirector. After that, only members that check dialogDirector for
 * null can run. releaseResources and flushPending mark the pane's active period by notifying the
 * DialogManager and updating the editor menus. The inner MyPopupListener turns popups, single
 * clicks and double clicks into caret moves, fold toggles and dialogs, deferring that work with
 * SwingUtilities.invokeLater.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.event.XMLElementChange;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.event.FoldEvent;
import com.zalbenix.text.tree.XMLTree;
import com.zalbenix.text.views.TreeViewLayout;
import com.zalbenix.text.views.FoldingView;
import com.zalbenix.text.views.PseudoElementView2;
import com.zalbenix.ui.ConfirmDialog;
import com.zalbenix.ui.ClickAdapter;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.NamedThread;
import com.zalbenix.utils.ClipboardUtils;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.dialogs.DialogManager;
import com.zalbenix.xmleditor.model.actions.EditorKitActions;
import com.zalbenix.xmleditor.plaf.Default.XMLEditorPaneUI;
import com.zalbenix.xmleditor.tree.XmlElementTree;
import com.zalbenix.xmleditor.utils.EditorSearch;

import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.tree.TreeNode;

public class XMLEditorPane
    extends
        com.zalbenix.text.XMLEditorPane
    implements TextEditorComponent, SaveManager.DocumentSaveListener {

    public static String DEFAULT_KEYMAP =
        com.zalbenix.ui.GuiUtils.getClassName(XMLEditorPane.class);

    /**
     * One kit instance serves every pane, because createDefaultEditorKit returns it rather than
     * building a new one.
     */
    public static XMLEditorKit sharedXMLEditorKit =
        new XMLEditorKit();

    static {
        // Runs once, when the class loads. It touches the UI keymap and registers XMLEditorKit by
        // class name for text/xml, so JEditorPane can create that kit for the content type.
        XMLEditorPaneUI.getKeymap();
        JEditorPane.registerEditorKitForContentType("text/xml", "com.zalbenix.xmleditor.model.XMLEditorKit");
    }

    /**
     * Added as a mouse listener in the constructor; reinitialize removes it and sets it to null.
     */
    protected ClickAdapter popuplistener = new MyPopupListener();

    protected DialogManager dialogDirector;

    public XMLEditorPane(final Frame   parent,
                         PropertiesSource settings,
                         ResourcesSource  resources,
                         DialogManager    dialogDirector) {
        super(parent, settings, resources);
        this.dialogDirector = dialogDirector;
        addMouseListener(popuplistener);
        // Each of these registrations is undone in reinitialize. Without that call, the pane stays
        // registered with XMLEditor and SaveManager.
        XMLEditor.getInstance().addLAFActionListener(this);
        SaveManager.addDocumentSaveListener(this);
    }

    public ClipboardUtils.ClipboardListener getClipboardListener2() {
        return EditorKitActions.getInstance();
    }

    protected void handleToolTipManager() {
        super.handleToolTipManager();
        // Ctrl+F1 fires the registered informelemaction, but only while this pane has focus.
        KeyStroke k     = KeyStroke.getKeyStroke(KeyEvent.VK_F1,
                                                 InputEvent.CTRL_MASK);
        Action    infoact = ActionRegistry.getAction("informelemaction");

        registerKeyboardAction(infoact, k, JComponent.WHEN_FOCUSED);
    }

    public String getUIClassID() {
        // The mapping is put into UIManager on every call, so the returned key resolves to
        // XMLEditorPaneUI whenever the UI is looked up.
        UIManager.put("XMLEditorPaneUI",
                      "com.zalbenix.xmleditor.plaf.Default.XMLEditorPaneUI");
        return "XMLEditorPaneUI";
    }

    protected EditorKit createDefaultEditorKit() {
        return sharedXMLEditorKit;
    }

    protected XMLTree createTree(TreeNode node) {
        return new XmlElementTree(node, getSettings(), getResources());
    }

    public void releaseResources() {
        // Activation order: the dialog manager learns of the pane and its selection first. Then
        // the base class switch-in runs, and the stylesheet and view menus are refreshed from this
        // pane's document.
        dialogDirector.onPaneActivated(this);
        dialogDirector.updateSelection(this);

        super.prepareForSwitchIn();
        XMLEditor.takeCareOfStyleSheetMenu(getXmlDocument());
        XMLEditor.setViewMenuItems(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        if ("spellchecker.enabled".equals(e.getPropertyName())) {
            XMLEditor.setSelectedSpellCheckerMenu(properties.getPropertyAsBoolean("spellchecker.enabled"));
        }
        super.propertyChange(e);
    }

    public void flushPending() {
        // dialogDirector is null once reinitialize has run. The check lets deactivation still
        // reach the base class and the menu reset.
        if (dialogDirector != null) {
            dialogDirector.onPaneDeactivated(this);
        }
        super.prepareForSwitchOut();
        XMLEditor.resetAndDisableStyleSheetMenu();
    }

    /**
     * Returns the document node of the current document, or null if there is
     * no document.
     */
    public SourceLocation getXmlDocument2() {
        com.zalbenix.text.EditorDocument doc = getXmlDocument();

        return (doc != null) ? doc.getDocumentNode() : null;
    }

    /**
     * Replaces the tree view to match the new document before setting it.
     *
     * @param document To be set document
     */
    public void setDocument(Document document) {
        com.zalbenix.text.EditorDocument oldDoc =
                getXmlDocument();
        com.zalbenix.text.EditorDocument newDoc =
                (com.zalbenix.text.EditorDocument)document;

        // Setting the same document again returns at once, so the tree view is not rebuilt.
        if (oldDoc == newDoc) {
            return;
        }

        if (newDoc == null) {
            // The tree view is swapped before the base class receives the document. A null
            // document leaves the pane without a tree.
            setTreeView(null);
        } else {
            setTreeView(createTree((TreeNode) newDoc.getDefaultRootElement()));
        }

        super.setDocument(newDoc);
    }

    public void pasteXSelection() {
        // The selection text is fetched on a separate named thread, and only replaceSelection is
        // handed back to the event dispatch thread. A null selection pastes nothing.
        new NamedThread(new Runnable() {
            public void run() {
                final String selectionToPaste =
                    EditorKitActions.getInstance().getSelectionText();

                if (selectionToPaste != null) {
                    SwingUtilities.invokeLater(new Runnable() { public void run() {
                        replaceSelection(selectionToPaste);
                    }});
                }
            }
        }, "XMLEditor.XMLEditorPane.pasteXSelection").start();
    }

    public void reinitialize() {
          super.prepareToDie();
          if (tree != null) {
                  tree.detachEditor(this);
                  tree = null;
          }
          XMLEditor.getInstance().removeLAFActionListener(this);
          removeMouseListener(popuplistener);
          SaveManager.removeDocumentSaveListener(this);
          popuplistener = null;
          dialogDirector   = null;
    }

    public void updateForElement() {
        dialogDirector.updateSelection(this);
    }

    public void multipleChanged(XtendedMultipleEvent e) {
        // The base class handles the edit before any refresh requests go to the dialog manager.
        super.editUpdate(e);

        // refresh for every element that was replaced by exactly one new child
        XmlElement[] roots = (XmlElement[])e.getRoots();
        int nRoots =  roots.length;
        for (int i = 0; i < nRoots; i++) {
            XMLElementChange[] changes = e.getChanges(roots[i]);
            int nChanges = changes.length;
            for (int j = 0; j < nChanges; j++) {
                DocumentEvent.ElementChange ec = changes[j];
                // Only one-for-one replacements count. One child removed and one added schedules a
                // refresh of the new child. Two added and one removed, or a pure insertion, is
                // skipped.
                if (ec.getChildrenAdded().length == ec.getChildrenRemoved().length
                    && ec.getChildrenAdded().length == 1) {
                        XmlElement node = (XmlElement)ec.getChildrenAdded()[0];
                        dialogDirector.scheduleRefresh(node);
                }
            }
        }
    }

    public int findText(String searchPattern,
                        int cursor,
                        int finalEnd,
                        boolean wantsWrap) {
        return EditorSearch.findText(this, searchPattern, cursor, finalEnd, wantsWrap);
    }

    public REMatch findRegex(String pattern,
                             int cursor,
                             RESyntax regexSyntax,
                             boolean wantsWrap) {
        return EditorSearch.findRegex(this, pattern, cursor, regexSyntax, wantsWrap);
    }

    // a null start node means the current element
    public XmlElement findNextNode(String searchfor,
                                   XmlElement    startnode,
                                   int    type,
                                   boolean recurse) {
        if (startnode == null) {
            startnode = getCurrentElement();
        }

        // After the null fallback, the search is passed unchanged to
        // EditorSearch.findAttributeName for this pane.
        return EditorSearch.findAttributeName(this, searchfor, startnode, type, recurse);
    }

    // a null start node means the current element
    public XmlElement findPreviousNode(String searchfor,
                                       XmlElement    startnode,
                                       int    type,
                                       boolean recurse) {
        if (startnode == null) {
            startnode = getCurrentElement();
        }

        // Uses the same current-element fallback, then delegates to
        // EditorSearch.findAttributeValue.
        return EditorSearch.findAttributeValue(this, searchfor, startnode, type, recurse);
    }

    // a null start node means the current element
    public XmlElement findNodeNamed(String name,
                                    XmlElement    startnode,
                                    int    type,
                                    boolean recurse) {
        if (startnode == null) {
            startnode = getCurrentElement();
        }

        return EditorSearch.findElementName(this, name, startnode, type, recurse);
    }

    public boolean isOffsetVisible(int offset) {
        // Every offset is reported as visible; no position is ever excluded.
        return true;
    }

    public void autodestruct() {
        super.autodestruct();
        // After the base class teardown, the editor closes its current document, passing true.
        XMLEditor.getInstance().closeCurrentDocument(true);
    }

    // ============================================================
    // =============== DocumentSaveListener =============
    // ============================================================
    public void documentWillBeSaved(Document d) throws CancelException {
        // Only saves of this pane's own document are checked; any other document passes without a
        // prompt.
        if (d == getXmlDocument()) {
            String informKey =
                   "show.invalidlocations.warning";
            // The dialog appears only when show.invalidlocations.warning is on and the edit
            // history holds at least one entry. ConfirmDialog also receives that key and the
            // settings.
            if (properties.getPropertyAsBoolean(informKey)
                    && getXmlDocument().getEditHistory().size() > 0) {
                ConfirmDialog confirmDialog =
                    new ConfirmDialog(XMLEditor.getInstance().getFrame(),
                                      resources.getResourceAsString("xmleditor.saveaction.warning.message"),
                                      resources.getResourceAsString("xmleditor.saveaction.check.message"),
                                      resources.getResourceAsString("xmleditor.saveaction.warning.title"),
                                      properties, resources,
                                      informKey,
                                      ConfirmDialog.YES_NO_TYPE);
                confirmDialog.show();
                // Declining throws CancelException out of documentWillBeSaved, with the check
                // message as its text.
                if (!confirmDialog.isConfirmed()) {
                    throw new CancelException(resources.getResourceAsString("xmleditor.saveaction.check.message"));
                }
            }
        }
    }

    protected class MyPopupListener
            extends ClickAdapter {

        /**
         * Refers to the outer pane for the deferred runnables below.
         */
        private final XMLEditorPane pane = XMLEditorPane.this;

        protected MyPopupListener() {
        }

        protected void onPopup(MouseEvent e) {
            final Point p = e.getPoint();
            // The element under the point is looked up right away, before the deferred work runs.
            final XmlElement n = pane.getElementAtPoint(p);

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    Caret ps = pane.getCaret();

                    int selStart  = ps.getDot();
                    int selEnd    = ps.getMark();
                    int startx       = Math.min(selStart, selEnd);
                    int endx         = Math.max(selStart, selEnd);
                    // Dot equal to mark means nothing is selected. Only then does the popup move
                    // the caret or insert nodes, so an existing selection is kept as it is.
                    boolean nohasSelection = (selStart == selEnd);

                    if (nohasSelection) {
                        // For an editable element, the caret goes to the clicked model offset. Any
                        // other element, null included, is passed to insertNodes in a one-element
                        // array.
                        if (n instanceof EditableElement) {
                            int offset = pane.viewToModel(p);

                            pane.setCaretPosition(offset);
                        } else {
                            XmlElement[] nodes = new XmlElement[] {n};

                            pane.insertNodes(nodes);
                        }
                    }

                    // The popup list is shown in every case, at the click coordinates.
                    pane.dialogDirector.showPopupList(n, pane, p.x, p.y);
                }
            });
        }

        protected void onSingleClick(final MouseEvent e) {
            // The root view must be a TreeViewLayout. The hit test uses the visible editor
            // rectangle as its allocation.
            TreeViewLayout flow =
                (TreeViewLayout) pane.getRootView();
            Rectangle allocation = pane.getVisibleEditorRect2();
            View target = flow.getViewAtPoint(e.getPoint(), allocation);
            XmlElement n = null;

            if (target != null) {
                n = (XmlElement)target.getElement();
            }

            // Only two kinds of view react: a pseudo-element view with a fold parent, and a folded
            // FoldingView. A click on the expansion sign toggles the fold, and a click anywhere
            // else calls setDocumentText with the element. Clicks on other views do nothing.
            if (target instanceof PseudoElementView2
                    && (((PseudoElementView2) target).getFoldParent() != null)) {
                if (((PseudoElementView2) target).intersectsExpansionSign(allocation,
                        e.getPoint())) {
                    toggleFold(n);
                } else {
                    pane.setDocumentText(n);
                }
            } else if (target instanceof FoldingView
                && ((FoldingView)target).isFolded()) {
                if (((FoldingView)target).intersectsExpansionSign(allocation, e.getPoint())) {
                    toggleFold(n);
                } else {
                     pane.setDocumentText(n);
                }
            }
        }
        void toggleFold(Element n) {
            final Element o = n;
            // Deferred to the event queue and sent as a TOGGLE FoldEvent, so the fold flips its
            // current state.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FoldEvent fe = new FoldEvent(o, FoldEvent.FoldingOption.TOGGLE);
                    pane.processFoldingEvent(fe);
                }
            });
        }


        protected void onDoubleClick(MouseEvent e) {
            // search for visual element
            Point point    = e.getPoint();
            View target = pane.getViewAtPoint(e.getPoint());
            XmlElement    node  = (target != null) ? (XmlElement)target.getElement() : null;
            // Action codes are 0 none, 1 attributes, 2 element dialog and 3 fold toggle. The fold
            // cases are tested first, so they win over attributes.
            int     action = 0;

            // react according to target
            if (target instanceof FoldingView
                    && ((FoldingView)target).isFolded()) {
                action = 3;
            } else if (target instanceof PseudoElementView2
                    && (((PseudoElementView2) target).getFoldParent() != null)) {
                action = 3;
                // The fold event must name the folded parent. target is switched to the fold
                // parent, while node keeps the clicked element.
                target = ((PseudoElementView2) target).getFoldParent();
            }
            if (action == 0) {
                // Code 1 needs an XmlEditorModel for which the document's parser reports
                // attributes. Otherwise code 2 applies to any SystemIdentified element.
                if (node instanceof XmlEditorModel
                        && pane.getXmlDocument().getXmlParser()
                                  .hasAttributes((XmlEditorModel)node)) {
                    action = 1;
                } else if (node instanceof SystemIdentified) {
                    action = 2;
                }
            }
            if (action > 0) {

                // The event is consumed only when an action was chosen; other double clicks are
                // left unconsumed.
                e.consume();
                final int o = action;
                final View v = target;
                final XmlElement n = node;
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        switch (o) {
                            case 1:
                                            // The attribute dialog opens only for display
                                            // configuration values below 2, for example 0 or 1.
                                            // Focus returns to the pane in either case.
                                            if (pane.getSettings().getPropertyAsInt("xmleditor.display.configuration") < 2) {
                                                pane.dialogDirector.showAttributesFor((XmlEditorModel)n, false);
                                            }
                                            pane.requestFocus();
                                            break;
                            case 2:
                                            pane.dialogDirector.showElementDialog((SystemIdentified)n);
                                            break;
                            case 3:
                                            FoldEvent fe = new FoldEvent(v.getElement(), FoldEvent.FoldingOption.TOGGLE);

                                            pane.processFoldingEvent(fe);
                                            break;
                        }
                    }
                });
            }
        }
    }

}
