/*
 * Base Swing text pane for editing XML documents: it routes mouse and folding events to its own
 * listener list, hands input-method and graphics setup to a lazily built EditorUIDelegate, and
 * handles clipboard paste and selection replacement against an EditorDocument. It also runs an
 * optional background spell checker, whose reported errors are kept in a vector sorted by start
 * offset. Those errors are shifted on each document edit and shown as a suggestions combo in the
 * enclosing JLayeredPane popup layer. Settings come from a PropertiesSource the pane listens to,
 * so toggling options at runtime re-reads flags, starts or stops spell checking, or re-registers
 * tooltips. Callers pair prepareForSwitchIn with prepareForSwitchOut when the pane gains or loses
 * focus as the active editor, and call prepareToDie once at the end to drop listeners, the
 * document and the UI.
 */
package com.zalbenix.text;

import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.datatransfer.ClipboardTransferable;
import com.zalbenix.text.event.FoldEvent;
import com.zalbenix.text.event.FoldEventListener;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.text.event.SelectionEvent2;
import com.zalbenix.text.event.SelectionListener2;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.spellingchecker.ConfiguredSpellingSession;
import com.zalbenix.text.spellingchecker.SpellCheckerThread;
import com.zalbenix.text.spellingchecker.SpellErrorListener;
import com.zalbenix.text.spellingchecker.SpellingError;
import com.zalbenix.text.spellingchecker.SpellingSupport;
import com.zalbenix.text.tree.XMLTree;
import com.zalbenix.text.views.TreeViewLayout;
import com.zalbenix.text.views.FoldingView;
import com.zalbenix.text.views.PseudoElementView2;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.ClipboardUtils;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.Enumerations;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.utils.debug.DebugLog;
import com.wintertree.ssce.SuggestionSet;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.im.InputMethodRequests;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.tree.TreeNode;

