/*
 * Coordinates the XML editor's auxiliary dialogs, panels and insertion menus, and keeps them in
 * step with the active editing pane and its selection. Each dialog is created lazily by its
 * getter, which wires it to the editor's locale and look-and-feel listeners and, for some, to the
 * dialog state director, the current filter, the current pane or that pane's document edit events;
 * the matching dispose method undoes that wiring and drops the instance. Pane activation and
 * deactivation attach or detach those listeners and install or deinstall the chooser dialogs.
 * Selection events go through updateSelection, which compares the new selection with the last
 * remembered one and, if anything differs, queues updateDialogs on the Swing event thread.
 * Registered menu containers have their insertion item swapped between the default item and a
 * freshly built element list, depending on the chooseelementwidget setting.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.share.css.Value;
import com.zalbenix.sourceview.SourcePane;
import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.dialogs.filter.Filter;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.text.event.SelectionEvent2;
import com.zalbenix.text.event.SelectionListener2;
import com.zalbenix.text.tree.XMLTree;
import com.zalbenix.ui.FittingPopupMenu;
import com.zalbenix.ui.ItemSelectionHandler;
import com.zalbenix.ui.MenuItemContainer;
import com.zalbenix.ui.MenuItemHandler;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.SaveManager;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.zalbenix.xmleditor.model.actions.EditorKitActions;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Acts as a listener in four roles: it is told when menu items are registered, when a registered
 * container's item is selected, when an editor setting changes, and when the editor's element
 * selection changes.
 */
public class DialogManager implements MenuItemHandler, ItemSelectionHandler,
    PropertyChangeListener, SelectionListener2

