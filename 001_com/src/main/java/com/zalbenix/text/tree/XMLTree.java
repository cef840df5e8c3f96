/*
 * A Swing tree that shows an XML document's element structure and keeps its selection, folding and
 * caret markers in step with an attached editor. The constructor picks a renderer factory, reads
 * the preferences and builds a FoldTreeModel over the root. setEditor then registers the tree for
 * the editor's selection, document, edit, folding and focus events. Structural edits reach
 * multipleChanged and are applied to the model later on the event thread. Tree selection and
 * expansion changes are sent back to the editor, and the updatingFolding flag stops fold changes
 * from echoing between the two. The static focusedTree, caretInfo and keymap2 are shared by every
 * instance.
 */
package com.zalbenix.text.tree;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.share.event.XMLElementChange;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.EditorContext;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.event.FoldEventListener;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.text.event.SelectionListener2;
import com.zalbenix.text.tree.actions.TreeActions;
import com.zalbenix.ui.KeymapWrapper;
import com.zalbenix.ui.SearchTree;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.debug.DebugLog;

import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionListener;
import javax.swing.text.Element;
import javax.swing.text.Keymap;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class XMLTree extends SearchTree implements
        SelectionListener2,
        DocumentListener,
        MultipleEventListener,
        PropertyChangeListener,
        FoldEventListener,
        FocusListener {

	/**
	 * Registers a debug source named "XMLTree" with level 0.
	 */
	protected static int debugLevel = DebugLog.registerSource("XMLTree", 0);
	/**
	 * Shared by all trees. focusGained sets it, and removeNotify clears it only when it still
	 * points at the tree being removed.
	 */
	private static XMLTree focusedTree;
	protected FoldTreeModel treeModel;
	protected EditorContext editor;
	protected XmlEditor selection;
	javax.swing.tree.TreeNode rootNode;
	/**
	 * Created lazily by getCache. Single entries are dropped when an element's attributes change,
	 * and the whole table is cleared on editor switches, detach and style updates.
	 */
	java.util.Hashtable cache;

	protected boolean showTextFragment = true;
	/**
	 * Controls fold syncing in both directions: foldChanged and both expansion-listener callbacks
	 * return early when it is false.
	 */
	protected boolean foldingSynch = false;
	/**
	 * Set by applyStyle from the stylesheet. Each time it is set it is also pushed to the
	 * TreeAggregator singleton, and detachEditor resets it to false.
	 */
	protected boolean hideOnDisplayNone = false;
	/**
	 * should the tree mark the element at the caret position
	 */
	protected boolean caretPositioning = false;
	/**
	 * should we auto expand folders when cursor is moved inside the
	 * text
	 */
	protected boolean caretExpand = false;
	protected PropertiesSource properties;
	protected ResourcesSource resources;
	/**
	 * One instance is kept so the listener that setEditor adds is the same object that
	 * detachEditor removes.
	 */
	XMLTreeExpansionListener expansionListener = new XMLTreeExpansionListener();
	TreeRendererFactory support;
	/**
	 * True only while foldChanged applies editor folding to the tree, so the expansion listener
	 * does not send those same expansions back to the editor.
	 */
	boolean updatingFolding = false;
	
	/**
	 * A synthetic event on a throwaway component. detachEditor passes it to
	 * ToolTipManager.mouseExited after unregistering the tree.
	 */
	private static final MouseEvent clearMouseEvent = new MouseEvent(
	new JComponent() {}, 0, 0, 0, 0, 0, 0, false);

	/**
	 * One keymap shared by all trees. The static block loads the tree bindings, adds the clipboard
	 * bindings only when JdkVersion.atLeastJdk14() is true, and then registers the actions.
	 */
	protected static final KeymapWrapper keymap2 = new KeymapWrapper(
	SearchTree.simpleNameOf(XMLTree.class));
	static {
		final Action[] actions = getActions();
		keymap2.loadBindings(
				TreeKeyBindings.treeBindings, actions);
		if (com.zalbenix.utils.JdkVersion.atLeastJdk14())
			keymap2.loadBindings(
					TreeKeyBindings.clipboardBindings, actions);
		keymap2.addActions(actions);
	}
	
	/**
	 * Static and reused: findCaretInfo overwrites it on every call. A caller must read its fields
	 * before the next lookup.
	 */
	static CaretElementInfo caretInfo = new CaretElementInfo();
	/**
	 * Caret markers recorded through setCaretNode. paint resets all three before painting rows and
	 * then draws at most one of them.
	 */
	protected XmlElement focusedNode;
	protected XmlElement insertBeforeNode;
	protected XmlElement insertAfterNode;
	java.awt.Color selectionBorderColor = javax.swing.UIManager
	.getColor("Tree.selectionBorderColor");
	
	/**
	 * The root must be an XmlElement whose document is an EditorDocument, because the style lookup
	 * casts it that way. support has to exist before installRenderer, and applyStyle must run
	 * before setHideInline so that the aggregator gets the stylesheet's flag.
	 */
	public XMLTree(javax.swing.tree.TreeNode root, PropertiesSource properties,
			ResourcesSource resourcesManager) {
		super();
		this.rootNode = root;
		this.properties = properties;
		this.resources = resourcesManager;

		// The renderer factory is loaded by class name according to platform and Java version. If
		// no branch matches, or the load returns null, the plain TreeRendererFactory is used.
		if (Encodings2.isMacOSX()
				&& com.zalbenix.utils.JdkVersion.isJdk14()) {
			support = (TreeRendererFactory) Encodings2
					.newInstance("com.zalbenix.text.tree.XMLTreeSupportMacOSX4",
							new Class[0], new Object[0]);
		} else if (Encodings2.isMacOSX()) {
			support = (TreeRendererFactory) Encodings2
					.newInstance("com.zalbenix.text.tree.XMLTreeSupportMacOSX3",
							new Class[0], new Object[0]);
		} else if (com.zalbenix.utils.JdkVersion.atLeastJdk12()) {
			support = (TreeRendererFactory) Encodings2.newInstance(
					"com.zalbenix.text.tree.XMLTreeSupport2", new Class[0],
					new Object[0]);
		}

		if (support == null) {
			support = new TreeRendererFactory();
		}
		support.init(this);

		setName(resourcesManager.getResourceAsString("HELPID_TREE"));

		applyStyle(((EditorDocument) ((XmlElement) root)
				.getDocument()).getStyleSheet());
		TreeAggregator.getInstance().setHideInline(hideOnDisplayNone);

		// A non-positive row height makes JTree ask the cell renderer for each row's height.
		setRowHeight(-1);
		putClientProperty("JTree.lineStyle", "Angled");
		setSelectionModel(new PruningSelectionModel());
		installRenderer();
		
		addTreeSelectionListener(createSelectionListener());
		
		TreeAggregator.getInstance().loadSettings(properties);
		properties.addPropertyChangeListener(this);
		registerToolTip();
		// Tree icons default to visible. Folding sync, text fragments, caret marking and caret
		// expansion all default to off.
		toggleCellIcons(properties.getPropertyAsBoolean(
				"xmleditor.ini.treeiconsvisible", true));
		foldingSynch = properties.getPropertyAsBoolean(
				"xmleditor.ini.folding.keepsynch", false);
		showTextFragment = properties.getPropertyAsBoolean(
				"xmleditor.ini.treetextfragment", false);
		caretPositioning = properties.getPropertyAsBoolean(
				"xmleditor.ini.treecaretposition", false);
		caretExpand = properties.getPropertyAsBoolean(
				"xmleditor.ini.treecaretexpand", false);

		// The model is built last, after every display flag has been read.
		treeModel = new FoldTreeModel(this, root);
		setModel(treeModel);
	}

	/**
	 * Undoes the preference-listener registration made in the constructor.
	 */
	@Override
    public void finalize() {
		properties.removePropertyChangeListener(this);
	}
	protected XMLTreeSelectionListener createSelectionListener() {
		return new XMLTreeSelectionListener();
	}
	public ResourcesSource getResources() {
		return resources;
	}

	/**
	 * remembers the tree that gained focus last
	 */
	public void focusGained(java.awt.event.FocusEvent e) {
		// Casts the event source. The tree only adds itself as a focus listener on itself, in
		// setEditor.
		focusedTree = (XMLTree)e.getSource();
	}
	public void focusLost(java.awt.event.FocusEvent e) {
		
	}
	@Override
  public void removeNotify() {
		// Clears the shared static reference so that getFocusedTree does not return a tree that
		// has left the component hierarchy.
		super.removeNotify();
		if (focusedTree==this)
			focusedTree=null;
	}
	public static final XMLTree getFocusedTree() {
		return focusedTree;
	}
	
	protected void registerToolTip() {
		javax.swing.ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * Sets the property according to user defined preferences
	 * @param event PropertyChangeEvent - the change of the preference
	 */
	public void propertyChange(java.beans.PropertyChangeEvent event) {
		String propName = event.getPropertyName();
		TreeAggregator.getInstance().propertyChange(event);
		if (propName.equals("xmleditor.ini.treetextfragment"))
			this.showTextFragment = properties
					.getPropertyAsBoolean("xmleditor.ini.treetextfragment");
		else if (propName.equals("xmleditor.ini.treeiconsvisible")) {
			this.toggleCellIcons(properties
					.getPropertyAsBoolean("xmleditor.ini.treeiconsvisible"));
		} else if (propName.equals("xmleditor.ini.folding.keepsynch")) {
			foldingSynch = properties
					.getPropertyAsBoolean("xmleditor.ini.folding.keepsynch");
		} else if (propName.equals("xmleditor.ini.treetext")) {
			((FoldTreeModel) getModel()).nodeStructureChanged(rootNode);
		} else if (propName.equals("xmleditor.ini.treecaretposition")) {
			this.caretPositioning = properties.getPropertyAsBoolean("xmleditor.ini.treecaretposition");
		} else if (propName.equals("xmleditor.ini.treecaretexpand")) {
			this.caretExpand = properties.getPropertyAsBoolean("xmleditor.ini.treecaretexpand");
		} 
	}

	/**
	 * attach editor
	 */
	public void setEditor(EditorContext editor) {
		if (this.editor == editor)
			return;
		if (this.editor != null) {
			// detachEditor nulls rootNode and the model and uninstalls the UI. The root is
			// therefore saved first, and the model, UI and tooltip registration are rebuilt before
			// the new editor is attached.
			javax.swing.tree.TreeNode root = this.rootNode;
			detachEditor(this.editor);
			this.rootNode = root;
			treeModel = new FoldTreeModel(this, root);
			setModel(treeModel);
			getUI().installUI(this);
			registerToolTip();
		}
		this.editor = editor;
		if (this.editor != null) {
			selection = this.editor.getEditor();
			selection.addListener(this);
			EditorDocument doc = (EditorDocument) ((XmlElement) this.rootNode)
					.getDocument();
			applyStyle(doc.getStyleSheet());
			TreeAggregator.getInstance().setHideInline(hideOnDisplayNone);
			doc.addDocumentListener(this);
			doc.addEditListener((MultipleEventListener) this);
			addTreeExpansionListener(expansionListener);

            // Fold events are only exchanged with editors that are AbstractXMLEditorPane
            // instances.
            if (this.editor instanceof AbstractXMLEditorPane)
                    ((AbstractXMLEditorPane)this.editor).addFoldingListener(this);
			addFocusListener(this);
		}
		if (cache != null) {
			cache.clear();
		}
		caretInfo.clear();
		clearCaretNodes();
	}

	/**
	 * detach from editor
	 */
	public void detachEditor(EditorContext editor) {
		if (editor == null)
			return;
		clearSearchTip();
		if (selection != null)
			selection.removeListener(this);
		selection = null;
		EditorDocument doc = (EditorDocument) ((XmlElement) this.rootNode)
				.getDocument();
		doc.removeDocumentListener(this);
		doc.removeEditListener((MultipleEventListener) this);
		// Also removes any keyboard action bound to the plain Delete key.
		unregisterKeyboardAction(javax.swing.KeyStroke.getKeyStroke(
				java.awt.event.KeyEvent.VK_DELETE, 0));
		
		if (this.editor instanceof AbstractXMLEditorPane)
			((AbstractXMLEditorPane) this.editor).removeFoldingListener(this);
		removeTreeExpansionListener(expansionListener);
		// After this the tree has no model and no root until setEditor builds new ones.
		setModel(null);
		rootNode = null;
		treeModel = null;
		this.editor = null;
		javax.swing.ToolTipManager.sharedInstance().unregisterComponent(this);
		javax.swing.ToolTipManager.sharedInstance().mouseExited(clearMouseEvent);
		if (cache != null) {
			cache.clear();
		}
		removeFocusListener(this);
		caretInfo.clear();
		clearCaretNodes();
		getUI().uninstallUI(this);
		// Clears the style flag and pushes it to the shared aggregator, so the next tree starts
		// from the default.
		hideOnDisplayNone = false;
		
		TreeAggregator.getInstance().setHideInline(hideOnDisplayNone);
	}

	public boolean isTextFragmentShown() {
		return showTextFragment;
	}

	public boolean isFoldingSynch() {
		return foldingSynch;
	}

	/**
	 * Reports that the tree handles focus keys itself, which matches the Tab handling in
	 * processKeyEvent.
	 */
	public boolean isManagingFocus() {
		return true;
	}

	/**
	 * returns editor
	 */
	public EditorContext getEditor() {
		return this.editor;
	}

	/**
	 * processes key events. tab moves the focus to the editor,
	 * shift+tab to the previous component
	 */
	@Override
  protected void processKeyEvent(java.awt.event.KeyEvent e) {
		if (e.getKeyCode() == java.awt.event.KeyEvent.VK_TAB
				|| e.getKeyChar() == '\t') {
			if (e.getID() != java.awt.event.KeyEvent.KEY_PRESSED) {
				e.consume();
				return;
			}
			FocusManager focusManager = FocusManager.getCurrentManager();
			if ((e.getModifiers() & java.awt.event.KeyEvent.SHIFT_MASK) == java.awt.event.KeyEvent.SHIFT_MASK)
				focusManager.focusPreviousComponent(this);
			else {
				editor.grabFocus();
			}
			e.consume();
			return;
		}
		super.processKeyEvent(e);
	}

	/**
	 * set tree's selection models path according to current selection
	 * of the parent editor's elements
	 * @param event SelectionEvent - the event that is to be processed
	 */
	public void selectionChanged(com.zalbenix.text.event.SelectionEvent2 event) {
		TreePath[] treePath;
		switch (event.getType()) {
		case 0:
		case 1:
		case 3:
		case 9:
			if (event.getRemoved() != null) {
				//count visible elements
				int count = 0;
				for (int i = 0; i < event.getRemoved().length; i++)
					if (TreeAggregator.isVisible(event.getRemoved()[i]))
						count++;
				treePath = new TreePath[count];
				int j = 0;
				for (int i = 0; i < event.getRemoved().length; i++)
					if (TreeAggregator.isVisible(event.getRemoved()[i]))
						treePath[j++] = TreeAggregator
								.treePathTo(event.getRemoved()[i]);
				removeSelectionPaths(treePath);
			}
			if (event.getAdded() != null) {
				//count visible elements
				int count = 0;
				for (int i = 0; i < event.getAdded().length; i++)
					if (TreeAggregator.isVisible(event.getAdded()[i]))
						count++;
				treePath = new TreePath[count];
				int j = 0;
				for (int i = 0; i < event.getAdded().length; i++)
					if (TreeAggregator.isVisible(event.getAdded()[i]))
						treePath[j++] = TreeAggregator.treePathTo(event
								.getAdded()[i]);
				addSelectionPaths(treePath);
				if (treePath.length > 0)
					scrollPathToVisible(treePath[0]);
			}
			break;
		default:
			break;
		}
	}



	/**
	 * remove an element from cache
	 * @param element - the element to remove
	 */
	protected void removeFromCache(Object element) {
		if (cache != null)
			cache.remove(element);
	}

	/**
	 * return the cache
	 * @return java.util.Hashtable the cache 
	 */
	protected Hashtable getCache() {
		if (cache == null)
			cache = new Hashtable();
		return cache;
	}

	/**
	 * When the element's getLineNumber() returns 2, the parent's row is refreshed instead. Nothing
	 * happens for other values or for null.
	 */
	protected void refreshNode(final XmlElement  root) {
		if (root != null && root.getLineNumber() == 2) {
			((DefaultTreeModel) getModel()).nodeChanged(root.getParent());
		}
	}

	/**
	 * a multiple modification event has been received
	 * @param event XtendedMultipleEvent
	 */
	public void multipleChanged(XtendedMultipleEvent event) {

		final XMLTree tree = this;
		final XmlElement[] roots = (XmlElement[]) event.getRoots();

		for (int i = 0; i < roots.length; i++) {
			final XmlElement root = roots[i];
			final XMLElementChange[] changes = event.getChanges(root);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int j = 0; j < changes.length; j++) {
						XMLElementChange change = changes[j];
						if (change.hasChangedAttributes()) {
							tree.removeFromCache(root);
							((DefaultTreeModel) tree.getModel()).nodeChanged((TreeNode) root);
						} else {
							if (change.getChildrenRemoved() == change.getChildrenAdded() && change.getChildrenAdded().length == 1) {
								((FoldTreeModel) tree.getModel()).nodeChanged((TreeNode) change.getChildrenAdded()[0]);
							} else {
								if (change.getChildrenRemoved().length > 0) {
									// Removed and added children occupy consecutive indexes
									// starting at change.getIndex(). For example, index 4 with 3
									// children gives positions 4, 5 and 6.
									int positions[] = new int[change.getChildrenRemoved().length];
									for (int counter = 0; counter < positions.length; counter++)
										positions[counter] = change.getIndex() + counter;
									((FoldTreeModel) tree.getModel())
											.refreshNodeStructure((TreeNode) root, positions, change.getChildrenRemoved());
								}
								if (change.getChildrenAdded().length > 0) {
									int positions[] = new int[change.getChildrenAdded().length];
									for (int counter = 0; counter < positions.length; counter++)
										positions[counter] = change.getIndex() + counter;
									((FoldTreeModel) tree.getModel())
											.refreshNodeStructureByCount((TreeNode) root, positions, change.getChildrenAdded());

									// The editor view is refreshed after the model has the new
									// children. Then the first added child whose getLineNumber()
									// is not 2 is selected, or the first added child if every one
									// is 2.
									tree.selection.refreshView();
									
									// select new element that has been inserted
									XmlElement newElement = null;
									for (int counter = 0; counter < positions.length; counter++) {
										if (((XmlElement) change.getChildrenAdded()[counter]).getLineNumber() != 2) {
											newElement = (XmlElement) change.getChildrenAdded()[counter];
											break;
										}
									}
									if (newElement == null)
										newElement = (XmlElement) change.getChildrenAdded()[0];
									
									tree.selection.setSelection(new XmlElement[] { newElement });
								}
							}
						}
					}
					
					tree.refreshNode(root);
				}
			});
		}
	}

	/**
	 * Text insertions and removals are ignored by the tree; structural updates arrive through
	 * multipleChanged.
	 */
	public void insertUpdate(javax.swing.event.DocumentEvent e) {
	}
	public void removeUpdate(javax.swing.event.DocumentEvent e) {
	}
	/**
	 * live style update
	 * @param e DocumentEvent
	 */
	public void changedUpdate(javax.swing.event.DocumentEvent e) {
		applyStyle(((EditorDocument) ((XmlElement) this.rootNode)
				.getDocument()).getStyleSheet());
		TreeAggregator.getInstance().setHideInline(hideOnDisplayNone);
		if (cache != null) {
			cache.clear();
		}
		HtmlView.resetEditorKit();
		((DefaultTreeModel) getModel()).reload();
		repaint();
	}

	/**
	 * The flag is true when the "*" rule has any non-null TreeHideOnDisplayNone value. A null
	 * sheet leaves the flag unchanged.
	 */
	protected void applyStyle(EditableStyleSheet sheet) {
		if (sheet == null)
			return;
		hideOnDisplayNone = sheet.getAttribute("*",
				EditableStyleSheet.TreeHideOnDisplayNone) != null;
	}
	/**
	 * When hiding is on, the passed Vector is changed in place by addHiddenNodes before it is
	 * copied into an array. check is true for additions and false for removals.
	 */
	protected XmlElement[] collectNodes(java.util.Vector nodes, boolean check,
			XmlElement[] selected) {
        if (this.hideOnDisplayNone)
                addHiddenNodes(nodes, check, selected);
		XmlElement[] elements = new XmlElement[nodes.size()];
		int i = 0;
		for (java.util.Enumeration en = nodes.elements(); en.hasMoreElements();) {
			elements[i++] = (XmlElement) en.nextElement();
		}
		return elements;
	}
    /**
     * inserts the display:none nodes lying between the collected nodes,
     * and between them and the current selection
     */
    protected void addHiddenNodes(java.util.Vector nodes, boolean check, XmlElement[] selected) {
            XmlElement node;
            for (int iResult = 0; iResult < nodes.size()-1; iResult++) {
                    XmlElement left = (XmlElement) nodes.elementAt(iResult);
                    XmlElement right = (XmlElement) nodes.elementAt(iResult + 1);
                    node = left;
                    while ((node = node.getNextInDocument()) != null && node != right)
                            if (NodeUtils.isDisplayNone(node)) {
                                    nodes.insertElementAt(node, iResult + 1);
                                    iResult++;
                            }
            }
            // The second phase bridges the collected nodes to the current selection. When adding,
            // it uses either the span from the last collected node to selected[0], appended at the
            // end, or the span from the last selected element to the first collected node,
            // inserted at the front. When removing, it uses the nearest visible selected neighbour
            // found by findNextVisible or findPreviousVisible. cursor++ keeps the inserted nodes
            // in document order.
            int left = 0, right = 0, cursor = 0;
            if (nodes.size() > 0 && selected != null && selected.length > 0) {
                    XmlElement first = (XmlElement) nodes.firstElement();
                    XmlElement last  = (XmlElement) nodes.lastElement();
                    if (check && first.isSiblingOf(selected[0])) {
                            first = last;
                            last = selected[0];
                            cursor = nodes.size();
                    } else if (check) {
                            last = first;
                            first = selected[selected.length-1];
                    } else if (first == selected[0]) {
                            first = last;
                            last = findNextVisible(selected, last);
                            cursor = nodes.size();
                    } else {
                            last = first;
                            first = findPreviousVisible(selected, first);
                    }
                    if (first != null && last != null) {
                            node = first;
                            while ((node = node.getNextInDocument()) != null && node != last)
                                    if (NodeUtils.isDisplayNone(node))
                                            nodes.insertElementAt(node, cursor++);
                    }
            }
    }
    /**
     * Finds last by scanning from the end, then steps backward over display:none entries. For
     * example, with selected [a, b(hidden), c] and last c, b is skipped and a is returned. The
     * result is null if last is absent or every earlier entry is hidden.
     */
    protected XmlElement findPreviousVisible(XmlElement[] selected, XmlElement last) {
    	int cursor = -1;
    	for (int i=selected.length-1; i>=0; i--)
    		if (selected[i] == last) {
    			cursor = i;
    			break;
    		}
    	while (cursor > 0) {
    		XmlElement e = selected[cursor-1];
    		if (NodeUtils.isDisplayNone(e))
    			cursor--;
    		else
    			return e;
    	}
    	return null;
    }
    /**
     * The mirror of findPreviousVisible. If last is absent, cursor stays at length and null is
     * returned; otherwise the first later entry that is not display:none is returned.
     */
    protected XmlElement findNextVisible(XmlElement[] selected, XmlElement last) {
    	int cursor = selected.length;
    	for (int i=0; i<selected.length; i++)
    		if (selected[i] == last) {
    			cursor = i;
    			break;
    		}
    	while (cursor < selected.length-1) {
    		XmlElement e = selected[cursor+1];
    		if (NodeUtils.isDisplayNone(e))
    			cursor++;
    		else
    			return e;
    	}
    	return null;
    }
	public String getToolTipText(MouseEvent e) {

		return this.getToolTipAt(e.getX(), e.getY());
	}
	/**
	 * Returns null over empty space. Aggregation rows show their own text. An XmlEditorModel row
	 * shows the invalid-element tip only when its document has a parser that reports the element
	 * invalid.
	 */
	public String getToolTipAt(int x, int y) {
		if (getRowForLocation(x, y) == -1) {
			return null;
		}
		TreePath path = getPathForLocation(x, y);
		Object node = path.getLastPathComponent();
		if (node == null)
			return null;
		if (node instanceof TreeAggregator.AggregationTreeNode)
			return node.toString();
		if (node instanceof XmlEditorModel) {
			XmlEditorModel editorModel = ((XmlEditorModel) node);
			com.zalbenix.text.EditorDocument doc = (com.zalbenix.text.EditorDocument) editorModel
					.getDocument();
			if (doc.getXmlParser() != null) {
				//not valid
				if (!doc.getXmlParser().isValid(editorModel))
					return resources.getResourceAsString("xmltree.invalid.element.tip");
			}
		}
		return null;
	}

	/**
	 * Aggregation rows and other non-XmlElement rows give null, the same as empty space.
	 */
	public XmlElement getNodeForLocation(int x, int y) {
		if (getRowForLocation(x, y) == -1) {
			return null;
		}
		TreePath path = getPathForLocation(x, y);
		Object node = path.getLastPathComponent();
		if (node instanceof XmlElement)
			return (XmlElement) node;
		return null;
	}

	public XmlElement getNodeForRow(int rowNumber) {
		TreePath path = getPathForRow(rowNumber);
		if (path != null) {
			Object node = path.getLastPathComponent();
			if (node instanceof XmlElement)
				return (XmlElement) node;
		}
		return null;
	}

	/**
	 * The paths expanded at and below node, for restoreExpansionState once its structure changed.
	 */
	public Vector saveExpansionState(TreeNode node) {
		Vector path = new Vector();
		for (TreeNode n = node; n != null; n = n.getParent())
			path.insertElementAt(n, 0);
		Vector expanded = new Vector();
		java.util.Enumeration e = getExpandedDescendants(new TreePath(path.toArray()));
		while (e != null && e.hasMoreElements())
			expanded.addElement(e.nextElement());
		return expanded;
	}

	/**
	 * Expands the saved paths in the order they were saved. Paths that no longer match the model
	 * are left to JTree to handle.
	 */
	public void restoreExpansionState(Vector expanded) {
		for (int i = 0; i < expanded.size(); i++)
			expandPath((TreePath) expanded.elementAt(i));
	}

	protected void installRenderer() {
		setCellRenderer(support.createTreeCellRenderer());
	}
	/**
	 * updateUI can run during superclass construction, before support is assigned, so the renderer
	 * is only installed once support exists.
	 */
	public void updateUI() {
		super.updateUI();
		if (support != null)
			installRenderer();
	}

	public XmlEditor getSelection() {
		return selection;
	}

	/**
	 * handle event of fold/unfold
	 * @param event com.zalbenix.text.event.FoldEvent
	 */
	public synchronized void foldChanged(com.zalbenix.text.event.FoldEvent event) {
		if (!foldingSynch)
			return;

		if (event.getOwner() == this)
			return;
		try {
			updatingFolding = true;
			com.zalbenix.text.event.FoldEvent.FoldingOption option = event.getOption();
			if (option == null) {
				Element[] nodes = event.getElements();
				for (int i = 0; i < nodes.length; i++) {
					XmlElement node =  (XmlElement) nodes[i];
					TreePath path = node.getTreePath();
					com.zalbenix.text.event.FoldEvent.FoldingOption elementOption = event
							.findOption(node);

					if (elementOption == com.zalbenix.text.event.FoldEvent.FoldingOption.TOGGLE) {
						if (isExpanded(path))
							collapsePath(path);
						else
							expandPath(path);
					} else if (elementOption == com.zalbenix.text.event.FoldEvent.FoldingOption.FOLD) {
						collapsePath(path);
					} else if (elementOption == com.zalbenix.text.event.FoldEvent.FoldingOption.UNFOLD) {
						expandPath(path);
					}
				}
			} else if (option == com.zalbenix.text.event.FoldEvent.FoldingOption.FOLD_ALL) {
				collapseAll(false);
			} else if (option == com.zalbenix.text.event.FoldEvent.FoldingOption.UNFOLD_ALL) {
				expandAll();
			}
		} finally {
			updatingFolding = false;
		}
	}

	public static KeymapWrapper getSharedKeymap() {
		return keymap2;
	}

	public static Action[] getActions() {
		return TreeActions.getActions();
	}

	/**
	 * Collects the keystrokes whose binding names match the action's Action.NAME, tree bindings
	 * first and then clipboard bindings on JDK 1.4 or later. The result is an empty array when
	 * nothing matches.
	 */
	public static KeyStroke[] getKeyStrokes(Action action) {
		java.util.Vector accumulator = new java.util.Vector();
		addKeyStrokes(keymap2, TreeKeyBindings.treeBindings, action,
				accumulator);
		if (com.zalbenix.utils.JdkVersion.atLeastJdk14()) {
			addKeyStrokes(keymap2, TreeKeyBindings.clipboardBindings, action,
					accumulator);
		}
		KeyStroke strokes[] = new KeyStroke[accumulator.size()];
		accumulator.copyInto(strokes);
		return strokes;
	}

	protected static void addKeyStrokes(KeymapWrapper keymap,
			javax.swing.text.JTextComponent.KeyBinding[] bindings, Action action,
			java.util.Vector accumulator) {
		String actionName = (String) action.getValue(Action.NAME);
		for (int i = 0; i < bindings.length; i++) {
			if (bindings[i].actionName.equals(actionName))
				accumulator.addElement(bindings[i].key);
		}
	}

	protected Keymap getDefaultKeymap() {
		return keymap2;
	}

    /**
     * Holds the visible row that stands for the caret element, as a path and its last node.
     */
    static class CaretElementInfo {
        TreePath path;
        TreeNode node;
        public void clear() {
                this.path = null;
                this.node = null;
        }
    }
    
    protected boolean isCaretPositioning() {
    	return caretPositioning;
    }
    
	/**
	 * Climbs from the element's path to its parents while the path is not visible in the tree or
	 * the element is hidden by TreeAggregator. The nearest visible ancestor row is then the one
	 * that gets marked.
	 */
	protected CaretElementInfo findCaretInfo(XmlElement node, FoldTreeModel model) {
		TreePath path = node.getTreePath();
		Object pathNode = path.getLastPathComponent();
		int iPath = path.getPathCount()-1;
        while ((iPath >= 0) && (!isVisible(path) || !TreeAggregator.isVisible((XmlElement)pathNode))) {
                path = path.getParentPath();
                pathNode = path.getLastPathComponent();
                iPath--;
        }
        caretInfo.node = (TreeNode) pathNode;
        caretInfo.path = path;
        return caretInfo;
	}
	
	/**
	 * refreshes the tree nodes of the previous and the new caret node
	 * and scrolls to the new one
	 * @param prevNode
	 * @param changedNode
	 */
	public void updateCaret(XmlElement prevNode, XmlElement changedNode) {
		FoldTreeModel model = (FoldTreeModel) getModel();
		if (changedNode != null) {
			CaretElementInfo info = findCaretInfo(changedNode, model);
				model.nodeChanged(info.node);
				if (this.caretExpand) {
					setExpandedState(info.path, true);
				}
				scrollPathToVisible(info.path);
		}
		
		if (prevNode != null) {
			model.nodeChanged(findCaretInfo(prevNode, model).node);
		}
	}
    
	protected void clearCaretNodes() {
		focusedNode = null;
		insertBeforeNode = null;
		insertAfterNode = null;
	}
    
	/**
	 * type 1 marks the context node, 3 the node to insert before
	 * and 2 the node to insert after
	 * @param node
	 * @param type
	 */
	protected void setCaretNode(XmlElement node, int type) {
		if (type == 1) {
			focusedNode = node;
		} else if (type == 3) {
			insertBeforeNode = node;
		} else if (type == 2) {
			insertAfterNode = node;
		}
	}
	
	/**
	 * Markers are cleared before the rows are painted, so only markers recorded through
	 * setCaretNode during super.paint are drawn afterwards. The focused node gets a rounded box;
	 * otherwise insert-before draws a line along the row top, or insert-after draws a line along
	 * the row bottom.
	 */
	public void paint(java.awt.Graphics g) {
		clearCaretNodes();
		super.paint(g);
		if (!isCaretPositioning()) {
			return;
		}
		if (focusedNode != null) {
			java.awt.Rectangle bounds = getPathBounds(focusedNode.getTreePath());
			if (bounds != null) {
				g.setColor(selectionBorderColor);
				g.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height,3,3);
			}
		} else if (insertBeforeNode != null) {
			java.awt.Rectangle bounds = getPathBounds(insertBeforeNode.getTreePath());
			if (bounds != null) {
				g.setColor(selectionBorderColor);
				g.drawLine(bounds.x, bounds.y, bounds.x+bounds.width, bounds.y);
			}
		} else if (insertAfterNode != null) {
			java.awt.Rectangle bounds = getPathBounds(insertAfterNode.getTreePath());
			if (bounds != null) {
				g.setColor(selectionBorderColor);
				g.drawLine(bounds.x, bounds.y+bounds.height, bounds.x+bounds.width, bounds.y+bounds.height);
			}
		}
	}
	
	/**
	 * Turns user expansions into editor fold events owned by this tree, which foldChanged then
	 * ignores if they come back. The last path component must be an XmlElement.
	 */
	class XMLTreeExpansionListener implements TreeExpansionListener {
		void fireFoldingEvent(TreePath path, com.zalbenix.text.event.FoldEvent.FoldingOption option) {
			if (editor instanceof AbstractXMLEditorPane) {
				XmlElement node = (XmlElement) path.getLastPathComponent();
				com.zalbenix.text.event.FoldEvent event = new com.zalbenix.text.event.FoldEvent(XMLTree.this,
						node, option);
				((AbstractXMLEditorPane) editor).processFoldingEvent(event);
			}
		}

		public void treeExpanded(javax.swing.event.TreeExpansionEvent event) {
			if (!foldingSynch)
				return;
			if (updatingFolding)
				return;

			fireFoldingEvent(event.getPath(),
					com.zalbenix.text.event.FoldEvent.FoldingOption.UNFOLD);
		}

		public void treeCollapsed(javax.swing.event.TreeExpansionEvent event) {
			if (!foldingSynch)
				return;
			if (updatingFolding)
				return;

			fireFoldingEvent(event.getPath(),
					com.zalbenix.text.event.FoldEvent.FoldingOption.FOLD);
		}
	}
	
	/**
	 * Maps changed paths to elements through TreeAggregator.collectElements, so one aggregation
	 * row can stand for several elements. Removals are applied before additions. Each uses a fresh
	 * snapshot of the editor's selection to bridge hidden nodes.
	 */
	public class XMLTreeSelectionListener implements
	javax.swing.event.TreeSelectionListener {

		public void valueChanged(javax.swing.event.TreeSelectionEvent event) {
			if (editor == null)
				return;
			if (selection == null)
				return;

			TreePath[] treePath = event.getPaths();
			Vector nodesSelected = new Vector();
			Vector nodesUnselected = new Vector();

			for (int i = 0; i < treePath.length; i++) {
				Object[] path = treePath[i].getPath();
				if (event.isAddedPath(treePath[i])) {
					TreeAggregator.collectElements(nodesSelected, path[path.length - 1]);
				} else
					TreeAggregator.collectElements(nodesUnselected, path[path.length - 1]);
			}
			if (nodesUnselected.size() > 0) {
				XmlElement[] nodes = selection.getSelectedElements();
				selection.removeFromSelection(collectNodes(nodesUnselected, false, nodes));
			}
			if (nodesSelected.size() > 0) {
				XmlElement[] nodes = selection.getSelectedElements();
				selection.addToSelection(collectNodes(nodesSelected, true, nodes));
			}
		}
	}
	
}
