/*
 * A source-text pane that plugs into the editor as a TextEditorComponent. It uses the shared kit
 * registered for text/xml, refreshes the shared editor actions on every caret move, and checks
 * validity before its own document is saved. The constructor subscribes to save, look-and-feel and
 * caret events, and reinitialize removes those same subscriptions before teardown.
 * releaseResources and flushPending register and unregister the pane with the dialog director
 * around switching in and out. Node queries return null or false, and validate either rebuilds
 * parse information or builds a tree document from the text.
 */
package com.zalbenix.xmleditor.sourceview;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.event.SelectionListener2;
import com.zalbenix.text.sourceview.XMLSourcePane;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.ClipboardUtils;
import com.zalbenix.xml.XMLLibraryFactory;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.PaneSwitcher;
import com.zalbenix.xmleditor.model.SaveManager;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.actions.EditorKitActions;
import com.zalbenix.xmleditor.utils.EditorSearch;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.awt.datatransfer.Transferable;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

public class XMLSourceEditor extends XMLSourcePane
    implements TextEditorComponent, SaveManager.DocumentSaveListener, CaretListener {

  /**
   * One kit instance is returned to every pane by createDefaultEditorKit, so all panes share its
   * state.
   */
  public static XMLSourceEditorKit sharedXMLEditorKit = new XMLSourceEditorKit();

  /**
   * Keymap name taken from this class through GuiUtils.getClassName.
   */
  public static String DEFAULT_KEYMAP = GuiUtils.getClassName(XMLSourceEditor.class);

  static {
    // Runs once when the class loads, so JEditorPane creates this package's kit, by class name,
    // for text/xml content.
    JEditorPane.registerEditorKitForContentType("text/xml",
        "com.zalbenix.xmleditor.sourceview.XMLSourceEditorKit");
  }

  protected EditorKit createDefaultEditorKit() {
    return sharedXMLEditorKit;
  }

  public XMLSourceEditor() {
    super(XmlEditorSettings.getInstance(), ResourceManager.getInstance());
    // This subscription makes documentWillBeSaved run for every saved document, which is why that
    // method checks the document's identity.
    SaveManager.addDocumentSaveListener(this);
    XMLEditor.getInstance();
    XMLEditor.addLAFActionListener(this);
    addCaretListener(this);
  }

  /**
   * Synchronized; each caret move makes the shared editor actions refresh their state.
   */
  public synchronized void caretUpdate(CaretEvent e) {
    EditorKitActions.getInstance().refreshActions();
  }

  public ClipboardUtils.ClipboardListener getClipboardListener2() {
    return EditorKitActions.getInstance();
  }

  /**
   * Removes each subscription made in the constructor and then runs the superclass teardown; a
   * pane should get this call once it is no longer used.
   */
  public void reinitialize() {
    removeCaretListener(this);
    SaveManager.removeDocumentSaveListener(this);
    XMLEditor.getInstance();
    XMLEditor.removeLAFActionListener(this);
    super.prepareToDie();
  }

  /**
   * Runs when the pane becomes active. The superclass prepares for switch-in first, and then the
   * dialog director and view menu are pointed at this pane.
   */
  public void releaseResources() {
    super.prepareForSwitchIn();
    XMLEditor.getInstance().getDialogDirector().registerComponent(this);
    XMLEditor.getInstance().getDialogDirector().updateForComponent(this);
    XMLEditor.setViewMenuItems(this);
  }

  public void addTextListener(SelectionListener2 listener) {
    addSelectionListener(listener);
  }

  public void removeTextListener(SelectionListener2 listener) {
    removeSelectionListener(listener);
  }

  public void setStyleSheet(StyleResolver sr) {
    setStyleResolver(sr);
  }

  public boolean canPaste(Transferable contents) {
    return canAcceptTransfer(contents);
  }

  /** As in the other panes: enables copy. */
  public boolean isReadOnly() {
    return canCopy();
  }

  /** As in the other panes: enables cut. */
  public boolean canUndo() {
    return canCut();
  }

  /** As in the other panes: enables commenting, which applies to elements only. */
  public boolean canRedo() {
    return false;
  }

  public java.awt.Component getComponent() {
    return asComponent();
  }

  public boolean isModified() {
    return false;
  }

  public void setDocumentText(XmlElement root) {
  }

  /** Nodes are not inserted into the source text. */
  public void insertNodes(XmlElement[] nodes) {
  }

  public com.zalbenix.xml.SourceLocation getXmlDocument2() {
    return getXmlInfo();
  }

  /**
   * The reverse of releaseResources: the pane is unregistered from the dialog director before the
   * superclass switch-out.
   */
  public void flushPending() {
    XMLEditor.getInstance().getDialogDirector().unregisterComponent(this);
    super.prepareForSwitchOut();
  }

  /**
   * When source is false, the shared resolver is bound to this document, a new locator becomes its
   * xmlInfo, and the result is null. When source is true, a tree document is built from the text.
   * On an XmlEditException, the failing node, if there is one, becomes xmlInfo and null is
   * returned.
   */
  public EditorDocument validate(boolean source) {
    EditorDocument t = null;
    XMLSourceDocument xmlSourceDocument = (XMLSourceDocument) getXMLSourceDocument();
    HistoryInfo chooser = getEditorView().getChooser();
    try {
      if (!source) {
        XMLSourceDocument.getResolver().setXMLSourceDocument(xmlSourceDocument);
        xmlSourceDocument.setXmlInfo(XMLLibraryFactory
            .createLocatorFor(XMLSourceDocument.getResolver(), chooser));
      } else {
        t = PaneSwitcher.createDocumentFromSource((XMLSourceDocument) getXMLSourceDocument());
      }
    } catch (XmlEditException e) {
      if (e.getNode() != null) {
        xmlSourceDocument.setXmlInfo(e.getNode());
      }
      if (t != null) {
        t.commitChanges();
      }
      t = null;
    }
    return t;
  }

  public int findText(String what, int from, int direction, boolean flags) {
    return EditorSearch.findText(this, what, from, direction, flags);
  }

  public REMatch findRegex(String what, int from, RESyntax flags, boolean find) {
    return EditorSearch.findRegex(this, what, from, flags, find);
  }

  /**
   * The three node searches always return null, because this pane works on text and not on a node
   * tree.
   */
  public XmlElement findNextNode(String name, XmlElement node, int startOffset, boolean wrapped) {
    return null;
  }

  public XmlElement findPreviousNode(String name, XmlElement node, int startOffset,
      boolean wrapped) {
    return null;
  }

  public XmlElement findNodeNamed(String name, XmlElement node, int startOffset, boolean wrapped) {
    return null;
  }


  /**
   * Editable offsets run from 0 to length minus one; with 10 characters that is 0 through 9, and
   * with no document no offset is editable.
   */
  public boolean isOffsetEditable(int offset) {
    if (getDocument() == null)
      return false;
    return offset >= 0 && offset < getDocument().getLength();
  }

  public boolean isNodeEditable(XmlElement node) {
    return false;
  }

  public boolean isOffsetVisible(int offset) {
    return offset == 0 || offset == 1;
  }

  /**
   * Checks only this pane's own document. After validate(true), a document with declarations needs
   * the user's confirmation, and any answer other than Yes throws CancelException with the same
   * message.
   */
  public void documentWillBeSaved(Document doc) throws CancelException {
    if (doc == getXMLSourceDocument()) {
      validate(true);
      int dialogResult;
      if (getXMLSourceDocument().hasDeclarations()) {
        dialogResult = JOptionPane.showConfirmDialog(XMLEditor.getInstance(),
            ResourceManager.getResourceString("source.pane.invalid.doc"),
            ResourceManager.getResourceString("xmleditor.creator.error"),
            JOptionPane.YES_NO_OPTION);
        if (dialogResult != JOptionPane.YES_OPTION)
          throw new CancelException(
              ResourceManager.getResourceString("source.pane.invalid.doc"));
      }
    }
  }

} // end class
