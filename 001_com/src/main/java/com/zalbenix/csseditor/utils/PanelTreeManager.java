package com.zalbenix.csseditor.utils;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.DefaultPanel;
import com.zalbenix.csseditor.panel.StyleTab;
import com.zalbenix.ui.NamedCounter;
import com.zalbenix.ui.SearchTree;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.utils.Encodings2;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
* PanelTreeManager is responsible for creating and managing
* panel tree and its contents, it uses PanelBuilder for
* intializing each panel, it provides methods
* for displaying panels on edit
*
*/
public class PanelTreeManager {

	/**
	* PanelBuilder factory to build panel
	*
	*/
	protected PanelBuilder panelFactory;

	/**
	* Card container that will hold our panels
	*
	*/
	private static JPanel cardPanel = new JPanel();

	/**
	* Layout manager for displaying panels
	*
	*/
	private static CardLayout cardLayout;

	/**
	* Tree holds nodes
	*
	*/
	private SearchTree tree;

	/**
	* Root node of tree
	*
	*/
	private DefaultMutableTreeNode rootNode;

	/**
	* Instance of editor
	*
	*/
	private CSSEditor editor = null;

	/**
	* Panel shown when no panel is selected
	*
	*/
	private static JPanel emptyPanel;

	/**
	* Prepares the panel shown when no panel is selected
	*
	*/
	static {
		// Built once when the class loads. It is shown under "NO_PANEL_SELECTED" whenever the
		// selection holds no panel.
		emptyPanel = new JPanel(new GridLayout(1, 1));
		emptyPanel.setName( "NO_PANEL_SELECTED");

		// add empty doc stuff
		String path = CssEditorResources.getResourceString("NODOC");
		ImageIcon icon = new ImageIcon( PanelTreeManager.class.getResource(path));
		JLabel label = new JLabel( icon);

		emptyPanel.add( label);
	}

	public PanelTreeManager( CSSEditor editor)
	{
		panelFactory = new PanelBuilder(editor);

		// prepare card
		cardLayout = new CardLayout();
		// The card panel and its layout are static and shared. Each new manager replaces the
		// layout, and getCardLayout returns the latest one.
		cardPanel.setLayout(cardLayout);

		this.editor = editor;
	}

	/**
	* Getter for CardLayout that holds our panels
	*
	*/
	public static CardLayout getCardLayout()
	{
		return cardLayout;
	}

	/**
	* Getter for container that holds our panels
	*
	*/
	public static JPanel getCardContainer()
	{
		return cardPanel;
	}

	/**
	* Get's a panel by it's Id
	*
	*/
	public DefaultPanel getPanel( String id)
	{
		return panelFactory.createPanel( id);
	}

	/**
	* Rebuilds the given tree and the panels
	*
	*/
	public void refreshTree( SearchTree tree)
	{
		// setup visibility
		editor.setMorphonPanelsVisible(true);

		// The components are captured before removeAll below, so the StyleTabs can still be
		// flushed.
		Component[] components = getCardContainer().getComponents();

		String[] elements = Encodings2.tokenize(getResourceOrNull("Tree"));

		TaskMonitor monitor = new TaskMonitor(editor.getStatusBar().getContentPanel());

		monitor.start();

		NamedCounter counter = new NamedCounter(
		CssEditorResources.getResourceString("REGENERATE"),
		elements.length
		);
		// show both monitor and counter

		monitor.addTask(counter);
		// The counter is ticked once here, once per element and once at the end: 3 elements give 5
		// ticks.
		monitor.finishTask(counter);

		for( int i = 0; components.length > i; i++)
		{
			// do the panels first
			Component view = components[i] instanceof JScrollPane
				? ((JScrollPane)components[i]).getViewport().getView() : components[i];
			if( view instanceof StyleTab)
			{
				StyleTab panel = (StyleTab)view;
				panel.flush();
			}
		}

		// TODO switch model changed notification to off

		// add nodes
		DefaultMutableTreeNode modelRoot =
		(DefaultMutableTreeNode)tree.getModel().getRoot();

		// Tree nodes and cards are cleared together, because buildNode adds a card for each panel
		// it creates.
		modelRoot.removeAllChildren();
		cardPanel.removeAll();

		for( int i = 0; i < elements.length; i++)
		{
			// ticks the counter
			monitor.finishTask(counter);

			DefaultMutableTreeNode child = buildNode(elements[i]);

			if( child != null)
			{
				modelRoot.add( child);
			}
		}

		// ending counter
		monitor.finishTask(counter);

		// add the empty panel..
		cardPanel.add("NO_PANEL_SELECTED", emptyPanel);

		((DefaultTreeModel)tree.getModel()).reload();

		// Expansion is redone after reload, since collapsing is vetoed and the tree is kept fully
		// expanded.
		tree.expandAll();

		// TODO switch model changed notification to on

		monitor.halt();
		monitor.stop();
	}