@SuppressWarnings("unchecked")
public abstract class XMLEditorPane extends AbstractXMLEditorPane
    implements UILafActionListener, SelectionListener2,
               PropertyChangeListener, MultipleEventListener {
    /**
     * Created lazily by getEditor; setSelectionHandler registers this pane as its listener and
     * prepareToDie unregisters it.
     */
    private XmlEditor selectionHandler;
    private XmlElement leadSelectionElement;
    /**
     * Attached to this pane while set; replaced through setSelectionPainter so the old painter is
     * detached first.
     */
    private HighlightPainter selectionPainter;
    private Frame frame;
    /**
     * When true, getLayoutGraphics hands out one Graphics obtained on first use instead of a new
     * one per call; refreshed from the "xmleditor.ini.cache.graphics" property.
     */
    private boolean cacheGraphics = false;
    protected XMLTree tree;

    protected PropertiesSource properties;
    protected ResourcesSource resources;

    /**
     * Shared by the mouse listeners and the fold listeners and created on the first add of either,
     * so it is null until then.
     */
    protected EventListenerList listenerList;
    private Graphics layoutGraphics = null;
    private EditorUIDelegate support;

    protected MouseMotionListener motionListener;
    /**
     * Mirrors the "xmleditor.ini.x.copy" setting; when true, every caret update with a non-empty
     * selection copies it to the clipboard.
     */
    protected boolean x_copy;
    protected CaretListener myCaretListener;

    private SpellCheckerThread spellCheckerThread;
    /**
     * Copy of the visible rectangle seen by the last paint, used to detect scrolling and refresh
     * the suggestions box.
     */
    private Rectangle lastVisibleRect;
    private SpellCheckReplaceAction replaceAction = new SpellCheckReplaceAction();
    private JComponent suggestionsPanel = new JPanel(new BorderLayout(), true);
    private JComboBox suggestionsCombo = new JComboBox();
    /**
     * Spelling errors reported by the checker thread, kept ordered by spellingComparator through
     * insertionIndex; checkSpellingErrors expects ascending start offsets with no inclusive
     * overlap.
     */
    private Vector spellingErrors;
    /**
     * Reused by getVisibleRect and getBounds to avoid allocating; anyone keeping the value past
     * the call must copy it, as paint does.
     */
    Rectangle visibleRect;
    Rectangle bounds;
    /**
     * Set around programmatic caret moves so myCaretListener neither copies nor refreshes
     * suggestions for them.
     */
    boolean ignoreCaretUpdate;

    /**
     * Synthetic event with a throwaway source, passed to ToolTipManager.mouseExited during
     * teardown so a pending tooltip for this pane is dropped.
     */
    private static final MouseEvent emptyMouseEvent = new MouseEvent(new JComponent() {
    }, 0, 0, 0, 0, 0, 0, false);

    protected static final Cursor TEXT = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
    protected static final Cursor NORMAL = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    protected static final Cursor HAND = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    /**
     * The suggestions combo is wired to replaceAction before anything else, so a pick from the
     * combo always reaches SpellCheckReplaceAction. Settings are read only after this pane is
     * registered as a property listener, which keeps later changes in step.
     */
    public XMLEditorPane(Frame owner, PropertiesSource properties, ResourcesSource resources) {
        suggestionsCombo.addActionListener(replaceAction);
        suggestionsPanel.setOpaque(true);
        suggestionsPanel.add(suggestionsCombo, BorderLayout.CENTER);

        spellingErrors = new Vector();
        visibleRect = new Rectangle();
        bounds = new Rectangle();
        ignoreCaretUpdate = false;
        
        this.properties = properties;
        this.resources = resources;
        this.frame = owner;

        // deze huidige XMLEditorpane
        // krijgt een caretListener, die luistert naar het dot (pos caret) 

        myCaretListener = new CaretListener() {
            // Runs for each caret event that passes fireCaretUpdate; skipped while
            // ignoreCaretUpdate is set, otherwise copies a non-empty selection when x_copy is on
            // and queues a suggestions refresh.
            public void caretUpdate(CaretEvent e) {
                if (isIgnoreCaretUdate()) return;

                if (x_copy == true && e.getDot() != e.getMark()) {
                    copy();
                }
                updateForElement();
            }
        };

        addCaretListener(myCaretListener);
        // Forwards motion events to the overridable mouseDragged and mouseMoved methods below; the
        // same instance is removed again in prepareToDie.
        motionListener = new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                XMLEditorPane.this.mouseDragged(e);
            }

            public void mouseMoved(MouseEvent e) {
                XMLEditorPane.this.mouseMoved(e);
            }
        };
        addMouseMotionListener(motionListener);

        properties.addPropertyChangeListener(this);

        x_copy = properties.getPropertyAsBoolean("xmleditor.ini.x.copy");
        cacheGraphics = properties.getPropertyAsBoolean("xmleditor.ini.cache.graphics", cacheGraphics);

        // Tooltip registration depends on the "xmleditorpane.show.tooltips" setting read just
        // above from the same source.
        handleToolTipManager();
        LicenseManager.ensureInitialized();
    }

    /**
     * Built on first use, so subclasses and constructors may call it before any explicit setup;
     * prepareToDie clears it.
     */
    protected EditorUIDelegate getSupport() {
        if (support == null)
            support = createSupport();
        return support;
    }

    /**
     * On JDK 1.2 or later it tries to build the richer delegate reflectively through a constructor
     * taking this pane; if that gives null, or on older JDKs, the plain EditorUIDelegate is used.
     */
    private EditorUIDelegate createSupport() {
        EditorUIDelegate result = null;
        if (JdkVersion.atLeastJdk12()) {
            result = (EditorUIDelegate) Encodings2.createInstance("com.zalbenix.text.XMLEditorPaneSupport2", new Class[] { XMLEditorPane.class }, new Object[] { this });
        }
        if (result == null) {
            result = new EditorUIDelegate(this);
        }
        return result;
    }

    public PropertiesSource getSettings() {
        return properties;
    }

    public ResourcesSource getResources() {
        return resources;
    }
    

    public ClipboardUtils.ClipboardListener getClipboardListener2() {
        return null;
    }
    
    /**
     * Registers the pane with the shared ToolTipManager when tooltips are enabled; otherwise
     * clears any tip text and unregisters so no tooltip is shown. Called at construction and
     * whenever the setting changes.
     */
    protected void handleToolTipManager() {
        if (getSettings().getPropertyAsBoolean("xmleditorpane.show.tooltips")) {
            ToolTipManager.sharedInstance().registerComponent(this);
        } else {
            setToolTipText(null);
            ToolTipManager.sharedInstance().unregisterComponent(this);
        }
    }

    public boolean hasComposedText() {
        return getSupport().hasComposedText();
    }

    public int getComposedTextStart() {
        return getSupport().getComposedTextStart();
    }

    public int getComposedTextEnd() {
        return getSupport().getComposedTextEnd();
    }

    public InputMethodRequests getInputMethodRequests() {
        return getSupport().getInputMethodRequests();
    }

    protected void processInputMethodEvent(InputMethodEvent e) {
        getSupport().processInputMethodEvent(e);
    }

    /**
     * Returns the shared editor kit instance.
     *
     * @see #createDefaultEditorKit()
     * @see AbstractXMLEditorPane
     */
    public static TextEditorKit getStaticEditorKit() {
        return sharedXMLEditorKit;
    }

    public Component getComponent() {
        return this;
    }

    /**
     * Mouse listeners go into this pane's own listener list rather than the Component list;
     * enabling MOUSE_EVENT_MASK makes AWT still call processMouseEvent even though no listener is
     * added through the superclass.
     */
    public synchronized void addMouseListener(MouseListener l) {
        if (l == null)
            return;

        if (listenerList == null)
            listenerList = new EventListenerList();

        listenerList.add(MouseListener.class, l);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public synchronized void removeMouseListener(MouseListener l) {
        if (l == null)
            return;

        if (listenerList != null)
            listenerList.remove(MouseListener.class, l);
    }

    /**
     * Does not call the superclass, so mouse events reach only the listeners stored in
     * listenerList; with no listener ever added, events are dropped here.
     */
    protected void processMouseEvent(MouseEvent e) {
        if (listenerList == null)
            return;

        switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
          firePressedEvent(e);
          break;

      case MouseEvent.MOUSE_RELEASED:
          fireReleasedEvent(e);
          break;

      case MouseEvent.MOUSE_CLICKED:
          fireClickedEvent(e);
          break;

      case MouseEvent.MOUSE_EXITED:
          fireExitedEvent(e);
          break;

      case MouseEvent.MOUSE_ENTERED:
          fireEnteredEvent(e);
          break;
        }
    }

    /**
     * Walks the listener pairs from the end, so the most recently added listener is called first,
     * and stops as soon as one consumes the event; the four fire methods below follow the same
     * rule.
     */
    private void firePressedEvent(MouseEvent e) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0 && !e.isConsumed(); i -= 2) {
            if (listeners[i] == MouseListener.class)
                ((MouseListener) listeners[i + 1]).mousePressed(e);
        }
    }

    private void fireReleasedEvent(MouseEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0 && !e.isConsumed(); i -= 2) {
            if (listeners[i] == MouseListener.class)
                ((MouseListener) listeners[i + 1]).mouseReleased(e);
        }
    }

    private void fireClickedEvent(MouseEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0 && !e.isConsumed(); i -= 2) {
            if (listeners[i] == MouseListener.class)
                ((MouseListener) listeners[i + 1]).mouseClicked(e);
        }
    }

    private void fireExitedEvent(MouseEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0 && !e.isConsumed(); i -= 2) {
            if (listeners[i] == MouseListener.class)
                ((MouseListener) listeners[i + 1]).mouseExited(e);
        }
    }

    private void fireEnteredEvent(MouseEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0 && !e.isConsumed(); i -= 2) {
            if (listeners[i] == MouseListener.class)
                ((MouseListener) listeners[i + 1]).mouseEntered(e);
        }
    }

    /**
     * Caret listeners, including myCaretListener, are only told of caret moves while hasSelection
     * returns true.
     */
    protected void fireCaretUpdate(CaretEvent e) {
        if (hasSelection())
            super.fireCaretUpdate(e);
    }

    /**
     * Every pane shares one kit instance; per-pane setup happens through install and deinstall in
     * prepareForSwitchIn and prepareForSwitchOut.
     */
    protected EditorKit createDefaultEditorKit() {
        return sharedXMLEditorKit;
    }

    /**
     * Spell checking starts on a later event-queue turn, after install has run, and only if a
     * document is set by then.
     */
    public void prepareForSwitchIn() {
        getEditorKit().install(this);
        if (properties.getPropertyAsBoolean("spellchecker.enabled")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getXmlDocument() != null)
                        enableSpellChecking();
                }

            });
        }        
    }

    /**
     * Spell checking is stopped before the kit is deinstalled, the reverse of prepareForSwitchIn.
     */
    public void prepareForSwitchOut() {
        disableSpellChecking();
        getEditorKit().deinstall(this);
    }
    
    /**
     * Setting the same document again returns at once. Otherwise the UI delegate and the selection
     * handler hear of the change first, then the edit listener moves from the old document to the
     * new one; a null document releases the current view before the superclass sees it.
     */
    public void setDocument(Document doc2) {
        EditorDocument olddoc = getXmlDocument();
        EditorDocument newdoc = (EditorDocument) doc2;
        if (olddoc == newdoc)
            return;
        
        getSupport().changeDoc(olddoc, newdoc);
        
        getEditor().documentChanged(olddoc, newdoc);
        if (olddoc != null)
            olddoc.removeEditListener(this);

        if (newdoc == null) {
            //clear the current view.
            ((XmlTextComponentUI) getUI()).releaseView();
        } else {
            newdoc.addEditListener(this);
        }

        try {
            super.setDocument(newdoc);
        } catch (NullPointerException oops) {
            if (newdoc != null)
                throw oops;
            
            // passing in a null Document may throw a NullPointerException
            firePropertyChange("document", olddoc, newdoc);
        }
    }

    /**
     * Only an XmlCaret can report that it sits on a folded shape; any other caret counts as not
     * folded.
     */
    public boolean isFoldedView() {
        if (getCaret() instanceof XmlCaret)
            return ((XmlCaret) getCaret()).isOnFoldedShape();

        return false;
    }

    /**
     * Reads the transferable as text and asks XmlEditorActions whether that string can replace the
     * selection; a null transferable, non-text data or any exception gives false.
     */
    public boolean canPaste(Transferable t) {
        if (t != null) {
            try {
                Object transferData = readTransferable(t);
                if (transferData instanceof String)
                    return XmlEditorActions.replaceSelection(this, (String) transferData);
            } catch (Exception e) {
                DebugLog.logMessage("harmless exception in canPaste [2] " + e);
            }

            return false;
        } else {
            return false;
        }
    }

    public void pasteXSelection() {
    }

    /**
     * Replaces the selection with clipboard text; no text, or any exception while reading or
     * replacing, gives an audible beep and leaves the document unchanged.
     */
    public void paste() {
        final Transferable clipboard = ClipboardUtils.getClipboardContents(this);
        if (clipboard != null) {
            try {
                String data = readTransferable(clipboard);
                if (data != null)
                    replaceSelection(data);
                else
                    GuiUtils.beep2();
            } catch (Exception e) {
                DebugLog.logMessage("harmless exception in paste " + e);
                GuiUtils.beep2();
            }
        }
    }
    /**
     * Tries the flavors in order and stops at the first that yields text: the application's own
     * clipboard wrapper, stripped of its wrapping; stringFlavor; the plain-text reader, read in
     * 1024-character chunks; and finally stringFlavor once more with its exceptions logged and
     * ignored. Returns null when none yields a string.
     */
    private String readTransferable(Transferable t) throws UnsupportedFlavorException, IOException {
        String result = null;

        if (ClipboardTransferable.isSupportedFlavor(t)) {
            Object clipboardData = ClipboardTransferable.getClipboardData(t);
            if (clipboardData instanceof String)
                result = ClipboardTransferable.stripClipboardWrapper((String) clipboardData);
        }

        if (result == null && t.isDataFlavorSupported(DataFlavor.stringFlavor))
            result = (String) t.getTransferData(DataFlavor.stringFlavor);

        if (result == null && t.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
            Reader reader = DataFlavor.plainTextFlavor.getReaderForText(t);
            StringBuffer buf = new StringBuffer();
            char[] chunk = new char[1024];
            int n;
            while ((n = reader.read(chunk)) != -1)
                buf.append(chunk, 0, n);
            reader.close();
            result = buf.toString();
        }

        if (result == null) {
            try {
                result = (String) t.getTransferData(DataFlavor.stringFlavor);
            } catch (Exception uops) {
                DebugLog.logMessage("harmless exception while getTransferData " + uops);
            }

        }

        return result;
    }

    /**
     * Reports true while the caret spans a range (dot differs from mark) or while the selection
     * handler is in an editing state.
     */
    public boolean isReadOnly() {
        Caret r = getCaret();
        return Math.min(r.getDot(), r.getMark()) != Math.max(r.getDot(), r.getMark()) || getEditor().isEditing();
    }

    public void copy() {
        XmlEditorActions.copy(this);
    }

    public boolean canUndo() {
        if (!isEditable() || !isEnabled())
            return false;

        return XmlEditorActions.canDelete(this);
    }


    public void cut() {
        if (isEditable() && isEnabled()) {
            XmlEditorActions.cut(this);
        }
    }

    public boolean canRedo() {
        if (!isEditable() || !isEnabled())
            return false;

        return XmlEditorActions.canCopy(this);
    }

    /**
     * Does nothing unless the pane is editable, enabled, hasSelection holds and the caret is not
     * on a folded view. Three cases follow from the caret range and the data. With dot 5, mark 9
     * and "abc", four characters at 5 are replaced and the caret lands at 8. A range with null or
     * empty data is removed if the document allows it. An empty range inserts the data at the
     * caret if canInsert agrees.
     */
    public void replaceSelection(String mydata) {
        EditorDocument xmledit2 = getXmlDocument();

        if (!isEditable() || !isEnabled())
            return;

        if (!hasSelection() || isFoldedView())
            return;
            
        try {
            int upd_pos = Math.min(getCaret().getDot(), getCaret().getMark());
            int upd_post = Math.max(getCaret().getDot(), getCaret().getMark());
            if (upd_pos != upd_post && mydata != null && mydata.length() > 0) {
                if (xmledit2.canReplace(upd_pos, upd_post - upd_pos, mydata)) {
                    xmledit2.replaceText(upd_pos, upd_post - upd_pos, mydata);
                    getCaret().setDot(upd_pos + mydata.length());
                }
            } else if (upd_pos != upd_post) {
                if (xmledit2.isRangeEditable(upd_pos, upd_post - upd_pos))
                    xmledit2.remove(upd_pos, upd_post - upd_pos);
            } else if (xmledit2.canInsert(upd_pos, mydata)) {
                xmledit2.insertTextAt(upd_pos, mydata);
            }
        } catch (BadLocationException e) {
            System.err.println("Exception in replaceSelection " + e);
            GuiUtils.beep2();
        }
    }

    /**
     * Returns nothing while tooltips are disabled; otherwise the component's own tip wins, and the
     * UI delegate is asked for a tip at the mouse point only when there is none.
     */
    public String getToolTipText(MouseEvent event) {
        if (!getSettings().getPropertyAsBoolean("xmleditorpane.show.tooltips"))
            return null;

        String tip = super.getToolTipText(event);
        if (tip == null) {
            XmlTextComponentUI ui = (XmlTextComponentUI) getUI();
            if (ui != null)
                tip = ui.getToolTipText2(this, event.getPoint());
        }

        return tip;
    }

    /**
     * Teardown for a pane that will not be used again; callers such as autodestruct run
     * prepareForSwitchOut first. Listeners, painter and caret are detached before the document is
     * dropped, and pending document changes are committed while the edit listener is still
     * attached. The superclass document is then set to null with its possible NullPointerException
     * ignored, as in setDocument.
     */
    public void prepareToDie() {
        ToolTipManager.sharedInstance().unregisterComponent(this);
        ToolTipManager.sharedInstance().mouseExited(emptyMouseEvent);

        if (myCaretListener != null) {
            removeCaretListener(myCaretListener);
            myCaretListener = null;
        }

        if (selectionPainter != null) {
            selectionPainter.detach(this);
            selectionPainter = null;
        }

        if (getCaret() != null) {
            setCaret(null);
        }

        EditorDocument doc2 = getXmlDocument();
        if (doc2 != null) {
            doc2.commitChanges();
            doc2.removeEditListener(this);
        }

        try {
            super.setDocument(null);
        } catch (NullPointerException e) {
        }


        if (getUI() != null)
            ((XmlTextComponentUI) getUI()).releaseView();

        setEditorKit(null);

        setAutoscrolls(false);
        // Reverses setSelectionHandler: the pane stops listening and is handed back through
        // addEditorContext before the reference is cleared.
        if (selectionHandler != null) {
            selectionHandler.removeListener(this);
            selectionHandler.addEditorContext(this);
            selectionHandler = null;
        }

        removeMouseMotionListener(motionListener);

        if (properties != null)
            properties.removePropertyChangeListener(this);

        frame = null;
        setUI(null);
        MenuSelectionManager someObject = MenuSelectionManager.defaultManager();
        someObject.clearSelectedPath();

        // getListeners is overridden below to read this pane's own listener list, so these loops
        // see the listeners stored there.
        FocusListener fl[] = (FocusListener[]) getListeners(FocusListener.class);
        if (fl != null) {
            for (int i = 0; i < fl.length; i++)
                removeFocusListener(fl[i]);
        }

        MouseListener ml[] = (MouseListener[]) getListeners(MouseListener.class);
        if (ml != null) {
            for (int i = 0; i < ml.length; i++)
                removeMouseListener(ml[i]);
        }

        properties = null;
        // The suggestions panel is taken out of its layered pane before the panel, combo and
        // replace action references are cleared.
        hideSuggestionsPanel();
        lastVisibleRect = null;
        suggestionsPanel = null;
        suggestionsCombo = null;
        replaceAction = null;

        support = null;
    }

    /**
     * Builds a typed array of the requested listener class from this pane's listener list, filled
     * from the newest listener to the oldest; the array length is the count of listeners of that
     * class.
     */
    public EventListener[] getListeners(Class listenerClass) {
        int count = 0;

        Object listeners[] = listenerList.getListenerList();
        EventListener result[] = (EventListener[]) Array.newInstance(listenerClass, listenerList.getListenerCount(listenerClass));
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == listenerClass)
                result[count++] = (EventListener) listeners[i + 1];
        }

        return result;
    }

    /**
     * A new style resolver is applied only when a document is set; without one the call does
     * nothing.
     */
    public void setStyleSheet(StyleResolver resolver) {

        if (getDocument() != null)
            getXmlDocument().changeCSS(resolver);

    }

    /**
     * The root view returned by the UI wraps the document's view, so this returns its first child,
     * which the methods below treat as a TreeViewLayout.
     */
    public View getRootView() {
        return getUI().getRootView(this).getView(0);
    }

    /**
     * With caching off, every call returns a fresh, delegate-configured Graphics. With caching on,
     * the first Graphics obtained is kept and returned from then on.
     */
    public Graphics getLayoutGraphics() {
        if (!cacheGraphics) {
            return getGraphics();
        }

        if (layoutGraphics == null)
            layoutGraphics = getGraphics();
        return layoutGraphics;
    }

    /**
     * Every Graphics handed out by this pane passes through the UI delegate's setupGraphics before
     * use.
     */
    public Graphics getGraphics() {
        Graphics g2 = super.getGraphics();
        getSupport().setupGraphics(g2);
        return g2;
    }

    /**
     * Returns the shared visibleRect field, refilled on each call, rather than a new Rectangle.
     */
    public Rectangle getVisibleRect() {
        computeVisibleRect(visibleRect);
        return visibleRect;
    }


    /**
     * Fills and returns the shared bounds field, so the result is overwritten by the next call.
     */
    public Rectangle getBounds() {
        bounds.x = getX();
        bounds.y = getY();
        bounds.width = getWidth();
        bounds.height = getHeight();
        return bounds;
    }

    /**
     * A change in the visible rectangle, such as after scrolling, repositions the suggestions box;
     * a copy is stored because getVisibleRect returns a reused object. The UI delegate paints a
     * second pass after the normal Swing paint.
     */
    public void paint(Graphics g2) {
        Rectangle clip2 = getVisibleRect();
        if (lastVisibleRect == null || !clip2.equals(lastVisibleRect)) {
            showSpellSuggestions();
            lastVisibleRect = new Rectangle(clip2);
        }
        getSupport().setupGraphics(g2);

        super.paint(g2);
        ((XmlTextComponentUI) getUI()).paint(g2, this);
    }

    /**
     * Asks the root layout for the shapes of the element's tree path within the visible editor
     * rectangle and returns the first, or null when none or no document is set.
     */
    public Shape getViewForElement(XmlElement node) {
        if (getDocument() == null)
            return null;
        
        TreeViewLayout rootView = (TreeViewLayout) getRootView();
        Rectangle r = getVisibleEditorRect2();

        Vector paths = new Vector();
        rootView.modelToView(node.getTreePath(), r, paths);

        if (paths.size() > 0)
            return (Shape) paths.firstElement();
        
        return null;
    }

    /**
     * Hit-tests the root tree layout against the visible editor rectangle; returns null when no
     * document is set.
     */
    public View getViewAtPoint(Point point) {
        if (getDocument() == null)
            return null;
        
        TreeViewLayout rootView = (TreeViewLayout) getRootView();
        Rectangle rect = getVisibleEditorRect2();

        return rootView.getViewAtPoint(point, rect);
    }

    public XmlElement getElementAtPoint(Point p) {
        View view = getViewAtPoint(p);
        return view != null ? (XmlElement) view.getElement() : null;
    }

    public String getElementNameAtPoint(Point point) {
        XmlElement node = getElementAtPoint(point);
        return node != null ? node.getName() : null;
    }

    /**
     * Delegates to XmlEditorActions.isEditable; fireCaretUpdate and replaceSelection both gate on
     * this result.
     */
    public boolean hasSelection() {
        return XmlEditorActions.isEditable(this);
    }

    public EditorDocument getXmlDocument() {
        return (EditorDocument) getDocument();
    }

    /**
     * The view state lives on the document, so it is null without a document and setEditorView
     * does nothing then.
     */
    public EditorSettings getEditorView() {
        if (getXmlDocument() != null)
            return getXmlDocument().getViewState();

        return null;
    }

    public void setEditorView(EditorSettings tview) {
        if (getXmlDocument() != null)
            getXmlDocument().setViewState(tview);

    }

    public Frame getFrame() {
        return frame;
    }

    /**
     * Responds to selection changes from the selection handler by moving the caret into the last
     * added element. Nothing happens when no element was added, the last one is null, or the event
     * reports hasEffect.
     */
    public void selectionChanged(SelectionEvent2 e) {
        XmlElement paths[] = e.getAdded();
        if (paths != null && paths.length > 0) {
            XmlElement eltToSelect = paths[paths.length - 1];
            if (eltToSelect == null)
                return;
            
            if (e.hasEffect())
                return;
            
            // Put the cursor into the start of the element safely.
            final int semiSafeMode = 3;

            int off;
            // Starting one before the element's start offset and stepping forward visually places
            // the caret on the element's first visible position.
            off = eltToSelect.getStartOffset() - 1;
            Position.Bias bias2[] = new Position.Bias[1];
            int off2;
            try {
                off2 = getRootView().getNextVisualPositionFrom(off, Position.Bias.Forward, getVisibleEditorRect2(), semiSafeMode, bias2);

                // The result must lie within 0 to length minus one and must not sit at offset 0
                // with backward bias or at length minus one with forward bias; a position outside
                // these bounds leaves the caret where it is.
                if (off2 >= 0 && off2 <= getDocument().getLength() - 1 && (off2 != 0 || bias2[0] != Position.Bias.Backward) && (off2 != getDocument().getLength() - 1 || bias2[0] != Position.Bias.Forward)) {
                    // The previous flag is restored instead of cleared, so a caller that already
                    // suppresses caret updates keeps doing so.
                    boolean wasIgnoring = isIgnoreCaretUdate();
                    setIgnoreCaretUdate(true);

                    getCaret().setDot(off2);
                    setIgnoreCaretUdate(wasIgnoring);
                }
            } catch (BadLocationException oops) {
            }
        }
    }

   
    protected void setIgnoreCaretUdate(boolean ignore) {
        ignoreCaretUpdate = ignore;
    }
    
    protected boolean isIgnoreCaretUdate() {
        return ignoreCaretUpdate;
    }
    
    /**
     * The old tree, if any, is detached before the new one is given this pane as its editor, so at
     * most one tree follows this pane.
     */
    public void setTreeView(XMLTree atree) {
        if (tree != null)
            tree.detachEditor(this);
        
        tree = atree;
        
        if (tree != null)
            tree.setEditor(this);
        
    }
    
    protected XMLTree createTree(TreeNode root) {
        return new XMLTree(root, getSettings(), getResources());
    }
    
    /**
     * Built on first call from the document's default root element; returns null while no document
     * is set and no tree has been assigned.
     */
    public XMLTree getTree() {
        if (tree == null) {
            if (getXmlDocument() == null)
                return null;
            setTreeView(createTree((TreeNode) getXmlDocument().getDefaultRootElement()));
        }
        return tree;
    }

    /**
     * The old handler gets this pane back through addEditorContext and loses it as listener; the
     * new handler has it removed through removeEditorContext and gains it as listener.
     * prepareToDie repeats the first half.
     */
    public final void setSelectionHandler(XmlEditor selectionHandler1) {
        if (selectionHandler != null) {
            selectionHandler.addEditorContext(this);
            selectionHandler.removeListener(this);
        }

        selectionHandler = selectionHandler1;
        if (selectionHandler != null) {
            selectionHandler.removeEditorContext(this);
            selectionHandler.addListener(this);
        }
    }

    /**
     * Creates and installs the default handler on first use, so this never returns null.
     */
    public final XmlEditor getEditor() {
        if (selectionHandler == null)
            setSelectionHandler(createDefaultSelectionHandler());

        return selectionHandler;
    }

    protected XmlEditor createDefaultSelectionHandler() {
        return new XMLEditorPaneSelectionHandler();
    }

    public final void setSelectionPainter(HighlightPainter highlightPainter) {
        if (selectionPainter != null)
            selectionPainter.detach(this);

        selectionPainter = highlightPainter;
        if (selectionPainter != null)
            selectionPainter.attach(this);

    }

    protected HighlightPainter createDefaultSelectionPainter() {
        return getSupport().createDefaultSelectionPainter();
    }

    /**
     * Creates the default painter through the UI delegate on first use and attaches it to this
     * pane.
     */
    public final HighlightPainter getSelectionPainter() {
        if (selectionPainter == null)
            setSelectionPainter(createDefaultSelectionPainter());

        return selectionPainter;
    }

    public void addTextListener(SelectionListener2 listener) {
        getEditor().addListener(listener);
    }

    public void removeTextListener(SelectionListener2 listener) {
        getEditor().removeListener(listener);
    }

    /**
     * The refresh is deferred to a later event-queue turn so it sees the caret and selection after
     * the current event completes.
     */
    public void updateForElement() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showSpellSuggestions();
            }
        });
    }

    /**
     * Always hides the current box first; a new one appears only when the setting allows it, the
     * checker runs, the caret sits in an editable element with no selection, and the error at the
     * caret has type 1. The word's rectangle spans from its start offset to the x of its end
     * offset.
     */
    private void showSpellSuggestions() {
        hideSuggestionsPanel();
        

        if (!properties.getPropertyAsBoolean("spellchecker.show_suggestions_box"))
            return;

        SpellCheckerThread spellCheckerThread = getSpellCheckerThread();
        if (spellCheckerThread == null)
            return;


        EditableElement xee = getEditableElement();
        if (xee != null && getSelectionStart() == getSelectionEnd()) {
            try {
                int dot = getCaretPosition();
                SpellingError word = getWordWithErrorTypo(dot);
                if (word != null && word.getErrorType() == 1) {
                    Rectangle rect = modelToView(word.start).getBounds();
                    rect.width = modelToView(word.end).getBounds().x - rect.x;
                    EditorDocument xmlDoc = getXmlDocument();

                    int nbreSuggestions = properties.getPropertyAsInt("spellchecker.nb.suggestions");
                    SuggestionSet suggestions = new SuggestionSet(nbreSuggestions);
                    ConfiguredSpellingSession spo = xmlDoc.getSpellingChecker();
                    spo.suggest(word.getWord(), nbreSuggestions, spo.getWordComparator(), suggestions);
                    int nbre2 = suggestions.size();
                    // Clearing the action's thread first makes it ignore the action events the
                    // combo fires while its items are replaced; it is re-armed with the thread and
                    // error only after the box is shown.
                    replaceAction.spellCheckerThread = null;
                    suggestionsCombo.removeAllItems();
                    for (int i = 0; i < nbre2; i++) {
                        String aSuggestion = suggestions.wordAt(i);
                        suggestionsCombo.addItem(aSuggestion);
                    }

                    showSuggestionsPanel(rect);
                    replaceAction.spellCheckerThread = spellCheckerThread;
                    replaceAction.selectedError = word;
                }
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the panel was never shown; otherwise removes it from its layered pane and
     * repaints the area it covered, converted into this pane's coordinates.
     */
    private void hideSuggestionsPanel() {
        if (suggestionsPanel == null || suggestionsPanel.getParent() == null)
            return;

        suggestionsPanel.hide();
        Rectangle bounds = suggestionsPanel.getBounds();
        JLayeredPane lp = (JLayeredPane) suggestionsPanel.getParent();
        lp.remove(suggestionsPanel);
        Point p = SwingUtilities.convertPoint(lp, bounds.x, bounds.y, this);
        repaint(p.x, p.y, bounds.width, bounds.height);
    }

    /**
     * Shows the panel in the POPUP_LAYER of the nearest enclosing JLayeredPane; with no such
     * ancestor nothing is shown. The panel goes above the word if that fits in the visible area,
     * else below it. It starts at the word's x if its right edge fits, else it is right-aligned
     * with the visible area.
     */
    private void showSuggestionsPanel(Rectangle rect) {
        Component grandparent = getParent();
        JLayeredPane layeredPane = null;
        for (; grandparent != null; grandparent = grandparent.getParent()) {
            if (!(grandparent instanceof JLayeredPane))
                continue;

            layeredPane = (JLayeredPane) grandparent;
            break;
        }

        if (layeredPane == null)
            return;

        layeredPane.add(suggestionsPanel, JLayeredPane.POPUP_LAYER, 0);
        Rectangle visibleRect = getVisibleRect();
        suggestionsPanel.invalidate();
        suggestionsPanel.revalidate();
        suggestionsPanel.setSize(suggestionsPanel.getPreferredSize());
        Rectangle bounds = suggestionsPanel.getBounds();
        int y;
        // Example: visible area (0,0,500,300), word at x 450, y 100, height 16, panel 120 by 24.
        // The row 100 - 24 = 76 is visible, so y is 76; x 450 + 120 = 570 is not, so x becomes 500
        // - 120 = 380.
        if (visibleRect.contains(visibleRect.x, rect.y - bounds.height))
            y = rect.y - bounds.height;
        else
            y = rect.y + rect.height;
        int x;
        if (visibleRect.contains(rect.x + bounds.width, visibleRect.y))
            x = rect.x;
        else
            x = (visibleRect.x + visibleRect.width) - bounds.width;
        
        Point location = SwingUtilities.convertPoint(this, x, y, layeredPane);
        suggestionsPanel.setLocation(location.x, location.y);
        suggestionsPanel.setVisible(true);
        repaint(x, y, bounds.width, bounds.height);
    }

    /**
     * Starts a checker only if none runs and a document is set, so repeated calls are harmless.
     * Old errors are cleared before the new thread reports any, and a check is scheduled right
     * after start.
     */
    public void enableSpellChecking() {
        if (getXmlDocument() == null)
            return;

        if (getSpellCheckerThread() == null) {
            flushSpellingErrors();
            createSpellCheckerThread();
            getSpellCheckerThread().start();
            getSpellCheckerThread().scheduleCheck();
            repaint();
        }
    }

    /**
     * Shuts down the checker and drops its errors; nothing happens without a document or a running
     * checker.
     */
    public void disableSpellChecking() {
        if (getXmlDocument() == null || getSpellCheckerThread() == null)
            return;

        destroySpellCheckerThread();
        flushSpellingErrors();
        repaint();
    }

    public Vector getSpellingErrors() {
        return spellingErrors;
    }

    public synchronized void flushSpellingErrors() {
        spellingErrors.removeAllElements();
    }

    /**
     * Returns the stored errors from the first whose position under spellingComparator is not
     * before a key starting at n, up to the last whose start is at most n1. It gives an empty
     * enumeration when that position is past the end or its error already starts after n1. The
     * enumeration reads the shared vector by index as it advances. It also writes n into the
     * shared EMPTY key.
     */
    public Enumeration getSpellingErrors(int n, final int n1) {
        SpellingError.EMPTY.start = n;
        final int i = Encodings2.insertionIndex(spellingErrors, SpellingError.EMPTY, SpellingError.spellingComparator);
        if (i >= spellingErrors.size())
            return Enumerations.EMPTY;

        if (((SpellingError) spellingErrors.elementAt(i)).start > n1)
            return Enumerations.EMPTY;

        Enumeration enumeration = new Enumeration() {
            // index of the next error to return, -1 once past the range
            int index = i;

            public boolean hasMoreElements() {
                return index != -1;
            }

            public Object nextElement() throws NoSuchElementException {
                if (index == -1)
                    throw new NoSuchElementException();

                Object error = spellingErrors.elementAt(index);
                index++;
                // Moving past the vector's end or onto an error starting after n1 marks the
                // enumeration finished.
                if (index >= 0 && index < spellingErrors.size()) {
                    if (((SpellingError) spellingErrors.elementAt(index)).start > n1)
                        index = -1;
                } else {
                    index = -1;
                }

                return error;
            }
        };
        return enumeration;
    }

    /**
     * Also overwrites the shared EMPTY key. Returns null when locationComparator finds no error at
     * `offset`.
     */
    public SpellingError getWordWithErrorTypo(int offset) {
        SpellingError.EMPTY.start = offset;
        int index = Encodings2.search(spellingErrors, SpellingError.EMPTY, SpellingError.locationComparator);
        if (index != -1)
            return (SpellingError) spellingErrors.elementAt(index);
        else
            return null;
    }

    /**
     * Shifts or drops stored errors after a text change at `offset`: delta > 0 is an insertion of delta
     * characters, delta < 0 a removal of -delta characters, and delta == 0 changes nothing. Ranges are
     * inclusive at both ends.
     */
    public synchronized void updateSpellingErrorsForEdit(int offset, int delta) {
        if (delta != 0) {
            for (int k = 0; k < spellingErrors.size(); k++) {
                SpellingError error = (SpellingError) spellingErrors.elementAt(k);
                // Insertion: an error whose range contains offset is dropped, and one starting after offset
                // moves right. With delta = 2 and offset = 10, an error at 10..14 is dropped and one at
                // 11..15 becomes 13..17.
                if (delta > 0) {
                    if (offset >= error.start && offset <= error.end) {
                        spellingErrors.removeElementAt(k);
                        k--;
                    } else if (error.start > offset) {
                        error.start += delta;
                        error.end += delta;
                    }
                }
                // Removal: an error is dropped when it contains offset or starts inside (offset, offset - delta]. The
                // rest that start after offset move left. With offset = 10 and delta = -3, an error at 12..15 is
                // dropped and one at 20..24 becomes 17..21.
                if (delta < 0)
                    if (offset >= error.start && offset <= error.end || offset < error.start && offset - delta >= error.start) {
                        spellingErrors.removeElementAt(k);
                        k--;
                    } else if (error.start > offset) {
                        error.start += delta;
                        error.end += delta;
                    }
            }

        }
        checkSpellingErrors();
    }

    /**
     * Checks that the errors ascend by start offset and that no two neighbours overlap, counting
     * both ends as inclusive: errors 10..14 and 14..18 count as overlapping. On the first
     * violation it prints both errors and the index to standard error and returns false; fewer
     * than two errors always pass.
     */
    protected boolean checkSpellingErrors() {
        if (spellingErrors.size() < 2)
            return true;

        SpellingError previous = (SpellingError) spellingErrors.elementAt(0);
        for (int i = 1; i < spellingErrors.size(); i++) {
            SpellingError current = (SpellingError) spellingErrors.elementAt(i);
            if (current.start < previous.start) {
                System.err.println("Incorrect ordering of SpellingErrors");
                System.err.println("  prev =" + previous);
                System.err.println("  cur  =" + current);
                System.err.println("  i    =" + i);
                return false;
            }
            if (current.start >= previous.start && current.start <= previous.end || previous.start >= current.start && previous.start <= current.end) {
                System.err.println("Overlapping errors in SpellingErrors");
                System.err.println("  prev =" + previous);
                System.err.println("  cur  =" + current);
                System.err.println("  i    =" + i);
                return false;
            }
            previous = current;
        }

        return true;
    }

    /**
     * Keeps only errors near the visible area: the visible rectangle is grown 50 pixels above and
     * 50 below. For example, y 200 and height 400 become y 150 and height 500. Its corners are
     * mapped to offsets clamped to the document length, and every error lying wholly outside that
     * span is removed.
     */
    public void updateSpellingErrorsForVisibleArea() {
        if (getSpellCheckerThread() == null)
            return;

        Rectangle rectangle = getVisibleRect();
        rectangle.y -= 50;
        rectangle.height += 100;
        int startOffset = Math.min(Math.max(0, viewToModel(new Point(rectangle.x, rectangle.y))), getDocument().getLength());
        int endOffset = Math.min(Math.max(0, viewToModel(new Point(rectangle.x + rectangle.width, rectangle.y + rectangle.height))), getDocument().getLength());

        for (int k = 0; k < spellingErrors.size();) {
            SpellingError error = (SpellingError) spellingErrors.elementAt(k);
            if (error.end < startOffset || error.start > endOffset)
                spellingErrors.removeElementAt(k);
            else
                k++;
        }

    }

    public void updateSpellingErrorsByChecker() {
        if (getSpellCheckerThread() != null)
            getSpellCheckerThread().scheduleCheck();
    }

    /**
     * Discards every stored error and schedules a full re-check, which refills the list through
     * addSpellingError.
     */
    public void updateAllSpellingErrors() {
        spellingErrors.removeAllElements();
        updateSpellingErrorsByChecker();
    }

    /**
     * Errors reported by the thread are routed into the synchronized addSpellingError.
     */
    private void createSpellCheckerThread() {
        spellCheckerThread = new SpellCheckerThread(this, new SpellErrorListener() {
            public void reportError(String word, int start, int end, int wordType, int kind) {
                addSpellingError(word, start, end, wordType, kind);
            }
        }
        );
    }

    /**
     * Inserts at the ordered position and skips the error when the element just before that
     * position compares equal, so a repeated report of the same error is stored once.
     */
    private synchronized void addSpellingError(String word, int start, int end, int wordType,
                                               int kind) {
        SpellingError error = new SpellingError(word, start, end, wordType, kind);
        int index = Encodings2.insertionIndex(spellingErrors, error, SpellingError.spellingComparator);
        if (index > 0 && SpellingError.spellingComparator.compare(error, spellingErrors.elementAt(index - 1)) == 0)
            return;

        spellingErrors.insertElementAt(error, index);
    }

    public SpellCheckerThread getSpellCheckerThread() {
        return spellCheckerThread;
    }

    /**
     * Shuts the thread down before clearing the reference, so getSpellCheckerThread returns null
     * afterwards and the checks above treat spell checking as off.
     */
    public void destroySpellCheckerThread() {
        if (spellCheckerThread != null) {
            spellCheckerThread.shutdown();
            spellCheckerThread = null;
        }
    }

    /**
     * Returns the current element itself when its getLineNumber is 1 or 3, and otherwise its last
     * child; null when there is no current element.
     */
    public XmlEditorModel getSelectedNode() {
        XmlElement thisElement = getCurrentElement();
        if (thisElement == null)
            return null;

        if (thisElement.getLineNumber() == 1 || thisElement.getLineNumber() == 3) {
            return (XmlEditorModel) thisElement;
        } else {
            return (XmlEditorModel) thisElement.getLastChild();
        }
    }

    /**
     * Returns the current element if it is an ElementContainer, else its parent element; null when
     * there is no current element.
     */
    public ElementContainer getCurrentBranchElement() {
        XmlElement pathAug = getCurrentElement();
        if (pathAug == null) {
            return null;
        } else {
            if (pathAug instanceof ElementContainer)
                return (ElementContainer) pathAug;

            return (ElementContainer) pathAug.getParentElement();
        }
    }

    /**
     * Without selected elements, the element is the common parent of the editable elements at the
     * selection start and end, or null when those parents differ or either element is missing.
     * With one selected element, an EditableElement yields its parent and any other element yields
     * itself. With several selected, the result is null.
     */
    public XmlElement getCurrentElement() {
        XmlElement selected[] = getEditor().getSelectedElements();
        if (selected == null || selected.length == 0) {
            EditableElement editableElement = getXmlDocument().getElementAt(getSelectionStart());
            EditableElement editableElement2 = getXmlDocument().getElementAt(getSelectionEnd());
            if (editableElement != null && editableElement2 != null && editableElement.getParentElement() == editableElement2.getParentElement()
                    )
                return (XmlElement) editableElement.getParentElement();
            
            return null;
        } else {
            if (selected.length == 1) {
                if (selected[0] instanceof EditableElement)
                    return (XmlElement) selected[0].getParentElement();
                
                return selected[0];
            } else {
                return null;
            }
        }
    }

    /**
     * Without selected elements, the editable element at the caret is returned. A single selected
     * EditableElement is returned as is, and a single selected root yields the editable element at
     * its start offset. Any other selection gives null.
     */
    public EditableElement getEditableElement() {
        XmlElement selected[] = getEditor().getSelectedElements();
        if (selected == null || selected.length == 0)
            return getXmlDocument().getElementAt(getCaretPosition());
        if (selected.length == 1) {
            XmlElement xee = selected[0];
            if (xee instanceof EditableElement)
                return (EditableElement) xee;

            if (xee.isRoot())
                return getXmlDocument().getElementAt(xee.getStartOffset());
        }

        return null;
    }

    public void setLeadSelectionElement(XmlElement xex) {
        leadSelectionElement = xex;
    }

    public XmlElement getLeadSelectionElement() {
        return leadSelectionElement;
    }

    public void beforeLAFAction() {
    }

    /**
     * Refreshes the tree's look and feel only when the tree is a Component, then makes the caret
     * visible again after the switch.
     */
    public void afterLAFAction() {
        if (tree instanceof Component)
            SwingUtilities.updateComponentTreeUI(tree);

        getCaret().setVisible(true);
    }

    public XmlElement[] getSelectedElementsOfContext() {
        return getEditor().getSelectedElements();
    }

    /**
     * Re-reads the changed setting. The spell-checker switch starts checking only when a document
     * is set. Any other spelling option is applied to the document's checker and triggers a full
     * re-check, but only while a checker runs. The UI delegate sees every change as well.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        if (propertyName.equals("xmleditor.ini.x.copy"))
            x_copy = properties.getPropertyAsBoolean("xmleditor.ini.x.copy");
        else if (propertyName.equals("xmleditor.ini.cache.graphics"))
            cacheGraphics = properties.getPropertyAsBoolean("xmleditor.ini.cache.graphics");
        else if (propertyName.equals("spellchecker.enabled")) {
            if (properties.getPropertyAsBoolean("spellchecker.enabled")) {
                if (getXmlDocument() != null)
                    enableSpellChecking();
            } else {
                disableSpellChecking();
            }
        } else if (SpellingSupport.isSpellingOption(propertyName)) {
            if (getSpellCheckerThread() != null) {
                getXmlDocument().getSpellingChecker().applyProperty(getSettings(), propertyName);
                updateAllSpellingErrors();
            }
        } else if ("xmleditorpane.show.tooltips".equals(propertyName)) {
            handleToolTipManager();
        }
        getSupport().propertyChange(event);
    }

    public void setSelectionOffset(int dot) {
        getCaret().setDot(dot);
    }

    public int getDot() {
        return getCaret().getDot();
    }

    public int getMark() {
        return getCaret().getMark();
    }

    public int getCaretPosition() {
        return getDot();
    }

    public void setCaretPosition2(int dot) {
        setSelectionOffset(dot);
    }

    public boolean isModified() {
        return true;
    }

    public void insertNodes(XmlElement nodes[]) {
        getEditor().setSelection(nodes);
    }

    public void setDocumentText(XmlElement node) {
        if (node != null)
            insertNodes(new XmlElement[] { node });
    }
    
    /**
     * Forward when the dot is at or after the mark, Backward when the selection was made toward
     * the start.
     */
    public Position.Bias getSelectionBias() {
        Caret curCar = getCaret();
        return curCar.getDot() >= curCar.getMark() ? Position.Bias.Forward
                                                   : Position.Bias.Backward;
    }

    /**
     * Each text change in a TextEditsEvent shifts or drops stored errors before a new check is
     * scheduled, so errors stay aligned with the edited text. Every edit event, of any kind,
     * queues a suggestions refresh.
     */
    public void editUpdate(XtendedMultipleEvent event) {
        if (event instanceof TextEditsEvent) {
            Enumeration infos = ((TextEditsEvent) event).getTextEditInfos();

            while (infos.hasMoreElements()) {
                TextChange textChange = (TextChange) infos.nextElement();
                updateSpellingErrorsForEdit(textChange.getOffset(), textChange.getLength());
            }
            updateSpellingErrorsByChecker();
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showSpellSuggestions();
            }
        }
        );
    }

    /**
     * Acts only when folding is kept in sync, and then folds or unfolds everything according to
     * the folding start setting; any other start value changes nothing.
     */
    void refreshUI() {
        if (!properties.getPropertyAsBoolean("xmleditor.ini.folding.keepsynch"))
            return;

        String degree = properties.getPropertyAsString("xmleditor.ini.folding.start");
        if ("xmleditor.ini.folding.start.unfolded".equals(degree))
            processFoldingEvent(new FoldEvent(FoldEvent.FoldingOption.UNFOLD_ALL));
        else if ("xmleditor.ini.folding.start.folded".equals(degree))
            processFoldingEvent(new FoldEvent(FoldEvent.FoldingOption.FOLD_ALL));
    }

    public synchronized void addFoldingListener(FoldEventListener l) {
        if (l == null)
            return;

        if (listenerList == null)
            listenerList = new EventListenerList();

        listenerList.add(FoldEventListener.class, l);
    }

    public synchronized void removeFoldingListener(FoldEventListener l) {
        if (l == null)
            return;

        if (listenerList != null)
            listenerList.remove(FoldEventListener.class, l);
    }

    /**
     * Notifies every fold listener, newest first, with no consume check, then repaints; nothing
     * happens while no listener has ever been added.
     */
    public void processFoldingEvent(FoldEvent e) {
        if (listenerList == null)
            return;

        Object listeners[] = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == FoldEventListener.class)
                ((FoldEventListener) listeners[i + 1]).foldChanged(e);

        repaint();
    }

    /**
     * An offset counts as editable when the document has an editable element there whose style is
     * not display none; without a document the answer is false.
     */
    public boolean isOffsetEditable(int offset) {
        if (getXmlDocument() == null)
            return false;

        EditableElement element = getXmlDocument().getElementAt(offset);

        return element != null && !NodeUtils.isDisplayNone(element);
    }

    public boolean isNodeEditable(XmlElement node) {
        return node != null && !NodeUtils.isDisplayNone(node);
    }

    public boolean supports(int feature) {
        return true;
    }

    /**
     * Commits pending changes before tearing down, then removes the pane from its parent. When
     * that parent is a JViewport, the viewport itself is first removed from its own parent.
     */
    public void autodestruct() {
        System.err.println("XMLEditorPane.autodestruct!!");
        setVisible(false);
        if (getXmlDocument() != null)
            getXmlDocument().commitChanges();

        prepareForSwitchOut();
        prepareToDie();
        if (getParent() != null) {
            Container parent = getParent();
            System.err.println("parent is: " + parent.getClass());
            if (parent instanceof JViewport && parent.getParent() != null) {
                parent.getParent().remove(parent);
            }

            getParent().remove(this);
        }
    }

    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Picks the cursor from the view under the mouse. A folded pseudo-element or folded view shows
     * the hand over its expansion sign and the default cursor elsewhere. An element whose
     * getLineNumber is 2 shows the text cursor, and anything else the default cursor.
     */
    public void mouseMoved(MouseEvent e) {
        TreeViewLayout treeViewLayout = (TreeViewLayout) getRootView();
        Rectangle rectangle = getVisibleEditorRect2();
        View view = treeViewLayout.getViewAtPoint(e.getPoint(), rectangle);
        if (view == null)
            return;

        XmlElement xee = (XmlElement) view.getElement();
        if (xee == null)
            return;

        int i = xee.getLineNumber();
        if (view instanceof PseudoElementView2 && ((PseudoElementView2) view).getFoldParent() != null) {
            if (((PseudoElementView2) view).intersectsExpansionSign(rectangle, e.getPoint()))
                setCursor(HAND);
            else
                setCursor(NORMAL);
        } else if (view instanceof FoldingView && ((FoldingView) view).isFolded()) {
            if (((FoldingView) view).intersectsExpansionSign(rectangle, e.getPoint()))
                setCursor(HAND);
            else
                setCursor(NORMAL);

        } else if (i == 2) {
            if (getCursor() != TEXT)
                setCursor(TEXT);
        } else if (getCursor() != NORMAL)
            setCursor(NORMAL);
    }

    /**
     * Replaces the misspelled word with the suggestion picked in the combo. It acts only while
     * armed by showSpellSuggestions, which sets both fields after filling the combo. The
     * replacement runs on a later event-queue turn after the box is hidden and focus returns to
     * the pane, using the stored error's start and length.
     */
    class SpellCheckReplaceAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (spellCheckerThread == null)
                return;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    hideSuggestionsPanel();
                    XMLEditorPane.this.requestFocus();
                    String newword = (String) suggestionsCombo.getSelectedItem();
                    try {
                        getXmlDocument().replaceText(selectedError.start, selectedError.end - selectedError.start, newword);
                    } catch (BadLocationException e) {
                    }
                }
            });
        }

        private SpellCheckerThread spellCheckerThread;
        private SpellingError selectedError;
    }

}
