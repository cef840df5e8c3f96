/*
 * Shows the chooser's history entries as a tree with one node per file category, and reports user
 * actions to a ChooserCallback. The constructor builds the category nodes and fills them from the
 * HistoryManager. It then installs a selection model that drops category nodes, so selections hold
 * only entry nodes. valueChanged tracks the single selected entry in selectedNode and calls
 * confirm when it changes; the reloading and suppressReselect flags keep model reloads and node
 * collapses from firing that. A popup menu loads, deletes, recategorises or sets the method of
 * selected entries, and a SortMethod read from and saved to properties supplies the comparator
 * that orders entries.
 */
package com.zalbenix.chooser;

import com.zalbenix.net.PluginRegistry;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.MultiLineToolTip;
import com.zalbenix.utils.ObjectComparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class HistoryTree extends JTree implements TreeSelectionListener,
         ActionListener {
    
    HistoryManager            store;
    /**
     * Returned by getSelectionPaths in place of null, so every caller can read length without a
     * null check.
     */
    private static final TreePath[] EMPTY_PATHS = new TreePath[0];
    
    /**
     * Created once by setHighlightSuffix, only when the blink property is on, and reused
     * afterwards; it fires every 1000 ms to flip blinking.
     */
    private Timer blinkTimer;
    
    private String highlightSuffix;
    
    /**
     * When true, entries whose system id ends with highlightSuffix match the highlight; each timer
     * tick flips it.
     */
    private boolean           blinking;
    private SortMethod        sortMethod              = SortMethod.BY_NAME;
    protected TreePath        pendingPath             = null;
    /**
     * The single selected entry node, or null; only valueChanged assigns it, and it restores the
     * previous value rather than keep a category node.
     */
    protected DefaultMutableTreeNode selectedNode     = null;
    ResourcesSource           resources;
    ChooserCallback           callbacks;
    PropertiesSource          properties;
    
    /**
     * Set just before a node collapses so the empty selection event that follows leaves
     * selectedNode alone; the first empty event clears it.
     */
    private boolean           suppressReselect        = false;
    /**
     * True while updateEntry reloads a category, so valueChanged does not call confirm for
     * selection changes the reload causes.
     */
    private boolean           reloading               = false;
    JPopupMenu        popupMenu;
    JMenu             moveMenu;
    JMenuItem         loadItem;
    JMenuItem         deleteItem;
    JMenuItem         moveToGrammarItem;
    JMenuItem         moveToXmlItem;
    JMenuItem         moveToCssItem;
    JMenuItem         methodMenu;
    
    public HistoryTree(HistoryManager store, String[] categories,
            ResourcesSource resSrc, ChooserCallback callbacks) {
        // The root is a plain node that is hidden below; its children are the category nodes.
        super(new DefaultTreeModel(new DefaultMutableTreeNode("History")));
        this.store = store;
        this.callbacks = callbacks;
        this.resources = resSrc;
        this.properties = resSrc.getProperties();
        // A missing or unknown stored label falls back to BY_NAME inside fromLabel.
        this.sortMethod = SortMethod.fromLabel(properties
                .getProperty("history.tree.sort"));
        
        addTreeSelectionListener(this);
        
        //init category nodes
        addCategories(categories);
        
        //add entries for each category
        loadEntries();
        
        //set renderer, root display rules
        setCellRenderer(new HistoryTreeRenderer(resSrc));
        setRootVisible(false);
        setShowsRootHandles(true);
        setEditable(false);
        setScrollsOnExpand(true);
        
        //only allow history entries to be selected, never category nodes
        setSelectionModel(new DefaultTreeSelectionModel() {
            private HistoryTree tree = HistoryTree.this;
            
            public void setSelectionPaths(TreePath[] paths) {
                // Every replacement selection passes through filterPaths, so category nodes are
                // dropped before they reach the model.
                super.setSelectionPaths(filterPaths(paths));
            }
            
            // Merges the current selection with the added paths and sends the whole set through
            // setSelectionPaths, so added paths get the same filtering.
            public void addSelectionPaths(TreePath[] paths) {
                if (paths == null) return;
                TreePath[] prev = tree.getSelectionPaths();
                if (prev == null) prev = new TreePath[0];
                TreePath[] newPaths = new TreePath[prev.length
                        + paths.length];
                System.arraycopy(prev, 0, newPaths, 0, prev.length);
                System.arraycopy(paths, 0, newPaths, prev.length,
                        paths.length);
                this.setSelectionPaths(newPaths);
            }
            
            // Keeps paths whose last node is not a category node. If nothing is removed, the input
            // array is returned as is. If everything is removed, the current selection is
            // returned, so clicking only a category leaves the selection unchanged. Example: three
            // paths, one ending at a category, yield a new two-element array.
            private TreePath[] filterPaths(final TreePath[] paths) {
                if (paths == null) return null;
                final Vector vec = new Vector();
                for (int i = 0; i < paths.length; i++) {
                    final Object last = paths[i].getLastPathComponent();
                    if (!(last instanceof HistoryTreeNode)) {
                        vec.addElement(paths[i]);
                    }
                }
                if (vec.size() == paths.length) return paths;
                if (vec.size() == 0) {
                    return this.tree.getSelectionPaths();
                }
                final TreePath[] newPaths = new TreePath[vec.size()];
                vec.copyInto(newPaths);
                return newPaths;
            }
        });
        // Discontiguous mode lets delete and move act on several entries at once.
        getSelectionModel().setSelectionMode(
                TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        
        //register so that JTree tooltips function properly
        ToolTipManager.sharedInstance().registerComponent(this);
        buildPopupMenu();
        //notify the callbacks when a single entry is double clicked
        addMouseListener(new MouseAdapter(){
            private HistoryTree tree = HistoryTree.this;
            
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    // Only cancel is called here; a double click with zero or several entries
                    // selected does nothing.
                    if (HistoryTree.isSingleSelection(this.tree)) {
                        tree.callbacks.cancel();
                    }
                }
            }
        });
        
        //ignore the empty selection event caused by collapsing a node
        addTreeWillExpandListener(new TreeWillExpandListener() {
            private HistoryTree tree = HistoryTree.this;
            
            public void treeWillCollapse(final TreeExpansionEvent e) {
                // The flag is set before the collapse so valueChanged can swallow the empty
                // selection it produces.
                HistoryTree.setSuppressReselect(this.tree, true);
            }
            
            public void treeWillExpand(final TreeExpansionEvent e) {
                // Do nothing
            }
        });
    }
    
    public TreePath[] getSelectionPaths() {
        final TreePath[] selection = super.getSelectionPaths();
        return selection != null ? selection : HistoryTree.EMPTY_PATHS;
    }
    
    /**
     * A null suffix stops the timer and turns the highlight off; any other suffix turns it on and
     * starts the timer if one exists. With the history.tree.blink property false no timer is made,
     * so blinking stays true and matching entries stay highlighted without flashing.
     */
    public void setHighlightSuffix(String suffix) {
        if (suffix == null) {
            if (blinkTimer != null) blinkTimer.stop();
            blinking = false;
        } else {
            if (this.properties
                    .getPropertyAsBoolean("history.tree.blink")) {
                if (blinkTimer == null) {
                    blinkTimer = new Timer(1000, new ActionListener() {
                        private HistoryTree tree = HistoryTree.this;
                        
                        public void actionPerformed(ActionEvent evt) {
                            HistoryTree.blinkTick(this.tree);
                        }
                    });
                }
            }
            this.blinking = true;
            highlightSuffix = suffix;
            if (blinkTimer != null) blinkTimer.start();
        }
    }
    
    private void toggleBlink() {
        blinking = !blinking;
        // Repaints the whole tree so matching entries redraw in the new state.
        repaint();
    }
    
    boolean matchesHighlight(final HistoryInfo info) {
        // All three conditions must hold: blinking on, a suffix set, and a system id ending in
        // that suffix, so during the off half of a blink nothing matches.
        return this.blinking && this.highlightSuffix != null
                && info.getSystemID() != null
                && info.getSystemID().endsWith(this.highlightSuffix);
    }
    
    private void addCategories(String[] categories) {
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) getModel())
                .getRoot();
        // A single category "0" adds every registered category in the registry's enumeration
        // order. Otherwise each listed id is looked up in array order, and "-1" ids and ids the
        // registry does not know are skipped.
        if (categories.length == 1 && "0".equals(categories[0])) {
            //If all then add a node for each registered category
            final Enumeration en = FileTypeRegistry.getInstance()
                    .getEntries();
            while (en.hasMoreElements()) {
                final ChooserFileType ent = (ChooserFileType) en
                        .nextElement();
                final String category = ent.getCategory();
                root.add(new HistoryTreeNode(this, category));
            }
        } else {
            for (int i = 0; i < categories.length; i++) {
                if ("-1".equals(categories[i])) continue; //skip "-1"
                final ChooserFileType ent = FileTypeRegistry
                        .getInstance().findType(categories[i]);
                if (ent != null) {
                    final String category = ent.getCategory();
                    root.add(new HistoryTreeNode(this, category));
                }
            }
        }
    }
    
    /**
     * Linear scan over the root's children, which addCategories fills only with category nodes;
     * returns the first whose matchesLabel accepts the category, or null.
     */
    public HistoryTreeNode findCategoryNode(final String category) {
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) getModel())
                .getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            final HistoryTreeNode node = (HistoryTreeNode) root
                    .getChildAt(i);
            if (node.matchesLabel(category)) { return node; }
        }
        return null;
    }
    
    public HistoryInfo getSelectedEntry() {
        // Null when no single entry is selected, or when the node's user object is not a
        // HistoryInfo.
        if (this.selectedNode == null) return null;
        final Object userObj = this.selectedNode.getUserObject();
        return userObj instanceof HistoryInfo ? (HistoryInfo) userObj
                : null;
    }
    
    public void loadEntries() {
        final HistoryInfo[] ents = store.getEntries();
        for (int i = 0; i < ents.length; i++) {
            final HistoryTreeNode node = findCategoryNode(ents[i]
                    .getCategory());
            // Entries with no category node, or with neither a system id nor a public id, are left
            // out of the tree but are not removed from the store.
            if (node != null
                    && (ents[i].getSystemID() != null || ents[i]
                            .getPublicID() != null)) {
                node.addHistory(ents[i]);
            }
        }
        //expand all top level category nodes
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) getModel())
                .getRoot();
        // Runs after all entries are added, so each category opens showing its contents.
        for (int i = 0; i < root.getChildCount(); i++) {
            expandPath(new TreePath(((DefaultMutableTreeNode) root
                    .getChildAt(i)).getPath()));
        }
    }
    
    /**
     * Applies the same filter as loadEntries, then reloads only that category, expands it and
     * selects the new entry; the selection goes through valueChanged and may call confirm.
     */
    public void addEntry(HistoryInfo info) {
        final DefaultTreeModel model = (DefaultTreeModel) getModel();
        final HistoryTreeNode node = findCategoryNode(info.getCategory());
        if (node != null
                && (info.getSystemID() != null || info.getPublicID() != null)) {
            node.addHistory(info);
            model.reload(node);
            expandPath(new TreePath(node.getPath()));
            selectEntry(info);
        }
    }
    
    /**
     * The reload runs with reloading set so the selection churn it causes does not call confirm.
     * The final selectEntry runs after the flag is cleared and can call confirm. Nothing is added
     * here, so selectEntry only finds entries already in the tree.
     */
    public void updateEntry(final HistoryInfo info) {
        final DefaultTreeModel model = (DefaultTreeModel) getModel();
        final HistoryTreeNode catNode = findCategoryNode(info
                .getCategory());
        if (catNode != null) {
            this.reloading = true;
            model.reload(catNode);
            expandPath(new TreePath(catNode.getPath()));
            this.reloading = false;
        }
        selectEntry(info);
    }
    
    /**
     * Trace: selecting entry B while A was selected sets selectedNode to B and calls confirm. A
     * collapse with suppressReselect set produces zero paths, clears the flag and returns with
     * selectedNode untouched. Selecting two entries sets selectedNode to null and calls confirm
     * unless it was already null.
     */
    public void valueChanged(TreeSelectionEvent evt) {
        final TreePath[] selected = getSelectionPaths();
        final DefaultMutableTreeNode lastNode = this.selectedNode;
        if (selected.length != 1) {
            if (selected.length == 0 && this.suppressReselect) {
                this.suppressReselect = false;
                return;
            }
            this.selectedNode = null;
        } else {
            this.selectedNode = (DefaultMutableTreeNode) selected[0]
                    .getLastPathComponent();
            if (this.selectedNode instanceof HistoryTreeNode) {
                // Don't allow category selection
                this.selectedNode = lastNode;
            }
        }
        if (this.selectedNode != lastNode && !this.reloading) {
            this.callbacks.confirm();
        }
    }
    
    /**
     * Searches the whole tree depth first for the first node whose user object equals info and
     * selects it, which fires valueChanged; with no match the selection stays as it was.
     */
    public void selectEntry(HistoryInfo info) {
        if (info == null) return;
        final DefaultTreeModel model = (DefaultTreeModel) getModel();
        DefaultMutableTreeNode target = null;
        final Enumeration en = ((DefaultMutableTreeNode) model.getRoot())
                .depthFirstEnumeration();
        while (en.hasMoreElements()) {
            final DefaultMutableTreeNode zNode = (DefaultMutableTreeNode) en
                    .nextElement();
            if (zNode.getUserObject().equals(info)) {
                target = zNode;
                break;
            }
        }
        if (target == null) return;
        setSelectionPath(new TreePath(target.getPath()));
    }
    
    public void actionPerformed(final ActionEvent evt) {
        final Object source = evt.getSource();
        if (source == this.loadItem) {
            callbacks.confirm();
        } else if (source == this.deleteItem) {
            // Each entry is removed from both the tree and the store. Each distinct parent is
            // recorded once, so it is reloaded a single time after all removals.
            final TreePath[] selected = getSelectionPaths();
            final Vector updates = new Vector(selected.length);
            // Remove selected entries
            for (int i = 0; i < selected.length; i++) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selected[i]
                        .getLastPathComponent();
                final HistoryInfo info = (HistoryInfo) node
                        .getUserObject();
                final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
                        .getParent();
                if (!updates.contains(parent)) updates.addElement(parent);
                parent.remove(node);
                store.removeEntry(info);
            }
            // reload each changed parent
            final DefaultTreeModel model = (DefaultTreeModel) getModel();
            for (int i = 0; i < updates.size(); i++) {
                model.reload((TreeNode) updates.elementAt(i));
            }
        } else if (source == this.moveToGrammarItem) {
            // The move items pass the target category id as a string to moveSelectedTo.
            moveSelectedTo("1");
        } else if (source == this.moveToXmlItem) {
            moveSelectedTo("2");
        } else if (source == this.moveToCssItem) {
            moveSelectedTo("3");
        } else if (source instanceof MethodMenuItem) {
            // This branch reads selectedNode, and the popup enables the method menu only when
            // exactly one entry is selected. The item's text becomes the method, the node is
            // reloaded so it redraws, and then confirm is called.
            final String method = ((MethodMenuItem) source).getText();
            final DefaultTreeModel model = (DefaultTreeModel) getModel();
            ((HistoryInfo) this.selectedNode.getUserObject())
                    .setMethod(method);
            model.reload(this.selectedNode);
            callbacks.confirm();
        }
    }
    
    /**
     * Each selected entry gets the new category, leaves its old parent and is added under the
     * target category node. Old and new parents are each collected once and reloaded after the
     * loop. If no node exists for the target category, the entry drops out of the tree but keeps
     * the new category in its HistoryInfo. Only the last moved node's path is expanded.
     */
    private void moveSelectedTo(String target) {
        final TreePath[] selected = getSelectionPaths();
        final Vector updates = new Vector(selected.length);
        DefaultMutableTreeNode movedChild = null;
        // Reclassify entries
        final DefaultTreeModel model = (DefaultTreeModel) getModel();
        for (int i = 0; i < selected.length; i++) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selected[i]
                    .getLastPathComponent();
            final HistoryInfo info = (HistoryInfo) node.getUserObject();
            final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
                    .getParent();
            info.setCategory(target);
            if (!updates.contains(parent)) updates.addElement(parent);
            parent.remove(node);
            final HistoryTreeNode newParent = findCategoryNode(info
                    .getCategory());
            if (newParent != null) {
                newParent.addHistory(info);
                if (!updates.contains(newParent)) updates.addElement(newParent);
                movedChild = node;
            }
        }
        // update associated nodes
        for (int i = 0; i < updates.size(); i++) {
            model.reload((TreeNode) updates.elementAt(i));
        }
        // expand the path of the last moved node
        if (movedChild != null) {
            expandPath(new TreePath(movedChild.getPath()));
        }
    }
    
    private void buildPopupMenu() {
        this.popupMenu = new JPopupMenu();
        this.popupMenu.setLabel(this.resources
                .getResourceAsString("history.popup.title"));
        this.loadItem = new JMenuItem(this.resources
                .getResourceAsString("history.popup.load"));
        this.loadItem.addActionListener(HistoryTree.this);
        this.popupMenu.add(this.loadItem);
        this.deleteItem = new JMenuItem(this.resources
                .getResourceAsString("history.popup.delete"));
        this.deleteItem.addActionListener(HistoryTree.this);
        this.popupMenu.add(this.deleteItem);
        this.moveMenu = new JMenu(this.resources
                .getResourceAsString("history.popup.move"));
        // Only three move targets are offered, labelled from the grammar, XML and CSS types' label
        // keys.
        this.moveToGrammarItem = new JMenuItem(
                this.resources.getResourceAsString(ChooserFileType.GRAMMAR_TYPE
                        .getLabelKey()));
        this.moveToGrammarItem.addActionListener(HistoryTree.this);
        this.moveMenu.add(this.moveToGrammarItem);
        this.moveToXmlItem = new JMenuItem(this.resources
                .getResourceAsString(ChooserFileType.XML_TYPE
                        .getLabelKey()));
        this.moveMenu.add(this.moveToXmlItem);
        this.moveToXmlItem.addActionListener(HistoryTree.this);
        
        this.moveToCssItem = new JMenuItem(this.resources
                .getResourceAsString(ChooserFileType.CSS_TYPE
                        .getLabelKey()));
        this.moveMenu.add(this.moveToCssItem);
        this.moveToCssItem.addActionListener(HistoryTree.this);
        this.popupMenu.add(this.moveMenu);
        this.methodMenu = new JMenu(this.resources
                .getResourceAsString("history.popup.method"));
        // One item per method name from the plugin registry; actionPerformed recognises these by
        // their MethodMenuItem type, not by reference.
        final Enumeration en = PluginRegistry.getMethods();
        while (en.hasMoreElements()) {
            final String label = (String) en.nextElement();
            final JMenuItem item = new MethodMenuItem(label);
            item.addActionListener(HistoryTree.this);
            this.methodMenu.add(item);
        }
        this.popupMenu.add(this.methodMenu);
        
        addMouseListener(new MouseAdapter() {
            private HistoryTree tree = HistoryTree.this;
            
            public void mousePressed(final MouseEvent evt) {
                showPopup(evt);
            }
            
            public void mouseReleased(final MouseEvent evt) {
                showPopup(evt);
            }
            
            // Both press and release are checked because platforms differ in which one is the
            // popup trigger. Items are enabled from the current selection each time the menu
            // opens: delete and move need at least one entry, while load and method need exactly
            // one.
            private void showPopup(final MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    final boolean entriesSelected = HistoryTree
                            .hasSelection(this.tree);
                    final boolean oneSelected = HistoryTree
                            .isSingleSelection(this.tree);
                    this.tree.moveMenu.setEnabled(entriesSelected);
                    this.tree.deleteItem.setEnabled(entriesSelected);
                    this.tree.methodMenu.setEnabled(oneSelected);
                    this.tree.loadItem.setEnabled(oneSelected);
                    this.tree.popupMenu.show(evt.getComponent(), evt.getX(),
                            evt.getY());
                }
            }
        });
    }
    
    /**
     * False as soon as any category node is selected, and false on an empty selection; true only
     * for one or more entry paths.
     */
    private boolean hasSelectedEntries() {
        final TreePath[] selected = getSelectionPaths();
        for (int i = 0; i < selected.length; i++) {
            final Object last = selected[i].getLastPathComponent();
            if (last instanceof HistoryTreeNode) return false;
        }
        if (selected.length > 0) { return true; }
        return false;
    }
    
    private boolean isSingleEntrySelected() {
        final TreePath[] selected = getSelectionPaths();
        if (selected.length != 1) return false;
        final Object last = selected[0].getLastPathComponent();
        if (last instanceof HistoryTreeNode) return false;
        return true;
    }
    
    /**
     * Each category resorts its own children and is then reloaded so the view picks up the new
     * order; the order of the categories themselves is untouched.
     */
    public void resortAll() {
        final DefaultTreeModel model = (DefaultTreeModel) getModel();
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) model
                .getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            final HistoryTreeNode child = (HistoryTreeNode) root
                    .getChildAt(i);
            child.resortChildren();
            model.reload(child);
        }
    }
    
    public void setSortMethod(final SortMethod method) {
        storeSortMethod(method);
        resortAll();
    }
    
    public JToolTip createToolTip() {
        final JToolTip tip = new MultiLineToolTip();
        tip.setComponent(this);
        return tip;
    }
    
    public String getSortLabel(final ResourcesSource resources) {
        return this.sortMethod.getLocalizedLabel(resources);
    }
    
    /**
     * Saves the non-localised label, which fromLabel reads back in the constructor. It does not
     * resort; setSortMethod is the call that also reorders.
     */
    public void storeSortMethod(final SortMethod method) {
        this.sortMethod = method;
        this.properties.setProperty("history.tree.sort", method
                .getLabel());
    }
    
    public ObjectComparator getSortComparator() {
        return this.sortMethod.getComparator();
    }
    
    /**
     * Orders by presentation string: identical references, including two nulls, compare equal, and
     * a null first key sorts first.
     */
    private static final ObjectComparator byNameComparator = new ObjectComparator() {
        public int compare(final Object obj1, final Object obj2) {
            final DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) obj1;
            final DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) obj2;
            final HistoryInfo info1 = (HistoryInfo) node1.getUserObject();
            final HistoryInfo info2 = (HistoryInfo) node2.getUserObject();
            final String key1 = info1.getPresentationString();
            final String key2 = info2.getPresentationString();
            if (key1 == key2) return 0;
            if (key1 == null) return -1;
            return key1.compareTo(key2);
        }
    };
    
    /**
     * A fixed set of sort orders, each pairing a comparator, the label stored in properties and a
     * resource key for display. VALUES fixes the index order that fromIndex and
     * getAllLocalizedLabels share.
     */
    public static class SortMethod {
        
        private ObjectComparator comparator;
        private String           label;        // non-internationalized
        private String           resourceKey;
        
        private SortMethod(final ObjectComparator comparator,
                final String label, final String resourceKey) {
            this.comparator = comparator;
            this.label = label;
            this.resourceKey = resourceKey;
        }
        
        public ObjectComparator getComparator() {
            return this.comparator;
        }
        
        public String getLabel() {
            return this.label;
        }
        
        public String getResourceKey() {
            return this.resourceKey;
        }
        
        public String getLocalizedLabel(final ResourcesSource resources) {
            return resources.getResourceAsString(getResourceKey());
        }
        
        public static String[] getAllLocalizedLabels(
                final ResourcesSource resources) {
            final String[] labels = new String[SortMethod.VALUES.length];
            for (int i = 0; i < SortMethod.VALUES.length; i++) {
                labels[i] = SortMethod.VALUES[i]
                        .getLocalizedLabel(resources);
            }
            return labels;
        }
        
        /**
         * An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
         */
        public static SortMethod fromIndex(final int index) {
            return SortMethod.VALUES[index];
        }
        
        /**
         * Compares against the stored labels, not the localised ones; null or unmatched input
         * returns BY_NAME.
         */
        public static SortMethod fromLabel(final Object label) {
            for (int i = 0; i < VALUES.length; i++) {
                if (VALUES[i].getLabel().equals(label)) return VALUES[i];
            }
            return BY_NAME;
        }
        
        /**
         * The comparators come from the outer class's static accessors, so all sort constants
         * share the single comparator instances defined there.
         */
        public static final SortMethod   BY_NAME        = new SortMethod(
                                                                getByNameComparator(),
                                                                "history.tree.sort.name",
                                                                "history.tree.sort.byname");
        public static final SortMethod   BY_NAME_DESC   = new SortMethod(
                                                                getByNameDescComparator(),
                                                                "history.tree.sort.name.up",
                                                                "history.tree.sort.bynameup");
        public static final SortMethod   BY_DATE        = new SortMethod(
                                                                getByDateComparator(),
                                                                "history.tree.sort.date",
                                                                "history.tree.sort.bydate");
        public static final SortMethod   BY_DATE_DESC   = new SortMethod(
                                                                getByDateDescComparator(),
                                                                "history.tree.sort.date.up",
                                                                "history.tree.sort.bydateup");
        public static final SortMethod   BY_METHOD      = new SortMethod(
                                                                getByMethodComparator(),
                                                                "history.tree.sort.method",
                                                                "history.tree.sort.bymethod");
        public static final SortMethod   BY_METHOD_DESC = new SortMethod(
                                                                getByMethodDescComparator(),
                                                                "history.tree.sort.method.up",
                                                                "history.tree.sort.bymethodup");
        
        /**
         * fromIndex maps a position in this array back to a constant, so a list shown from
         * getAllLocalizedLabels lines up with it only while this order is kept.
         */
        public static final SortMethod[] VALUES         = { BY_NAME,
                BY_NAME_DESC, BY_DATE, BY_DATE_DESC, BY_METHOD,
                BY_METHOD_DESC                         };
        
    }
    
    /**
     * Exists so actionPerformed can tell method items apart from the other menu items with an
     * instanceof check.
     */
    private static class MethodMenuItem extends JMenuItem {
        
        public MethodMenuItem(final String label) {
            super(label);
        }
    }
    
    /**
     * Orders by HistoryInfo.getMethod using String.compareTo.
     */
    private static final ObjectComparator byMethodComparator = new ObjectComparator() {
        public int compare(final Object obj1, final Object obj2) {
            final DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) obj1;
            final DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) obj2;
            final HistoryInfo info1 = (HistoryInfo) node1.getUserObject();
            final HistoryInfo info2 = (HistoryInfo) node2.getUserObject();
            final String key1 = info1.getMethod();
            final String key2 = info2.getMethod();
            return key1.compareTo(key2);
        }
    };
    
    /**
     * Smaller getTime values come first; for example, times 5 and 9 give -1.
     */
    private static final ObjectComparator byDateComparator = new ObjectComparator() {
        public int compare(final Object obj1, final Object obj2) {
            final DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) obj1;
            final DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) obj2;
            final HistoryInfo info1 = (HistoryInfo) node1.getUserObject();
            final HistoryInfo info2 = (HistoryInfo) node2.getUserObject();
            if (info1.getTime() < info2.getTime()) return -1;
            if (info1.getTime() == info2.getTime()) return 0;
            return 1;
        }
    };
    
    /**
     * The descending variants negate the ascending result, so 3 becomes -3 and 0 stays 0.
     */
    private static final ObjectComparator byNameDescComparator   = new ObjectComparator() {
        public int compare(final Object obj1, final Object obj2) {
            return -1 * byNameComparator.compare(obj1, obj2);
        }
    };
    
    private static final ObjectComparator byMethodDescComparator = new ObjectComparator() {
        public int compare(final Object obj1, final Object obj2) {
            return -1 * byMethodComparator.compare(obj1, obj2);
        }
    };
    
    private static final ObjectComparator byDateDescComparator   = new ObjectComparator() {
        public int compare(final Object obj1, final Object obj2) {
            return -1 * byDateComparator.compare(obj1, obj2);
        }
    };
    
    /**
     * These package-level static bridges let the anonymous listeners reach private members of the
     * tree they hold.
     */
    static boolean isSingleSelection(final HistoryTree tree) {
        return tree.isSingleEntrySelected();
    }
    
    static boolean setSuppressReselect(final HistoryTree tree,
            final boolean value) {
        return tree.suppressReselect = value;
    }
    
    static void blinkTick(final HistoryTree tree) {
        tree.toggleBlink();
    }
    
    static boolean hasSelection(final HistoryTree tree) {
        return tree.hasSelectedEntries();
    }
    
    static ObjectComparator getByNameComparator() {
        return byNameComparator;
    }
    
    static ObjectComparator getByMethodComparator() {
        return byMethodComparator;
    }
    
    static ObjectComparator getByDateComparator() {
        return byDateComparator;
    }
    
    static ObjectComparator getByNameDescComparator() {
        return byNameDescComparator;
    }
    
    static ObjectComparator getByDateDescComparator() {
        return byDateDescComparator;
    }
    
    static ObjectComparator getByMethodDescComparator() {
        return byMethodDescComparator;
    }
}