{

  /**
   * Return codes of showInsertElementMenu and showInlineElementMenu. These are instance constants,
   * not static ones. In menu mode the result stays CANCELLED, because the popup is shown and the
   * method returns without waiting for a choice.
   */
  public final int INSERTED = 0;
  public final int CANCELLED = 1;

  /**
   * Each dialog field stays null until its getter creates it. The is...Created and is...Visible
   * checks read the field without creating anything, so the update paths only touch dialogs that
   * already exist.
   */
  protected ShowAttributesDialog attributesDialog;
  protected SelectionInfoDialog selectionInfoDialog;
  protected EditPiDialog elementDialog;
  protected PrologPIDialog documentInfoDialog;
  protected InsertEntitiesDialog insertIntoDialog;
  protected EntitiesDialog entitiesDialog;
  protected NotationsDialog notationsDialog;
  protected SearchReplaceDialog searchDialog;
  protected InsertElementDialog chooseElementDialog;
  /**
   * Builds the popup menus and menu items that list insertable elements. It is never shown as a
   * window itself.
   */
  protected XmlEditorBaseDialog elementMenuBuilder;
  protected SpellCheckContextMenu popupList;
  protected CommandDialog characterMapDialog;
  protected HistoryDialog historyDialog;
  protected XPathDialog xPathDialog;

  /**
   * Both tables map a MenuItemContainer to a JMenuItem. currentMenuItems holds the item the
   * container shows now, and defaultMenuItems holds the item passed to registerMenuItem, which
   * propertyChange puts back.
   */
  protected Hashtable currentMenuItems = new Hashtable();
  protected Hashtable defaultMenuItems = new Hashtable();

  TextEditorComponent editingPane;
  /**
   * These fields hold the last selection state that updateSelection acted on. The next call
   * compares against them to decide whether the dialogs need a refresh. onPaneDeactivated nulls
   * the three node fields but leaves previousHasSelection unchanged.
   */
  private XmlElement[] previousNodes;
  private XmlElement previousStartNode;
  private XmlElement previousCaretNode;
  private boolean previousHasSelection;

  /**
   * Both of these are panels, not windows. insertElementDialog is the ChooserPanel, which is a
   * separate object from chooseElementDialog, the InsertElementDialog.
   */
  AttributesPanel secondAttributesDialog;
  ChooserPanel insertElementDialog;

  /**
   * Registering with the settings singleton here lets propertyChange see changes to the
   * element-chooser widget. finalize removes the registration.
   */
  public DialogManager()
  {
    XmlEditorSettings.getInstance().addPropertyChangeListener(this);
  }

  /**
   * Invoked by the garbage collector. It disposes each lazily created dialog and unregisters from
   * the settings. Each dispose method does nothing when its field is null, so dialogs that were
   * never created are harmless here.
   */
  public void finalize()
  {
    disposeAttributesDialog();
    disposeSecondAttributesDialog();
    disposeSelectionInfoDialog();
    disposeElementDialog();
    disposeDocumentInfoDialog();
    disposeInsertIntoDialog();
    disposeEntitiesDialog();
    disposeNotationsDialog();
    disposeSearchDialog();
    disposeElementMenuBuilder();
    disposePopupList();
    disposeHistoryDialog();
    disposeChooseElementDialog();
    disposeInsertElementDialog();
    disposeXPathDialog();
    XmlEditorSettings.getInstance().removePropertyChangeListener(this);
  }

  /**
   * Acts only on a switch of the chooseelementwidget setting from menu mode to dialog mode. In
   * that case every registered container gets its default item back, at the position its current
   * item occupies. The values are compared with ==, so they must be the same String instances as
   * these literals.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    Object key = evt.getPropertyName();
    if ("xmleditor.ini.chooseelementwidget".equals(key)) {
      Object newValue = evt.getNewValue();
      Object oldValue = evt.getOldValue(); // may be null
      if (newValue == "xmleditor.ini.chooseelementdialog"
       && oldValue == "xmleditor.ini.chooseelementmenu") {

        // The keys of defaultMenuItems are exactly the containers passed to registerMenuItem, and
        // registerMenuItem also fills currentMenuItems for each of them.
        Enumeration e = defaultMenuItems.keys();
        while (e.hasMoreElements()) {
          MenuItemContainer container = (MenuItemContainer)e.nextElement();
          JMenuItem defaultMenuItem = (JMenuItem)defaultMenuItems.get(container);
          JMenuItem currentMenuItem = (JMenuItem)currentMenuItems.get(container);
          int index = container.indexOf(currentMenuItem);
          // An index of -1 means the current item is no longer in the container. That container is
          // skipped, and its table entries stay as they are.
          if (index == -1) continue;
          container.remove(currentMenuItem);
          // Inserting at the old index keeps the menu layout. For example, a current item at index
          // 3 is removed, and the default item takes index 3.
          container.insert(defaultMenuItem, index);
          currentMenuItems.put(container, defaultMenuItem);
        }
      }
    }
  }

  /**
   * A newly reported menu item is handled exactly like an explicit registration.
   */
  public void menuItemSelected(MenuItemContainer container, JMenuItem item) {
    registerMenuItem(container, item);
  }

  /**
   * Both maps start with the same item. The default copy is kept so propertyChange can restore it
   * after itemSelected has replaced the current one.
   */
  public void registerMenuItem(MenuItemContainer container, JMenuItem item) {
    // Adding this manager as a listener is what makes the container call itemSelected. Registering
    // the same container again overwrites both table entries with the new item.
    container.addListener(this);
    currentMenuItems.put(container, item);
    defaultMenuItems.put(container, item);
  }

  /**
   * In menu mode, replaces the container's current item with a freshly built item that lists the
   * elements insertable at previousStartNode and at the current selection bounds. Nothing happens
   * for an unknown container, for an item no longer in its container, or in dialog mode. Updating
   * currentMenuItems lets the next selection replace this new item in turn.
   */
  public void itemSelected(MenuItemContainer mic) {
    if (mic == null) return;
    JMenuItem menuItem = (JMenuItem)currentMenuItems.get(mic);
    if (menuItem == null) return;
    XmlElement node = menuItem.isEnabled() ? previousStartNode : null;
    XMLEditor ed = XMLEditor.getInstance();
    TextEditorComponent tec = ed.getCurrentEditingPane();
    if (getEditorProperty("xmleditor.ini.chooseelementwidget")
        == "xmleditor.ini.chooseelementmenu") {
      int index = mic.indexOf(menuItem);
      if (index == -1) return;
      mic.remove(menuItem);
      XmlEditorBaseDialog builder = getElementMenuBuilder();
      // With no current editing pane, start and end stay -1 and are passed to the builder as they
      // are.
      int start = -1;
      int end = -1;
      if (tec == null) { 
      } else {
        start = tec.getSelectionStart();
        end = tec.getSelectionEnd();
      }
      // previousStartNode is the start node stored by the last updateSelection call that queued a
      // refresh, so the list reflects that remembered selection.
      JMenuItem miLoad = builder.getInsertableListMI(tec, previousStartNode, 
        start, end);
      mic.insert(miLoad, index);
      currentMenuItems.put(mic, miLoad);
    }    
  }

  /**
   * Only instances that already exist receive the filter. Instances created later read the
   * editor's filter in their getter. The attributes dialog receives the filter only while it is
   * visible, not merely created.
   */
  public void applyFilter(Filter filter) {
    if (isChooseElementDialogCreated()) {
      getChooseElementDialog().setFilter(filter);
    }
    if (isInsertElementDialogCreated()) {
      getChooserPanel().setFilter(filter);
    }
    if (isAttributesDialogVisible()) {
      getAttributesDialog().setFilter(filter);
    }
    if (isSecondAttributesDialogCreated()) {
      getSecondAttributesDialog().setFilter(filter);
    }
    if (isElementMenuBuilderCreated()) {
      getElementMenuBuilder().setFilter(filter);
    }
  }

  protected Object getEditorProperty(Object key) {
    return XmlEditorSettings.getInstance().getProperty(key);
  }

  protected void setStatusText(String s) {
    XMLEditor.getInstance().getStatusBar().setMessage(s);
  }

  protected TextEditorComponent getEditingPane() {
    return editingPane;
  }

  protected void setEditingPane(TextEditorComponent editingPane) {
    this.editingPane = editingPane;
  }

  /**
   * Returns null when there is no editing pane, or when the pane is not an AbstractXMLEditorPane,
   * for example a source pane.
   */
  protected AbstractXMLEditorPane getAbstractEditorPane() {
    if (getEditingPane() != null &&
        getEditingPane() instanceof AbstractXMLEditorPane) {
      return (AbstractXMLEditorPane)getEditingPane();
    }
    return null;
  }

  /**
   * Records the pane first, so that any getter called later in this method installs into it. A
   * pane without an XML document only gets a caret line and column in the status bar, and only
   * when it is a SourcePane. For an XML pane, this manager listens for selection on the pane's
   * editor, and the existing attribute panels are re-attached as edit listeners on the new
   * document.
   */
  public void onPaneActivated(TextEditorComponent pane) {
    setEditingPane(pane);
    if (pane.getXmlDocument() == null) {
      if (pane instanceof SourcePane) {
        setStatusText(((SourcePane)editingPane).getCaretLineCol().toString());
      }
      return;
    }
    if (pane.getEditor() != null) {
      pane.getEditor().addListener(this);
    }

    // add an edit listener, if we have an active attributes dialog
    if (isAttributesDialogCreated()) {
      pane.getXmlDocument().addEditListener((MultipleEventListener)attributesDialog.getAttributesPanel());
    }
    if (isSecondAttributesDialogCreated()) {
      pane.getXmlDocument().addEditListener((MultipleEventListener)secondAttributesDialog.getAttributesPanel());
    }
    if (isSearchDialogVisible()) {
      getSearchDialog().updateUIForPane(pane);
    }

    // update dialogs
    if (isChooseElementDialogCreated()) {
      getChooseElementDialog().install(pane);
    }
    if (isInsertElementDialogCreated()) {
      getChooserPanel().install(pane);
    }
    if (isInsertIntoDialogVisible()) {
      getInsertIntoDialog().install(pane);
    }
  }

  /**
   * Clears the tracked pane and the remembered selection nodes. This makes the first
   * updateSelection after the next activation compare against null, so it always sees a change in
   * the start or caret node when either is non-null.
   */
  public void onPaneDeactivated(TextEditorComponent pane) {
    setEditingPane((TextEditorComponent)null);
    if (pane.getEditor() != null) {
      pane.getEditor().removeListener(this);
    }
    previousNodes = null;
    previousStartNode = null;
    previousCaretNode = null;

    // remove edit listener 
    if (pane == null || pane.getXmlDocument() == null) {
      // nothing to do here
    } else {
      if (isAttributesDialogCreated()) {
        pane.getXmlDocument().removeEditListener((MultipleEventListener)attributesDialog.getAttributesPanel());
        attributesDialog.getAttributesPanel().clearSelection();
      }
      if (isSecondAttributesDialogCreated()) {
        pane.getXmlDocument().removeEditListener((MultipleEventListener)secondAttributesDialog.getAttributesPanel());
        secondAttributesDialog.getAttributesPanel().clearSelection();
      }
    }

    // When the attributes dialog is visible, showAttributes(null) clears it while keeping it
    // shown. The second panel is cleared whenever it exists.
    if (isAttributesDialogVisible()) {
      showAttributes((XmlEditorModel)null);
    }
    if (isSecondAttributesDialogCreated()) {
      showSecondAttributes((XmlEditorModel)null);
    }
    if (isXPathDialogVisible()) {
      xPathDialog.clear();
    }
    if (isSearchDialogVisible()) {
      getSearchDialog().updateUIForPane((TextEditorComponent)null);
    }

    // update dialogs
    if (isChooseElementDialogCreated()) {
      getChooseElementDialog().deinstall();
    }
    if (isInsertElementDialogCreated()) {
      getChooserPanel().deinstall();
    }
    if (isInsertIntoDialogVisible()) {
      getInsertIntoDialog().deinstall();
    }

    // An empty status text is shown because no pane is active after deactivation.
    setStatusText("");
  }

  /**
   * Compares two selections element by element, by reference. Two nulls give false, but null
   * against an empty array gives true. For example, [a, b] against [a, c] returns true at i = 1,
   * while [a, b] against [a, b] returns false.
   */
  protected boolean hasSelectionChanged(XmlElement[] a1, XmlElement[] a2) {
    if (a1 == null) {
      return a2 != null;
    }
    if (a2 == null) {
      return true;
    }
    if (a1.length != a2.length) {
      return true;
    }
    for (int i=0; i < a1.length; i++) {
      if (a1[i] != a2[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null unless the pane's document is its XML document. Otherwise it returns the first
   * element of the context selection, or the element at the caret when that selection is null or
   * empty.
   */
  public static XmlElement getSelectedNode(TextEditorComponent pane) {
    if (pane.getXmlDocument() == null) return null;
    if (pane.getXmlDocument() != pane.getDocument()) return null; // no XML Editor document, but just Plain Edit
    XmlElement[] elements = pane.getSelectedElementsOfContext();
    if (elements == null || elements.length == 0) {
      return getCaretNode(pane);
    }
    return elements[0];
  }

  /**
   * Looks up the element at the caret offset in the XML document. For example, a caret at offset
   * 57 returns whichever element getElementAt places at 57.
   */
  public static XmlElement getCaretNode(TextEditorComponent pane) {
    if (pane.getXmlDocument() == null) return null;
    if (pane.getXmlDocument() != pane.getDocument()) return null; // no XML Editor document, but just Plain Edit
    int positionCaret = pane.getCaretPosition();
    return pane.getXmlDocument().getElementAt(positionCaret);
  }

  /**
   * Returns false unless the element is the remembered caret node or the remembered start node.
   * Otherwise it queues a dialog update and an action refresh, and returns true. The remembered
   * nodes are copied into locals so the queued task sees their values from the moment of
   * scheduling.
   */
  public boolean scheduleRefresh(XmlElement element) {
    if (previousCaretNode == element || 
        previousStartNode == element) {
    } else {
      return false;
    }
    final XmlElement previousStartNode = this.previousStartNode;
    final XmlElement node = null;
    final XmlElement previousCaret = this.previousCaretNode;
    final XmlElement caret = null;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // The remembered start node is passed as startSelectedNode with a null previousStart, and
        // the remembered caret is passed as caretForDialogs with a null previousCaret. So a
        // non-null start node takes the first branch of updateDialogs, which resets the status
        // text and the attribute panels.
        updateDialogs(getEditingPane(), previousStartNode, node, previousCaret, caret, false, false);
        EditorKitActions.getInstance().refreshActions();
      }
    });
    return true;
  }

  /**
   * Works out the current selection and caret node, compares them with the remembered state, and
   * when they differ queues updateDialogs with a snapshot before storing the new state. Returns
   * true only when a dialog update was queued.
   */
  public boolean updateSelection(TextEditorComponent pane) {
    XmlElement[] selectedNodes = pane.getSelectedElementsOfContext();
    XmlElement node = getSelectedNode(pane);
    XmlElement caretForDialogs = getCaretNode(pane);

    // A selection is present when its bounds differ. For example, bounds 10 to 10 are just a
    // caret, while 10 to 14 is a selection.
    boolean hasSelection =
      pane.getSelectionStart() != pane.getSelectionEnd();

    // Editor actions depend only on the caret node and on whether a selection exists, so they are
    // refreshed for those two changes alone.
    if (caretForDialogs != previousCaretNode ||
        hasSelection != previousHasSelection) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          EditorKitActions.getInstance().refreshActions();
        }
      });
    }

    boolean refreshDialogs = (node != previousStartNode ||
                              caretForDialogs != previousCaretNode ||
                              previousHasSelection != hasSelection ||
                              hasSelectionChanged(selectedNodes,
                                                  previousNodes));
    // This check only runs when nothing else has changed and a caret node exists. It reads the
    // parser through the caret node's document, cast to EditorDocument.
    if (!refreshDialogs && caretForDialogs != null) {
      XmlElement lastChild = caretForDialogs.getLastChild();
      if (lastChild != null && lastChild instanceof XmlEditorModel) {
        // a last child with content spec type 4 forces a refresh
        if (((EditorDocument)caretForDialogs.getDocument()).getXmlParser().getElementContentSpecType((XmlEditorModel)lastChild) == 4) {
          refreshDialogs = true;
        }
      }
    }

    if (!refreshDialogs) return false;

    // refresh the dialogs later on the event dispatch thread
    final TextEditorComponent editor = pane;
    final XmlElement node2 = node;
    final XmlElement previousStart = previousStartNode;
    final XmlElement caret = caretForDialogs;
    final XmlElement previousCaret = previousCaretNode;
    final boolean selectionChanged1 = hasSelection != previousHasSelection;
    final boolean selectionChanged2 = hasSelectionChanged(selectedNodes,
                                                    previousNodes);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        updateDialogs(editor, node2, previousStart, caret,
                      previousCaret, selectionChanged1, selectionChanged2);
      }
    });

    // The remembered state is stored only after a refresh has been queued. When nothing has
    // changed, the method returns before this point and the stored state stays as it was.
    previousNodes = selectedNodes;
    previousStartNode = node;
    previousCaretNode = caretForDialogs;
    previousHasSelection = hasSelection;
    return true;
  }

  /**
   * Runs on the event thread with the snapshot taken by updateSelection or scheduleRefresh. The
   * selection info is refreshed whenever it is visible. The status text and attribute panels
   * change when the start node or either selection flag changed; otherwise only the status text
   * follows a moved caret. The tree caret and the chooser dialogs are updated in every case.
   */
  protected void updateDialogs(TextEditorComponent editor, 
                               XmlElement startSelectedNode,
                               XmlElement previousStart, 
                               XmlElement caretForDialogs,
                               XmlElement previousCaret,
                               boolean selectionChanged1,
                               boolean selectionChanged2) {
    // the editor pane may be different by now
    if (editor != getEditingPane()) return;
    if (isSelectionInfoVisible()) {
      selectionInfoDialog.showInfoDialog(com.zalbenix.xmleditor.help.HelpTextFactory.createHelpInfo(startSelectedNode));
    }
    if (startSelectedNode != previousStart ||
        selectionChanged1 ||
        selectionChanged2) {
      // The status text falls back in order: the tag of the start node, then the tag of the caret
      // node, then an empty string.
      setStatusText(startSelectedNode != null ? startSelectedNode.getTagName() : caretForDialogs != null ? caretForDialogs.getTagName() : "");

      // use the selected model node, or the last child of the selection
      // when it is of type 1 or 3
      XmlEditorModel n = null;
      if (startSelectedNode instanceof XmlEditorModel) {
        n = (XmlEditorModel)startSelectedNode;
      } else if (startSelectedNode != null) {
        XmlElement n1 = startSelectedNode.getLastChild();
        if (n1 != null && (n1.getLineNumber() == 1 || n1.getLineNumber() == 3)) {
          n = (XmlEditorModel)n1;
        }
      }
      // n may still be null here, for a null start node or an unmatched last child. Passing null
      // clears the panels.
      if (isAttributesDialogVisible()) {
        showAttributes(n);
      }
      if (isSecondAttributesDialogCreated()) {
        showSecondAttributes(n);
      }
    } else if (caretForDialogs != previousCaret) {
      setStatusText(caretForDialogs != null ? caretForDialogs.getTagName() : "");
    }

    // The tree receives both the old and the new caret node, so it can move its caret mark from
    // one to the other.
    XMLTree tree = editor.getTree();
    if (tree != null) {
      tree.updateCaret(previousCaret, caretForDialogs);
    }

    // showChooseElementDialog reads the field directly, so it is only called here after the
    // visibility check has shown the dialog exists.
    if (isChooseElementDialogVisible()) {
      showChooseElementDialog(startSelectedNode);
    }
    if (isInsertElementDialogCreated()) {
      updateInsertElementDialog(startSelectedNode);
    }
  }

  /**
   * Only events that add elements trigger an update. An event that only removes elements is
   * ignored. The update uses the tracked editing pane, not the event's source.
   */
  public void selectionChanged(SelectionEvent2 se) {
    XmlElement[] added = se.getAdded();
    if (added != null && added.length > 0) {
      updateSelection(getEditingPane());
    }
  }

  /**
   * Unregisters with the dialog state director under the same key that getHistoryDialog used to
   * register it.
   */
  public void disposeHistoryDialog() {
    if (historyDialog != null) {
      XMLEditor.getInstance().getDialogStateDirector().unregister("com.zalbenix.xmleditor.dialogs.HistoryDialog");
      XMLEditor.getInstance().removeLocaleChangeListener(historyDialog);
      XMLEditor.getInstance().removeLAFActionListener(historyDialog);
      historyDialog = null;
    }
  }

  public void showHistoryDialog() {
    getHistoryDialog().show();
  }

  /**
   * Like the other getters, this creates the dialog on first call, registers it for locale and
   * look-and-feel changes, and returns the same instance until the matching dispose method clears
   * it.
   */
  public HistoryDialog getHistoryDialog() {
    if (historyDialog == null) {
      historyDialog = new HistoryDialog(XMLEditor.getInstance().getFrame());
      XMLEditor.getInstance().getDialogStateDirector().register("com.zalbenix.xmleditor.dialogs.HistoryDialog", historyDialog);
      XMLEditor.getInstance().addLocaleChangeListener(historyDialog);
      XMLEditor.getInstance().addLAFActionListener(historyDialog);
    }
    return historyDialog;
  }

  /**
   * The coordinates -1, -1 make the insert menu pop up at the caret.
   */
  public int chooseElementToInsert(XmlElement parent) {
    return showInsertElementMenu(parent, -1, -1);
  }

  /**
   * In menu mode, builds a popup of insertable elements for parent at the current selection and
   * shows it at x, y, or at the caret for -1, -1. The method then returns CANCELLED at once. In
   * dialog mode, it shows the choose-element dialog and returns INSERTED only when its user action
   * is "insert".
   */
  public int showInsertElementMenu(XmlElement parent, int x, int y) {
    int result = CANCELLED;
    if ("xmleditor.ini.chooseelementmenu".equals(getEditorProperty("xmleditor.ini.chooseelementwidget"))) {
      XmlEditorBaseDialog builder = getElementMenuBuilder();
      XMLEditor ed = XMLEditor.getInstance();
      TextEditorComponent tec = ed.getCurrentEditingPane();
      // The menu is built for the current editing pane taken from XMLEditor, not for the pane this
      // manager tracks. That pane must exist and must have an editor.
      FittingPopupMenu subMenu = builder.getInsertableList(tec, parent, 
        tec.getEditor().isEditing(), 
        tec.getSelectionStart(), tec.getSelectionEnd());
      if (x == -1 && y == -1) { // auto-popup on caret
        Point point = getPopupLocation(tec);
        x = point.x;
        y = point.y;
      }
      subMenu.show(tec.getComponent(), x, y);
      subMenu.requestFocus();
    } else {
      InsertElementDialog dialog = getChooseElementDialog();
      dialog.showInsertElementDialog(parent);
      if (dialog.getUserAction() == "insert") {
        result = INSERTED;
      }
    }
    return result;
  }

  /**
   * Returns the top-left corner of the caret's view rectangle, in the pane's coordinates. For
   * example, a caret drawn at 120, 40 gives Point(120, 40). Panes other than XMLEditorPane, and
   * carets whose position modelToView rejects, give 0, 0.
   */
  public static Point getPopupLocation(TextEditorComponent editor) {
    int x = 0;
    int y = 0;
    if (editor instanceof XMLEditorPane) {
      XMLEditorPane xmlEditor = ((XMLEditorPane)editor);
      try {
        Rectangle r = xmlEditor.modelToView(xmlEditor.getCaret().getDot());
        r = r.getBounds();
        x = r.x;
        y = r.y;
      } catch (BadLocationException bl) {
        System.err.println("Exception in getXYForShowing " + bl);
      }
    }
    return new Point(x, y);
  }

  /**
   * The inline counterpart of showInsertElementMenu. The menu or dialog offers elements creatable
   * inside parent at child index and text position pos, and the return codes follow the same
   * rules.
   */
  public int showInlineElementMenu(EditableElement parent, int index, int pos, 
      int x, int y) {
    int result = CANCELLED;
    if (getEditorProperty("xmleditor.ini.chooseelementwidget") == "xmleditor.ini.chooseelementmenu") {
      XmlEditorBaseDialog builder = getElementMenuBuilder();
      XMLEditor ed = XMLEditor.getInstance();
      TextEditorComponent tec = ed.getCurrentEditingPane();
      JPopupMenu popup = builder.getCreatableInlineList(tec, parent, index, pos);
      if (x == -1 && y == -1) { // auto-popup on caret
        Point point = getPopupLocation(tec);
        x = point.x;
        y = point.y;
      }
      popup.show(tec.getComponent(), x, y);
      // Focus goes to the popup's component, so keyboard selection works right after it opens.
      popup.getComponent().requestFocus();
    } else {
      InsertElementDialog dialog = getChooseElementDialog();
      dialog.showInsertInlineElementDialog(parent, index, pos);
      if (dialog.getUserAction() == "insert") {
        result = INSERTED;
      }
    }
    return result;
  }

  /**
   * Created without modality through the false argument, and registered with the dialog state
   * director under the CharacterMapDialog key.
   */
  public CommandDialog getCharacterMapDialog() {
    if (characterMapDialog == null) {
      characterMapDialog = new CommandDialog(XMLEditor.getInstance().getFrame(), false);
      com.zalbenix.xmleditor.XMLEditor.getInstance().addLocaleChangeListener(characterMapDialog);
      com.zalbenix.xmleditor.XMLEditor.getInstance().addLAFActionListener(characterMapDialog);
      XMLEditor.getInstance().getDialogStateDirector().register("com.zalbenix.xmleditor.dialogs.CharacterMapDialog", characterMapDialog);
    }
    return characterMapDialog;
  }

  public boolean isAttributesDialogCreated() {
    return attributesDialog != null;
  }

  public boolean isAttributesDialogVisible() {
    if (attributesDialog == null) return false;
    return attributesDialog.isVisible();
  }

  /**
   * The first call attaches the dialog's panel as an edit listener on the current editing pane's
   * XML document, so that pane and its document must exist at that moment. The dialog also starts
   * with the editor's current filter and listens for pending save events.
   */
  public ShowAttributesDialog getAttributesDialog() {
    if (attributesDialog == null) {
      attributesDialog = new ShowAttributesDialog(XMLEditor.getInstance().getFrame(), false);
      com.zalbenix.xmleditor.XMLEditor.getInstance().addLocaleChangeListener(attributesDialog);
      com.zalbenix.xmleditor.XMLEditor.getInstance().addLAFActionListener(attributesDialog);
      com.zalbenix.xmleditor.XMLEditor.getInstance().getCurrentEditingPane().getXmlDocument().addEditListener((MultipleEventListener)attributesDialog.getAttributesPanel());
      com.zalbenix.xmleditor.XMLEditor.getInstance().getDialogStateDirector().register("com.zalbenix.xmleditor.dialogs.ShowAttributesDialog", attributesDialog);
      SaveManager.addPendingEventsListener(attributesDialog);
      attributesDialog.setFilter(XMLEditor.getInstance().getFilter());
    }
    return attributesDialog;
  }

  /**
   * Edit listeners are removed from the pane this manager tracks, which is the pane that
   * onPaneActivated attached them to.
   */
  public void disposeAttributesDialog() {
    if (attributesDialog != null) {
      if (getEditingPane() != null && getEditingPane().getXmlDocument() != null) {
        getEditingPane().getXmlDocument().removeEditListener((MultipleEventListener)attributesDialog.getAttributesPanel());
      }
      com.zalbenix.xmleditor.XMLEditor.getInstance().removeLocaleChangeListener(attributesDialog);
      com.zalbenix.xmleditor.XMLEditor.getInstance().removeLAFActionListener(attributesDialog);
      com.zalbenix.xmleditor.XMLEditor.getInstance().getDialogStateDirector().unregister("com.zalbenix.xmleditor.dialogs.ShowAttributesDialog");
      SaveManager.removePendingEventsListener(attributesDialog);
      attributesDialog = null;
    }
  }

  /**
   * Passes the element to the panel together with the string form of its StyleResolver.SpecialName
   * attribute, or null when that attribute is absent. A null element clears the panel. The call
   * also opens the dialog when it is not showing, creating it first if needed.
   */
  protected void showAttributes(XmlEditorModel n) {
    if (n != null) {
      Value preserve = (Value)n.getAttribute(StyleResolver.SpecialName);
      String sValue = null;
      if (preserve != null) {
        sValue = preserve.getValueAsString();
      }
      getAttributesDialog().getAttributesPanel().showElement(n, sValue);
    } else {
      getAttributesDialog().getAttributesPanel().clearSelection();
    }
    if (!getAttributesDialog().isShowing()) {
      getAttributesDialog().show();
    }
  }
  
  /**
   * getSelectedNode returns an XmlEditorModel here, so the instanceof test fails only when it
   * returns null, which clears the dialog.
   */
  public void refreshAttributesForCaret() {
    XmlEditorModel n = com.zalbenix.xmleditor.XMLEditor.getInstance().getCurrentEditingPane().getSelectedNode();
    if (n instanceof XmlEditorModel) {
      showAttributes(n);
    } else {
      showAttributes((XmlEditorModel)null);
    }
  }

  /**
   * Both arguments flow into showAttributes, so the dialog is filled and opened as described
   * there.
   */
  public void showAttributesFor(XmlEditorModel n, boolean viewOnly) {
    showAttributes(n);
  }

  public boolean isSecondAttributesDialogCreated() {
    return secondAttributesDialog != null;
  }

  /**
   * Unlike the first attributes dialog, this panel is not registered with the dialog state
   * director. It only attaches an edit listener when a current pane with an XML document exists.
   */
  public AttributesPanel getSecondAttributesDialog() {
    if (secondAttributesDialog == null) {
      secondAttributesDialog = new AttributesPanel(XMLEditor.getInstance().getFrame());
      XMLEditor.getInstance().addLocaleChangeListener(secondAttributesDialog);
      XMLEditor.getInstance().addLAFActionListener(secondAttributesDialog);
      if (XMLEditor.getInstance().getCurrentEditingPane() != null &&
          XMLEditor.getInstance().getCurrentEditingPane().getXmlDocument() != null) {
        XMLEditor.getInstance().getCurrentEditingPane().getXmlDocument().addEditListener((MultipleEventListener)secondAttributesDialog.getAttributesPanel());
      }
      SaveManager.addPendingEventsListener(secondAttributesDialog);
      secondAttributesDialog.setFilter(XMLEditor.getInstance().getFilter());
    }
    return secondAttributesDialog;
  }

  public void disposeSecondAttributesDialog() {
    if (secondAttributesDialog != null) {
      if (getEditingPane() != null && getEditingPane().getXmlDocument() != null) {
        getEditingPane().getXmlDocument().removeEditListener((MultipleEventListener)secondAttributesDialog.getAttributesPanel());
      }
      XMLEditor.getInstance().removeLocaleChangeListener(secondAttributesDialog);
      XMLEditor.getInstance().removeLAFActionListener(secondAttributesDialog);
      SaveManager.removePendingEventsListener(secondAttributesDialog);
      secondAttributesDialog = null;
    }
  }

  /**
   * Fills or clears the panel like showAttributes, but never opens a window.
   */
  protected void showSecondAttributes(XmlEditorModel n) {
    if (n != null) {
      Value preserve = (Value)n.getAttribute(StyleResolver.SpecialName);
      String sValue = null;
      if (preserve != null) {
        sValue = preserve.getValueAsString();
      }
      getSecondAttributesDialog().getAttributesPanel().showElement(n, sValue);
    } else {
      getSecondAttributesDialog().getAttributesPanel().clearSelection();
    }
  }

  public boolean isSelectionInfoVisible() {
    if (selectionInfoDialog == null) return false;
    return selectionInfoDialog.isVisible();
  }

  public SelectionInfoDialog getSelectionInfoDialog() {
    if (selectionInfoDialog == null) {
      selectionInfoDialog = new SelectionInfoDialog(XMLEditor.getInstance().getFrame(), false);
      XMLEditor.getInstance().addLocaleChangeListener(selectionInfoDialog);
      XMLEditor.getInstance().addLAFActionListener(selectionInfoDialog);
      XMLEditor.getInstance().getDialogStateDirector().register("com.zalbenix.xmleditor.dialogs.SelectionInfoDialog", selectionInfoDialog);
    }
    return selectionInfoDialog;
  }

  public void disposeSelectionInfoDialog() {
    if (selectionInfoDialog != null) {
      XMLEditor.getInstance().removeLocaleChangeListener(selectionInfoDialog);
      XMLEditor.getInstance().removeLAFActionListener(selectionInfoDialog);
      XMLEditor.getInstance().getDialogStateDirector().unregister("com.zalbenix.xmleditor.dialogs.SelectionInfoDialog");
      selectionInfoDialog = null;
    }
  }

  /**
   * Opens the selection info dialog with help text built for n, creating the dialog if needed.
   */
  public void showSelectionInfo(XmlElement n) {
    getSelectionInfoDialog().showInfoDialog(com.zalbenix.xmleditor.help.HelpTextFactory.createHelpInfo(n));
  }

  public EditPiDialog getElementDialog() {
    if (elementDialog == null) {
      elementDialog = new EditPiDialog(XMLEditor.getInstance().getFrame(), false);
      com.zalbenix.xmleditor.XMLEditor.getInstance().addLocaleChangeListener(elementDialog);
      com.zalbenix.xmleditor.XMLEditor.getInstance().addLAFActionListener(elementDialog);
    }
    return elementDialog;
  }

  /**
   * The element is set before the dialog becomes visible, so the dialog opens with that element
   * already in place.
   */
  public void showElementDialog(SystemIdentified element) {
    EditPiDialog dialog = getElementDialog();
    dialog.setElement(element);
    dialog.setVisible(true);
  }

  public void disposeElementDialog() {
    if (elementDialog != null) {
      com.zalbenix.xmleditor.XMLEditor.getInstance().removeLocaleChangeListener(elementDialog);
      com.zalbenix.xmleditor.XMLEditor.getInstance().removeLAFActionListener(elementDialog);
      elementDialog = null;
    }
  }

  /**
   * Loads the current document into the dialog before showing it.
   */
  public void showDocumentInfo() {
    EditorDocument document = XMLEditor.getInstance().getCurrentDocument();
    getDocumentInfoDialog().setXMLDocument(document);
    getDocumentInfoDialog().show();
  }

  public PrologPIDialog getDocumentInfoDialog() {
    if (documentInfoDialog == null) {
      documentInfoDialog = new PrologPIDialog(XMLEditor.getInstance().getFrame(), false);
      XMLEditor.getInstance().addLocaleChangeListener(documentInfoDialog);
      XMLEditor.getInstance().addLAFActionListener(documentInfoDialog);
    }
    return documentInfoDialog;
  }

  public void disposeDocumentInfoDialog() {
    if (documentInfoDialog != null) {
      XMLEditor.getInstance().removeLocaleChangeListener(documentInfoDialog);
      XMLEditor.getInstance().removeLAFActionListener(documentInfoDialog);
      documentInfoDialog = null;
    }
  }

  public boolean isInsertIntoDialogVisible() {
    if (insertIntoDialog == null) return false;
    return insertIntoDialog.isVisible();
  }
  public InsertEntitiesDialog getInsertIntoDialog() {
    if (insertIntoDialog == null) {
      insertIntoDialog = new InsertEntitiesDialog(XMLEditor.getInstance().getFrame(), false);
      XMLEditor.getInstance().addLocaleChangeListener(insertIntoDialog);
      XMLEditor.getInstance().addLAFActionListener(insertIntoDialog);
      if (getAbstractEditorPane() != null) {
        insertIntoDialog.install(getAbstractEditorPane());
      }
    }
    return insertIntoDialog;
  }

  public void disposeInsertIntoDialog() {
    if (insertIntoDialog != null) {
      XMLEditor.getInstance().removeLocaleChangeListener(insertIntoDialog);
      XMLEditor.getInstance().removeLAFActionListener(insertIntoDialog);
      insertIntoDialog = null;
    }
  }

  /**
   * A null parent does nothing. The entities come from the entity store of the parent's own
   * document. The target element, child index and text position are all set before the dialog is
   * shown.
   */
  public void showInsertIntoDialog(XmlElement parent, int index, int pos) {

    if (parent == null) return;

    EditorDocument doc = (EditorDocument)parent.getDocument();
    getInsertIntoDialog().addEntities(doc.getEntityStore());
    getInsertIntoDialog().setInsertIntoElement(parent);
    getInsertIntoDialog().setInsertIntoIndex(index);
    getInsertIntoDialog().setInsertIntoPosition(pos);
    getInsertIntoDialog().show();
  }

  public EntitiesDialog getEntitiesDialog() {
    if (entitiesDialog == null) {
      entitiesDialog = new EntitiesDialog(XMLEditor.getInstance().getFrame(), false);
      XMLEditor.getInstance().addLocaleChangeListener(entitiesDialog);
      XMLEditor.getInstance().addLAFActionListener(entitiesDialog);
    }
    return entitiesDialog;
  }

  public void disposeEntitiesDialog() {
    if (entitiesDialog != null) {
      XMLEditor.getInstance().removeLocaleChangeListener(entitiesDialog);
      XMLEditor.getInstance().removeLAFActionListener(entitiesDialog);
      entitiesDialog = null;
    }
  }

  /**
   * The entities come from the document's entity store, and the notations come from its validator.
   * Both are added before the dialog is shown.
   */
  public void showEntitiesDialog() {
    EditorDocument doc = XMLEditor.getInstance().getCurrentDocument();
    getEntitiesDialog().addEntities(doc.getEntityStore());
    getEntitiesDialog().addNotations(doc.getValidator());
    getEntitiesDialog().show();
  }

  public NotationsDialog getNotationsDialog() {
    if (notationsDialog == null) {
      notationsDialog = new NotationsDialog(XMLEditor.getInstance().getFrame(), false);
      XMLEditor.getInstance().addLocaleChangeListener(notationsDialog);
      XMLEditor.getInstance().addLAFActionListener(notationsDialog);
    }
    return notationsDialog;
  }

  public void disposeNotationsDialog() {
    if (notationsDialog != null) {
      XMLEditor.getInstance().removeLocaleChangeListener(notationsDialog);
      XMLEditor.getInstance().removeLAFActionListener(notationsDialog);
      notationsDialog = null;
    }
  }

  public void showNotationsDialog() {
    EditorDocument doc = XMLEditor.getInstance().getCurrentDocument();
    getNotationsDialog().addNotations(doc.getValidator());
    getNotationsDialog().show();
  }

  public boolean isSearchDialogVisible() {
    if (searchDialog == null) return false;
    return searchDialog.isVisible();
  }

  public SearchReplaceDialog getSearchDialog() {
    if (searchDialog == null) {
      searchDialog = new SearchReplaceDialog(XMLEditor.getInstance().getFrame(), false);
      XMLEditor.getInstance().addLocaleChangeListener(searchDialog);
      XMLEditor.getInstance().addLAFActionListener(searchDialog);
    }
    return searchDialog;
  }

  public void disposeSearchDialog() {
    if (searchDialog != null) {
      XMLEditor.getInstance().removeLocaleChangeListener(searchDialog);
      XMLEditor.getInstance().removeLAFActionListener(searchDialog);
      searchDialog = null;
    }
  }

  /**
   * The dialog is adjusted to the current pane, and the search field is pre-filled with that
   * pane's selected text before showing.
   */
  public void showSearchDialog() {
    TextEditorComponent tec = XMLEditor.getInstance().getCurrentEditingPane();
    getSearchDialog().updateUIForPane(tec);
    getSearchDialog().setSearchedFor(tec.getSelectedText());
    getSearchDialog().show();
  }

  public boolean isChooseElementDialogCreated() {
    return chooseElementDialog != null;
  }

  public boolean isChooseElementDialogVisible() {
    if (chooseElementDialog == null) return false;
    return chooseElementDialog.isVisible();
  }

  /**
   * A newly created dialog is installed into the tracked pane when there is one, and it starts
   * with the editor's current filter.
   */
  public InsertElementDialog getChooseElementDialog() {
    if (chooseElementDialog == null) {
      chooseElementDialog = new InsertElementDialog(XMLEditor.getInstance().getFrame(), false);
      XMLEditor.getInstance().addLocaleChangeListener(chooseElementDialog);
      XMLEditor.getInstance().addLAFActionListener(chooseElementDialog);
      XMLEditor.getInstance().getDialogStateDirector().register("com.zalbenix.xmleditor.dialogs.ChooseElementDialog", chooseElementDialog);
      if (getEditingPane() != null) {
        chooseElementDialog.install(getEditingPane());
      }
      chooseElementDialog.setFilter(XMLEditor.getInstance().getFilter());
    }
    return chooseElementDialog;
  }

  public void disposeChooseElementDialog() {
    if (chooseElementDialog != null) {
      XMLEditor.getInstance().removeLocaleChangeListener(chooseElementDialog);
      XMLEditor.getInstance().removeLAFActionListener(chooseElementDialog);
      chooseElementDialog = null;
      XMLEditor.getInstance().getDialogStateDirector().unregister("com.zalbenix.xmleditor.dialogs.ChooseElementDialog");
    }
  }

  /**
   * Uses the field directly, so the dialog must already exist. It shows the choices for
   * currentElement when a pane and an element exist; otherwise it shows the dialog cleared.
   */
  public void showChooseElementDialog(XmlElement currentElement) {
    if (XMLEditor.getCurrentEditingPane() != null && currentElement != null) {
      chooseElementDialog.showInsertElementDialog(currentElement);
    } else {
      chooseElementDialog.clear();
      chooseElementDialog.show();
    }
  }

  public boolean isInsertElementDialogCreated() {
    return insertElementDialog != null;
  }

  /**
   * Creates the embedded chooser panel on first use. It is installed into the tracked pane when
   * there is one, and starts with the editor's filter.
   */
  public ChooserPanel getChooserPanel() {
    if (insertElementDialog == null) {
      insertElementDialog = new ChooserPanel();
      XMLEditor.getInstance().addLocaleChangeListener(insertElementDialog);
      XMLEditor.getInstance().addLAFActionListener(insertElementDialog);
      if (getEditingPane() != null) {
        insertElementDialog.install(getEditingPane());
      }
      insertElementDialog.setFilter(XMLEditor.getInstance().getFilter());
    }
    return insertElementDialog;
  }

  public void disposeInsertElementDialog() {
    if (insertElementDialog != null) {
      XMLEditor.getInstance().removeLocaleChangeListener(insertElementDialog);
      XMLEditor.getInstance().removeLAFActionListener(insertElementDialog);
      insertElementDialog = null;
    }
  }

  /**
   * Reads the field directly, so the panel must already exist. updateDialogs only calls this after
   * checking that the panel was created. A null element, or no current pane, clears the panel.
   */
  public void updateInsertElementDialog(XmlElement currentElement) {
    if (XMLEditor.getCurrentEditingPane() != null && currentElement != null) {
      insertElementDialog.setInsertElement(currentElement);
    } else {
      insertElementDialog.clear();
    }
  }

  public boolean isElementMenuBuilderCreated() {
    return elementMenuBuilder != null;
  }

  public XmlEditorBaseDialog getElementMenuBuilder() {
    if (elementMenuBuilder == null) {
      elementMenuBuilder = new XmlEditorBaseDialog();
      XMLEditor.getInstance().addLocaleChangeListener(elementMenuBuilder);
      XMLEditor.getInstance().addLAFActionListener(elementMenuBuilder);
      elementMenuBuilder.setFilter(XMLEditor.getInstance().getFilter());
    }
    return elementMenuBuilder;
  }

  public void disposeElementMenuBuilder() {
    if (elementMenuBuilder != null) {
      XMLEditor.getInstance().removeLocaleChangeListener(elementMenuBuilder);
      XMLEditor.getInstance().removeLAFActionListener(elementMenuBuilder);
      elementMenuBuilder = null;
    }
  }

  public SpellCheckContextMenu getPopupList() {
    if (popupList == null) {
      popupList = new SpellCheckContextMenu();
      XMLEditor.getInstance().addLocaleChangeListener(popupList);
      XMLEditor.getInstance().addLAFActionListener(popupList);
    }
    return popupList;
  }

  public void disposePopupList() {
    if (popupList != null) {
      XMLEditor.getInstance().removeLocaleChangeListener(popupList);
      XMLEditor.getInstance().removeLAFActionListener(popupList);
      popupList = null;
    }
  }

  /**
   * Shows the spell-check context menu at x, y in the given component's coordinates. The parent
   * argument is not passed on.
   */
  public void showPopupList(XmlElement parent, Component component, int x, int y) {
    getPopupList().showIt(component, x, y);
  }

  public void showXPathDialog() {
    getXPathDialog().show();
  }

  public boolean isXPathDialogVisible() {
    if (xPathDialog == null) return false;
    return xPathDialog.isVisible();
  }
  
  public XPathDialog getXPathDialog() {
    if (xPathDialog == null) {
      xPathDialog = new XPathDialog(XMLEditor.getInstance().getFrame());
      XMLEditor.getInstance().getDialogStateDirector().register("com.zalbenix.xmleditor.dialogs.XPathDialog", xPathDialog);
      XMLEditor.getInstance().addLocaleChangeListener(xPathDialog);
      XMLEditor.getInstance().addLAFActionListener(xPathDialog);
    }
    return xPathDialog;
  }

  public void disposeXPathDialog() {
    if (xPathDialog != null) {
      XMLEditor.getInstance().getDialogStateDirector().unregister("com.zalbenix.xmleditor.dialogs.XPathDialog");
      XMLEditor.getInstance().removeLocaleChangeListener(xPathDialog);
      XMLEditor.getInstance().removeLAFActionListener(xPathDialog);
      xPathDialog = null;
    }
  }


  /**
   * Despite its name, this returns the choose-element dialog, not the ChooserPanel held in the
   * insertElementDialog field.
   */
  public InsertElementDialog getInsertElementDialog() {
    return getChooseElementDialog();
  }

  public void showInsertElementDialog(XmlElement parent) {
    chooseElementToInsert(parent);
  }

  /**
   * Returns the second attributes panel, creating it if needed.
   */
  public AttributesPanel getAttributesPanel() {
    return getSecondAttributesDialog();
  }

  /**
   * The floating frames of the window layouts: the attributes dialog is the top one, the
   * element chooser the bottom one.
   */
  public boolean hasAttributesFrame() {
    return isAttributesDialogCreated();
  }

  public ShowAttributesDialog getAttributesFrame() {
    return getAttributesDialog();
  }

  public boolean isTopDialogVisible() {
    return isAttributesDialogVisible();
  }

  public ShowAttributesDialog getTopDialog() {
    return getAttributesDialog();
  }

  public boolean isAttributeDialogShown() {
    return isAttributesDialogVisible();
  }

  public ShowAttributesDialog getAttributeDialog() {
    return getAttributesDialog();
  }

  public boolean hasChooserFrame() {
    return isChooseElementDialogCreated();
  }

  public InsertElementDialog getChooserFrame() {
    return getChooseElementDialog();
  }

  public boolean isBottomDialogVisible() {
    return isChooseElementDialogVisible();
  }

  public InsertElementDialog getBottomDialog() {
    return getChooseElementDialog();
  }

  /**
   * Forwards both arguments to showAttributesFor.
   */
  public void showAttributesDialog(XmlEditorModel n, boolean viewOnly) {
    showAttributesFor(n, viewOnly);
  }

  public void showDetailsDialog(SystemIdentified element) {
    showElementDialog(element);
  }

  public void showNodePopup(XmlElement parent, Component component, int x, int y) {
    showPopupList(parent, component, x, y);
  }

  public SpellCheckContextMenu getPluginMenus() {
    return getPopupList();
  }

  public void showSearchAndReplaceDialog() {
    showSearchDialog();
  }

  /**
   * Opens the entities dialog to insert into parent at index and pos.
   */
  public void selectElement(XmlElement parent, int index, int pos) {
    showInsertIntoDialog(parent, index, pos);
  }

  /**
   * Panes other than XMLEditorPane (source view, print preview, plug-in pane) tell the director
   * of their switch in, selection changes and switch out under these names.
   */
  public void registerComponent(TextEditorComponent pane) {
    onPaneActivated(pane);
  }

  public void removeComponent(TextEditorComponent pane) {
    onPaneActivated(pane);
  }

  /**
   * This method, the single-argument updateDialogs and discardPending all route to
   * updateSelection. The single-argument updateDialogs is an overload separate from the
   * seven-argument one that does the work on the event thread.
   */
  public void updateForComponent(TextEditorComponent pane) {
    updateSelection(pane);
  }

  public void updateDialogs(TextEditorComponent pane) {
    updateSelection(pane);
  }

  public void discardPending(TextEditorComponent pane) {
    updateSelection(pane);
  }

  /**
   * unregisterComponent and flushPending both route to onPaneDeactivated, which clears the tracked
   * pane and the remembered selection.
   */
  public void unregisterComponent(TextEditorComponent pane) {
    onPaneDeactivated(pane);
  }

  public void flushPending(TextEditorComponent pane) {
    onPaneDeactivated(pane);
  }
}
