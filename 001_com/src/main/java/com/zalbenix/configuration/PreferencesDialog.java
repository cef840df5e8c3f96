/*
 * Shows configuration pages as a tree on the left and the selected page on the right, above Help,
 * OK, Reset and Cancel buttons. setConfiguration builds the tree from a PageRegistry and recurses
 * into pages that hold sub-pages; selecting a node swaps that page into the right-hand panel. OK
 * commits every direct page and closes the dialog. Reset, Cancel and Escape first ask for
 * confirmation when any direct page is dirty. Help requests pass a static re-entry guard to a
 * dispatcher that, for the tree, opens the help topic of the page under the pointer.
 */
package com.zalbenix.configuration;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.ui.HelpDispatcher;
import com.zalbenix.ui.SearchTree;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.HelpManager;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.Map;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PreferencesDialog extends BaseDialog implements
		LocaleListener, UILafActionListener {
	public static final Insets DEFAULT_INSETS = new Insets(5, 5, 5, 5);
	public static final String PREFERENCES_DIALOGTITLE = "preferences.dialogtitle";
	public static final String PREFERENCES_OKBUTTON = "preferences.okbutton";
	public static final String PREFERENCES_HELPBUTTON="preferences.helpbutton";
	public static final String PREFERENCES_CANCELBUTTON = "preferences.cancelbutton";
	public static final String PREFERENCES_RESETBUTTON = "preferences.resetbutton";
	public static final String DIRTYQUERY = "preferences.dirtyquery";
	public static final String DIRTYTITLE = "preferences.dirtytitle";
	public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(5, 5,
			5, 5);
	public static final String HELPID="editprefs";	

	public static final String EMPTY_STRING = "";

	// guards against re-entrant help requests
	private static boolean helpActive = false;

	protected JButton ok_jbutton;
	protected JButton help_jbutton;
	protected JButton cancel_jbutton;
	protected JButton reset_jbutton;
	protected SearchTree pagesTree;
	protected JPanel pagePanel;

	/**
	 * Initial dialog size, which is also reapplied after each look-and-feel change.
	 */
	Dimension preferredSize = new Dimension(640, 480);
	PageRegistry configuration;

	ResourcesSource resources;

	private HelpBroker helpBroker;
	private HelpDispatcher helpTracker;

	public PreferencesDialog(Frame parentFrame, String title, boolean modal,
			ResourcesSource resources, HelpBroker b)
	{
		super(parentFrame, title, modal);
		this.resources = resources;
		helpBroker=b;
		getContentPane().setLayout(new BorderLayout());
		// The button panel must exist before setLocalizedResources runs, because that method sets
		// the text of all four buttons.
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		getContentPane().add(constructUpperPanel(), BorderLayout.CENTER);

		if (this.resources != null) {
			setLocalizedResources();
		}
		setSize(preferredSize);
		setLocationRelativeTo(parentFrame);
		ConfigurationBuilder.applyHelpId(this,HELPID);
	}

	@Override
	public String getHelpID() {
		return "";
	}

	public HelpManager getHelpManager() {
		return null;
	}

	@Override
	protected void escapePressed() {
		// Escape behaves like Cancel: the dialog closes only when nothing is dirty or the user
		// confirms.
		if (confirmIfDirty()) {
			dispose();
		}
	}

	/**
	 * Returns quietly when there is no help broker. The guard is static and so shared by every
	 * dialog instance, and the finally block clears it even if the dispatcher throws; the
	 * dispatcher is created on first use and then reused.
	 */
	private void handleHelp(ActionEvent e) {
		if (helpBroker == null)
			return;
		
		if (helpActive==true)
			return;

		helpActive = true;
		try {
			if (helpTracker == null) {
				helpTracker = new ConfHelpTracker(helpBroker, this);
			}
			helpTracker.actionPerformed(e);
		} finally {
			helpActive = false;
		}
	}

	public void setConfiguration(PageRegistry configuration) {
		this.configuration = configuration;
		// The root node holds the registry itself and is hidden, so only pages appear; the tree is
		// fully expanded after the model is replaced.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
				configuration);
		addPageNodes(rootNode, configuration);
		pagesTree.setModel(new DefaultTreeModel(rootNode));
		pagesTree.expandAll();
	}

	public void selectPage(String page) {
		// Searches breadth-first and selects the first page whose key equals the argument, which
		// fires the selection listener and shows that page; non-page nodes such as the root are
		// skipped, and with no match the selection stays as it is.
		Enumeration nodes = ((DefaultMutableTreeNode) pagesTree.getModel()
				.getRoot()).breadthFirstEnumeration();

		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes
					.nextElement();

			Object userObject = node.getUserObject();

			if (userObject instanceof ConfigurationPage) {
				ConfigurationPage configPage = (ConfigurationPage) userObject;

				if (configPage.getKey().equals(page)) {
					pagesTree.setSelectionPath(new TreePath(node.getPath()));

					break;
				}
			}
		}
	}
	
	/**
	 * Depth-first recursion: a page that holds sub-pages becomes a node whose children are those
	 * sub-pages, so a page with two sub-pages gives one node with two children.
	 */
	void addPageNodes(DefaultMutableTreeNode parent, PageList pages) {
		Enumeration pageEnumeration = pages.getPages();

		while (pageEnumeration.hasMoreElements()) {
			ConfigurationPage page = (ConfigurationPage) pageEnumeration.nextElement();
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(page);
			parent.add(newNode);

			if (page.getPageCount() > 0) {
				addPageNodes(newNode, page);
			}
		}
	}

	JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12,
				4));

		help_jbutton = new JButton();
		help_jbutton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispatchHelp(PreferencesDialog.this, e);
		}
		});
		buttonPanel.add(help_jbutton);

		ok_jbutton = new JButton();
		ok_jbutton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commit();
				dispose();
			}
		});
		buttonPanel.add(ok_jbutton);

		reset_jbutton = new JButton();
		reset_jbutton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (confirmIfDirty()) {
					reset();
			}
		}

		});
		buttonPanel.add(reset_jbutton);

		cancel_jbutton = new JButton();
		cancel_jbutton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (confirmIfDirty()) {
					dispose();
				}
			}
		});
		buttonPanel.add(cancel_jbutton);
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());

		return buttonPanel;
	}

	/**
	 * Returns true without asking when nothing is dirty; otherwise only a Yes answer returns true,
	 * so No or closing the prompt cancels the caller's action. Without resources the raw keys are
	 * shown as text.
	 */
	protected boolean confirmIfDirty() {
		if (isDirty()) {
			int val = JOptionPane.showConfirmDialog(this, resources == null ? DIRTYQUERY : resources
					.getResourceAsString(DIRTYQUERY),
					resources == null ? DIRTYTITLE : resources.getResourceAsString(DIRTYTITLE),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			return val == JOptionPane.YES_OPTION;
		}

		return true;
	}

	public JComponent constructUpperPanel() {
		JPanel upperpanel = new JPanel(new BorderLayout());
		pagesTree = new SearchTree();
		pagesTree.setSearchActive(true);
		pagesTree.setCellRenderer(new PageCellRenderer());

		pagesTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) pagesTree
						.getLastSelectedPathComponent();

				if (node == null) {
					return;
				}

				Object userObject = node.getUserObject();
				// The cast relies on every selectable node holding a ConfigurationPage, which the
				// hidden root keeps true for user clicks; a cleared selection gives a null node,
				// which is ignored above.
				switchToPage((ConfigurationPage) userObject);
			}
		});

		pagesTree.setRootVisible(false);

		DefaultTreeSelectionModel selModel = new DefaultTreeSelectionModel();
		selModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		pagesTree.setSelectionModel(selModel);
		pagesTree.setRootVisible(false);
		pagesTree.putClientProperty("JTree.lineStyle", "Angled");
		pagesTree.toggleCellIcons(false);
		pagesTree.toggleTreeIcons(false);

		JScrollPane treeScroll = new JScrollPane(pagesTree);
		treeScroll.setBorder(BorderFactory.createEtchedBorder());
		upperpanel.add(treeScroll, BorderLayout.WEST);

		pagePanel = new JPanel(new BorderLayout());
		pagePanel.setBorder(BorderFactory.createEtchedBorder());
		upperpanel.add(new JScrollPane(pagePanel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
				BorderLayout.CENTER);

		return upperpanel;
	}

	protected void switchToPage(ConfigurationPage page) {
		pagePanel.removeAll();

		// A page that reports fill() takes the CENTER slot and stretches to the panel; any other
		// page sits at NORTH at its preferred height. updateComponentTreeUI applies the current
		// look and feel to the newly added page, then lays out and repaints the panel after
		// removeAll.
		if (page.fill()) {
			pagePanel.add(page.getPanel(), java.awt.BorderLayout.CENTER);
		} else {
			pagePanel.add(page.getPanel(), java.awt.BorderLayout.NORTH);
		}

		SwingUtilities.updateComponentTreeUI(pagePanel);
	}

	/**
	 * Commits only the registry's direct pages; the tree is then refreshed so the renderer
	 * recomputes each label's dirty colour.
	 */
	protected void commit() {
		for (Enumeration en = configuration.getPages(); en.hasMoreElements();) {
			ConfigurationPage page = (ConfigurationPage) en.nextElement();

			page.commit();
		}

		SwingUtilities.updateComponentTreeUI(pagesTree);
	}

	protected void reset() {
		for (Enumeration en = configuration.getPages(); en.hasMoreElements();) {
			ConfigurationPage page = (ConfigurationPage) en.nextElement();
			page.reset();
		}

		SwingUtilities.updateComponentTreeUI(pagesTree);
	}

	/**
	 * True as soon as any direct page of the registry reports changes.
	 */
	protected boolean isDirty() {
		for (Enumeration en = configuration.getPages(); en.hasMoreElements();) {
			ConfigurationPage page = (ConfigurationPage) (en.nextElement());

			if (page.isDirty()) {
				return true;
			}
		}

		return false;
	}

	public void localeChanged(LocaleEvent i) {
		setLocalizedResources();
	}

	protected void setLocalizedResources() {
		ok_jbutton.setText(resources
				.getResourceAsString(PreferencesDialog.PREFERENCES_OKBUTTON));
		help_jbutton.setText(resources.getResourceAsString(PreferencesDialog.PREFERENCES_HELPBUTTON));		
		cancel_jbutton
				.setText(resources
						.getResourceAsString(PreferencesDialog.PREFERENCES_CANCELBUTTON));
		reset_jbutton
				.setText(resources
						.getResourceAsString(PreferencesDialog.PREFERENCES_RESETBUTTON));
		setTitle(resources
				.getResourceAsString(PreferencesDialog.PREFERENCES_DIALOGTITLE));
	}

	public void beforeLAFAction() {
	}

	/**
	 * Re-applies the UI delegates of the whole dialog after a look-and-feel switch, then restores
	 * the 640 by 480 size, replacing any size the user set.
	 */
	public void afterLAFAction() {
		// Update the ui
		SwingUtilities.updateComponentTreeUI(PreferencesDialog.this);
		PreferencesDialog.this.validate();
		PreferencesDialog.this.setSize(preferredSize);
	}
	
	/**
	 * Draws each page by its label, in the colour (0, 140, 200) when the page is dirty; the super
	 * call resets the foreground on every call, so the colour does not carry over to the next
	 * cell.
	 */
	class PageCellRenderer extends DefaultTreeCellRenderer {
		Color dirtyColor = new Color(0, 140, 200);
		Dimension size = new Dimension();

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
					row, hasFocus);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObject = node.getUserObject();

			if (userObject instanceof ConfigurationPage) {
				ConfigurationPage page = (ConfigurationPage) userObject;
				setText(page.getLabel());
				if (page.isDirty()) {
					setForeground(dirtyColor);
				} 
			}

			return this;
		}
	};
	/**
	 * Routes the Help button's action to the instance method, so the re-entry guard lives in one
	 * place.
	 */
	static void dispatchHelp(PreferencesDialog source, ActionEvent event){
		source.handleHelp(event);
	}


	/**
	 * For the page tree, shows the help topic of the page under the pointer; every other target
	 * gets the default dispatcher behaviour.
	 */
	private class ConfHelpTracker  extends HelpDispatcher {
		public ConfHelpTracker(HelpBroker broker, Component component) {
			super(broker, component);
		}
		@Override
		public void showHelpFor(TrackedObject trackedObject) {
			if (helpBroker==null)
				return;
			if(trackedObject.getObject()==pagesTree) {
				// The tracked position is treated as dialog coordinates and mapped into the tree;
				// a point that falls on no row shows nothing.
				Point below = SwingUtilities.convertPoint(PreferencesDialog.this, 
						trackedObject.getX(), trackedObject.getY(), pagesTree);
				TreePath lpath = pagesTree.getPathForLocation(below.x, below.y);
				if(lpath!=null) {
					DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) lpath.getLastPathComponent();
					ConfigurationPage configPage = (ConfigurationPage) lastPathComponent.getUserObject();
					String hid = configPage.getHelpID();
					// A page without its own help ID falls back to the dialog's "editprefs" topic.
					if(hid==null)
						hid = HELPID;
					HelpSet syntaxHelp = helpBroker.getHelpSet();
					try{
						Map.ID mapID = null;
						try {
							// An ID the help set does not know is rejected with BadIDException,
							// which is swallowed here, and the help set's home ID is used instead.
							mapID = Map.ID.create(hid, syntaxHelp);
						} catch (BadIDException bie) {
						}
						if(mapID==null) {
							mapID = syntaxHelp.getHomeID();
						}
						helpBroker.setCurrentID(mapID);
						// With the default broker, the help window is activated relative to this
						// dialog.
						if(helpBroker instanceof DefaultHelpBroker)
							((DefaultHelpBroker) helpBroker).setActivationWindow(PreferencesDialog.this);
						helpBroker.setDisplayed(true);
					}catch(Exception exc) {
						exc.printStackTrace();
					}
				} else {
					return;
				}
			} else {
				super.showHelpFor(trackedObject);
			}
		}

	}

}