	/**
	* Show the FontFacePanel
	*
	*/
	public void showFontFacePanel()
	{
		showPanel("atfontface");
	}

	/**
	* Show the PagePanel
	*
	*/
	public void showPagePanel()
	{
		showPanel("atpage");
	}

	/**
	* Show a panel by it's id
	*
	*/
	private void showPanel( String id)
	{
		Component[] components = getCardContainer().getComponents();

		for( int i = 0; components.length > i; i++)
		{
			// Only JScrollPane cards hold panels, and the empty panel is skipped. buildNode wraps
			// only DefaultPanels, which makes the cast hold.
			if (components[i] != null && components[i] instanceof JScrollPane ) {
				DefaultPanel panel = (DefaultPanel)((JScrollPane)components[i]).getViewport().getView();

				if( panel.getId().equals(id))
				{
					// Panels are built lazily, so the panel must be built before it is shown.
					panelFactory.buildPanel(panel);

					// show this panel directly:
					getCardLayout().show(cardPanel, id);

					// isNotUpdate is false only while the current panel is set, and is set to true
					// right after.
					editor.isNotUpdate = false;
					panel.setEnabled(true);
					editor.setCurrentPanel(panel);
					editor.isNotUpdate = true;

					return;
				}
			}
		}
	}

	/**
	* Creates tree that holds our panels
	*/
	public SearchTree createTree()
	{
		rootNode = new DefaultMutableTreeNode();
		tree = new SearchTree(new DefaultTreeModel(rootNode));

		// Added first, so CardLayout shows the empty panel until something is selected.
		cardPanel.add("NO_PANEL_SELECTED", emptyPanel);

		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		// Single selection, since the listener reads only one selection path.
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);

		tree.setSelectionModel(selectionModel);
		tree.setRootVisible(false);
		tree.setCellRenderer(new StyleTabCellRenderer());
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.toggleCellIcons(false);

		// add tree elements
		String[] elements = Encodings2.tokenize(getResourceOrNull("Tree"));

		for( int i = 0; i < elements.length; i++)
		{
			DefaultMutableTreeNode child = buildNode(elements[i]);

			if( child != null) {
				rootNode.add(child);
			}
		}

		tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				TreePath selectionPath=getTreeOf(PanelTreeManager.this).getSelectionPath();
				// selection is off?
				if( selectionPath == null) {
					PanelTreeManager.getCardLayout().show(
					getCardContainer(),
					"NO_PANEL_SELECTED"
					);
				}
				else {
					DefaultMutableTreeNode selectedNode =
					(DefaultMutableTreeNode)selectionPath.getLastPathComponent();

					Object o = selectedNode.getUserObject();

					// If the current panel refuses to unload, the card and current panel stay
					// unchanged, though the tree selection has already moved.
					if( getEditorOf(PanelTreeManager.this).getCurrentPanel() == null
					|| getEditorOf(PanelTreeManager.this).getCurrentPanel().unload()) {
						// a panel to show?
						if(o instanceof DefaultPanel) {
							DefaultPanel panel = (DefaultPanel)o;

							// lazy init of panels
							panelFactory.buildPanel(panel);

							// show this panel:
							getCardLayout().show(getCardContainer(), panel.getId());

							getEditorOf(PanelTreeManager.this).setCurrentPanel(panel);
							getEditorOf(PanelTreeManager.this).updatePanel();
						}
						else
						{
							getEditorOf(PanelTreeManager.this).setCurrentPanel(null);

							// show the empty
							getCardLayout().show(getCardContainer(), "NO_PANEL_SELECTED");
						}
					}
				}
			}
		});

		tree.addTreeWillExpandListener( new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent e1)
			throws ExpandVetoException
			{
				// do nothing, ok
			}

			// Every collapse is vetoed, so all nodes stay visible.
			public void treeWillCollapse(TreeExpansionEvent e1)
			throws ExpandVetoException
			{
				// do not allow collapsing..
				throw new ExpandVetoException(e1);
			}
		});

		cardPanel.setMinimumSize(new Dimension(20,20));

		tree.clearSelection();

		((DefaultTreeModel)tree.getModel()).reload();
		tree.expandAll();

		return(tree);
	}

	/**
	* Allows a listener to request info about tree
	*
	*/
	private static SearchTree getTreeOf(PanelTreeManager listener)
	{
		return listener.tree;
	}

	/**
	* Allows a listener to request info about editor
	*
	*/
	private static CSSEditor getEditorOf(PanelTreeManager listener)
	{
		return listener.editor;
	}

	/**
	* Builds the tree node for the given id.
	*
	* An id with a "SubTree" resource is expanded recursively
	* to build all sub nodes, else the panel is created
	*/
	public DefaultMutableTreeNode buildNode(String id)
	{
		DefaultMutableTreeNode node = null;

		// An id with a "NoShow" resource gets a card but no tree node. It can then be reached only
		// by id through showPanel.
		if ( getResourceOrNull(id+"NoShow") != null) {
			DefaultPanel panel = getPanel(id);

			if ( panel != null) {
				cardPanel.add(id,new JScrollPane(panel));
			}

			return null;

		} else {

			// search for sub tree
			String[] elements = Encodings2.tokenize(getResourceOrNull(id + "SubTree"));

			// we have elements?
			if( elements != null && elements.length > 0) {
				// Each "SubTree" token is built recursively. The group node is created only once a
				// child with a user object appears, so an empty group returns null and is dropped.
				for( int i = 0; i < elements.length; i++) {
					DefaultMutableTreeNode value = buildNode(elements[i]);

					if (value != null && value.getUserObject() != null) {
						if( node == null) {
							// node does not exist, create it label fetch from resource file.
							String labelStr = getResourceOrNull(id + "Label");

							// if no label, use id instead
							if( labelStr == null) {
								// The label comes from the id's "Label" resource, falling back to
								// the id itself.
								labelStr = id;
							}

							node = new DefaultMutableTreeNode(labelStr, true);
						}

						node.add(value);
					}
				}

				return( node);
			}
			else {
				//if not found this element is a panel
				DefaultPanel panel = getPanel(id);

				if ( panel != null) {
					// The card is keyed by id, while show calls use panel.getId(), so the two must
					// match.
					cardPanel.add(id,new JScrollPane(panel));

					return( new DefaultMutableTreeNode(panel, false));
				}
				else {
					return( null);
				}
			}
		}
	}

	/**
	* return a string from resouce if exist, null if not
	* use this variable to know if the child is a tree or
	* must create a panel.
	*
	*/
	protected String getResourceOrNull(String suffix) {
		String val;

		try {
			val = CssEditorResources.getResourceString(suffix);
		} catch (MissingResourceException exception) {
			return null;
		}

		// An empty value is treated the same as a missing key.
		if (val == null || val.length() == 0) {
			return null;
		}

		return(val);
	}
}
