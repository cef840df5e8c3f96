/*
 * Shows a non-modal dialog with a tree of the directories under a chosen path that hold .css
 * files, and opens a file in the editor on double-click or through the Open button. The start path
 * and the recursion flag come from EditorSettings. Change Directory, Refresh, the recursion toggle
 * and a locale change all go through updatePanelTree, which cancels any running FillTreeThread and
 * starts a new one. That thread builds the listing under a detached node and moves it into the
 * shared rootNode inside an invokeLater task. The tree is first filled when the dialog is shown,
 * because updatePanelTree does nothing while the dialog is hidden.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CSSBrokerOpener;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.ui.SearchTree;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.HelpManager;
import com.zalbenix.utils.NamedThread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class DirectoryDialog extends BaseDialog {

  /**
   * Invisible root with no user object; its children are the directory nodes from the latest fill,
   * and the whole set is replaced on each fill.
   */
  private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

  private JButton changeDirectoryButton;
  private JButton refreshButton;
  private JCheckBox recursiveCheckBox;
  /**
   * Directory listed by the next fill; it is loaded from settings in initUI and replaced when a
   * directory is approved in the chooser.
   */
  private String path = "";

  private SearchTree tree;

  private JButton openButton;

  /**
   * Most recent fill thread, kept so updatePanelTree can cancel and join it before starting
   * another.
   */
  private FillTreeThread fillThread;

  protected static boolean DEBUG = false;

  /**
   * Static, so every DirectoryDialog shares it: only the first show in the process triggers the
   * automatic fill.
   */
  protected static boolean firstTime = true;

  private CSSEditor editor;

  public DirectoryDialog(CSSEditor editor) {
    super(editor.getFrame(),
          CssEditorResources.getResourceString("DIRECTORY_DIALOG_TITLE"),
          false);
    this.editor = editor;

    initUI();
    initLocationUI();

    CSSEditor.addLAFActionListener(this);
    CSSEditor.addLocaleChangeListener(this);
  }

  public void initUI() {
    Container contentPane = getContentPane();

    recursiveCheckBox =
      new JCheckBox(CssEditorResources.getResourceString("DIRECTORY_RECURSIVE"));
    recursiveCheckBox.setSelected(EditorSettings.getInstance().getPropertyAsBoolean("csseditor.directory.recursion"));
    path = EditorSettings.getInstance().getPropertyAsString("csseditor.directory.path");

    openButton =
      new JButton(CssEditorResources.getResourceString("IMPORT_OPEN"));
    changeDirectoryButton =
      new JButton(CssEditorResources.getResourceString("DIRECTORY_CHANGE_DIRECTORY"));
    refreshButton =
      new JButton(CssEditorResources.getResourceString("DIRECTORY_REFRESH_DIRECTORY"));

    if (DEBUG) {
      System.err.println("Filling the tree");
    }

    // Close the managed window
    addWindowListener(new AppCloser());

    tree = new SearchTree(new DefaultTreeModel(rootNode));
    DefaultTreeSelectionModel dtsm = new DefaultTreeSelectionModel();
    dtsm.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setSelectionModel(dtsm);
    // With the root hidden, the visible rows are directory and file nodes whose user objects are
    // Files, and the click and Open handlers cast to File on that basis.
    tree.setRootVisible(false);

    tree.setCellRenderer(new PanelRenderer());
    tree.putClientProperty("JTree.lineStyle", "Angled");

    // Reloading the still-empty model only prepares the view; the real contents arrive later from
    // FillTreeThread.
    tree.clearSelection();
    ( (DefaultTreeModel)tree.getModel()).reload();
    tree.expandAll();

    MouseAdapter mouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // getRowForLocation gives -1 when the click misses every row, and selPath is only used
        // after that check.
        int selRow = tree.getRowForLocation(e.getX(), e.getY());
        TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());

        if (selRow != -1) {
          // Directory rows do nothing; only a file row goes on to loading.
          if ( ( (File) ( (DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject()).isDirectory()) {
            return;
          }
          else {
            String url = null;
            try {
              url = FileUtils.toUrl( (File) ( (DefaultMutableTreeNode) selPath.
                                              getLastPathComponent()).getUserObject()).
                    toExternalForm();
            }
            catch (Exception e2) {
              e2.printStackTrace();
            }
            if (DEBUG) {
              System.err.println("Attempt to load " + url);
            }

            if (DEBUG) {
              System.err.println("File buffer is " + CSSBrokerOpener.documentIndexes);
            }

            // A single click only works out the URL; the document is loaded on a double-click.
            if (e.getClickCount() == 2) {
              editor.checkAndLoadCSSDocument(
                new HistoryInfo[] {new HistoryInfo(null, url, "File", "3")});

            }
          }
        }
      }
    };
    tree.addMouseListener(mouseListener);

    refreshButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updatePanelTree();
      }
    });

    recursiveCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updatePanelTree();
      }
    });

    changeDirectoryButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The chooser opens at the current path and allows directories only; cancelling leaves
        // both the path and the tree as they were.
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(path));
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int n = fc.showOpenDialog(editor);
        if (n == JFileChooser.APPROVE_OPTION) {
          path = fc.getSelectedFile().getPath();
          updatePanelTree();
        }
      }
    });

    openButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e1) {
        // Single selection mode means at most one row is selected, and getSelectionRows gives null
        // when none is.
        int[] open_ids = tree.getSelectionRows();
        TreePath selPath = tree.getSelectionPath();

        if (open_ids != null && open_ids[0] != -1) {
          if ( ( (File) ( (DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject()).isDirectory()) {
            return;
          }
          else {
            String url = null;
            try {
              url = FileUtils.toUrl( (File) ( (DefaultMutableTreeNode) selPath.
                                              getLastPathComponent()).getUserObject()).
                    toExternalForm();
            }
            catch (Exception e2) {
              e2.printStackTrace();
            }
            if (DEBUG) {
              System.err.println("Attempt to load " + url);
            }

            if (DEBUG) {
              System.err.println("File buffer is " + CSSBrokerOpener.documentIndexes);
            }

            // Same load call as the double-click handler, but it uses the selected row instead of
            // the clicked one.
            editor.checkAndLoadCSSDocument(
              new HistoryInfo[] {new HistoryInfo(null, url, "File", "3")});

          }
        }
      }
    });

    // Button panel
    JPanel bottomPanel = new JPanel(new FlowLayout());
    bottomPanel.add(recursiveCheckBox);
    bottomPanel.add(openButton);
    bottomPanel.add(changeDirectoryButton);
    bottomPanel.add(refreshButton);

    // Main layout
    GridBagLayout gbag = new GridBagLayout();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(new JScrollPane(tree));

    contentPane.add(bottomPanel, BorderLayout.SOUTH);
  }

  public void initLocationUI() {
    EditorSettings settings = EditorSettings.instance();
    int h = settings.getPropertyAsInt("csseditor.directory.height");
    int w = settings.getPropertyAsInt("csseditor.directory.width");
    // Size comes straight from settings, while a negative x or y below counts as unset.
    setSize(w, h);

    int x = settings.getPropertyAsInt("csseditor.directory.x");
    int y = settings.getPropertyAsInt("csseditor.directory.y");

    int mainX = editor.getLocation().x;
    int mainY = editor.getLocation().y;
    // An unset x places the dialog to the left of the editor with a 20 pixel gap. For example,
    // editor x 300 and width 400 give -120, which the next check clamps to 0.
    if (x < 0) {
      x = mainX - w - 20;
    }
    if (x < 0) {
      x = 0;
    }
    if (y < 0) {
      // An unset y lines up the dialog's top with the editor's top.
      y = mainY;
    }
    setLocation(x, y);
  }

  public void setVisible(boolean visible) {
    // super.setVisible must run first, because updatePanelTree returns at once while the dialog is
    // hidden.
    super.setVisible(visible);
    if (visible && firstTime) {
      // Fill the tree the first time the dialog is shown
      updatePanelTree();
      firstTime = false;
    }
  }

  // Update panel tree on demand of changed directory, refresh or load recursive on/off
  public void updatePanelTree() {
    // Requests made while hidden are dropped, and once firstTime is false a later show does not
    // refill.
    if (!isVisible()) {
      return;
    }

    // With no fill running, clear the old nodes and start a fresh thread on the current path.
    if (fillThread == null || !(fillThread.isAlive())) {
      rootNode.removeAllChildren();
      tree.clearSelection();
      fillThread = new FillTreeThread(this.getPath(), rootNode);
      fillThread.start();
    }
    else {
      // cancel joins the running thread, so the caller blocks until it stops; its pending
      // invokeLater task then sees the flag and discards its listing.
      fillThread.cancel();
      rootNode.removeAllChildren();
      tree.clearSelection();
      fillThread = new FillTreeThread(this.getPath(), rootNode);
      fillThread.start();
    }
  }

  public String getPath() {
    return path;
  }

  // On locale changed
  protected void setLocalizedResources() {
    setTitle(CssEditorResources.getResourceString("DIRECTORY_DIALOG_TITLE"));
    recursiveCheckBox.setText(CssEditorResources.getResourceString("DIRECTORY_RECURSIVE"));
    changeDirectoryButton.
    setText(CssEditorResources.getResourceString("DIRECTORY_CHANGE_DIRECTORY"));
    refreshButton.
    setText(CssEditorResources.getResourceString("DIRECTORY_REFRESH_DIRECTORY"));
    openButton.setText(CssEditorResources.getResourceString("IMPORT_OPEN"));
    // A locale change also rebuilds the listing.
    updatePanelTree();
  }

  // Not implemented for the dialog
  protected HelpManager getHelpManager() {
    return null;
  }

  protected String getHelpID() {
    return null;
  }

  // Tree panel renderer
  private class PanelRenderer
    extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value, boolean sel,
                                                  boolean expanded, boolean leaf,
                                                  int row,
                                                  boolean leafHasFocus) {
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                                         leafHasFocus);
      // Fill only creates File user objects, and these show their name alone; the String branch
      // also colours the label, and any other object shows Unknown.
      Object userObject = ( (DefaultMutableTreeNode) value).getUserObject();

      if (userObject instanceof String) {
        setText( (String) userObject);
        setForeground(new Color(0, 88, 88));

      }
      else if (userObject instanceof File) {
        setText( ( (File) userObject).getName());
      }
      else {
        setText("Unknown");
      }

      return this;

    }
  }

  /**
   * Unticks the editor's displaydirectory menu item before disposing, so the menu stays in step
   * however the dialog is closed.
   */
  public void dispose() {
    ( (JMenuItem) editor.menuItems.get("displaydirectory")).
    setSelected(false);
    super.dispose();
  }

  private final class AppCloser
    extends WindowAdapter {

    /**
     * Routes the window's close action through dispose, so the menu item is unticked too.
     */
    public void windowClosing(WindowEvent e) {
      dispose();
    }
  }

  public class FillTreeThread
    extends NamedThread {

    /**
     * Captured at construction, so changing the dialog's path during a fill does not affect it;
     * these fields hide the dialog's own path and rootNode.
     */
    String path;
    DefaultMutableTreeNode rootNode;
    /**
     * volatile because cancel sets it on another thread while run, fillNode and the invokeLater
     * task read it.
     */
    volatile boolean cancelled;

    public FillTreeThread(String path, DefaultMutableTreeNode rootNode) {
      super("Morphon.DirectoryListing");
      cancelled = false;
      this.path = path;
      this.rootNode = rootNode;
    }

    /**
     * Shows the wait cursor while listing and puts the previous cursor back afterwards. The listing
     * is built apart and put into rootNode on the event thread, unless the fill was cancelled, and
     * the model is reloaded there, so the view picks up the new nodes in one pass.
     */
    public synchronized void run() {
      Cursor stCursor = DirectoryDialog.this.getCursor();

      DirectoryDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      final DefaultMutableTreeNode listed = new DefaultMutableTreeNode();
      fillNode(path, listed);

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // A cancelled fill drops its listing here, so its nodes never replace those of the fill
          // started after it.
          if (cancelled) {
            return;
          }
          rootNode.removeAllChildren();
          // DefaultMutableTreeNode.add removes the node from its old parent, so listed shrinks on
          // each pass and the loop ends once every child has moved.
          while (listed.getChildCount() > 0) {
            rootNode.add( (DefaultMutableTreeNode) listed.getFirstChild());
          }
          ( (DefaultTreeModel)tree.getModel()).reload();
          tree.clearSelection();
          tree.expandAll();
          tree.repaint();
        }
      });
      DirectoryDialog.this.setCursor(stCursor);
    }

    /**
     * Adds a node for the directory at path to rootNode. The node is added only if the directory
     * directly holds at least one .css file or got a subdirectory node from the recursion, which
     * hangs under dirNode. Paths that are not directories are ignored.
     */
    protected synchronized void fillNode(String path,
                                         DefaultMutableTreeNode rootNode) {
      File rootDir = new File(path);
      if (cancelled) {
        return;
      }
      else if (rootDir.isDirectory()) {
        File[] children = rootDir.listFiles();
        // Unreadable directories cannot be listed
        if (children == null) {
          return;
        }
        DefaultMutableTreeNode dirNode = new DefaultMutableTreeNode(rootDir,
          true);

        boolean atLeastOneFile = false;
        for (int i = 0; i < children.length; i++) {
          // Setting i past the end leaves the loop; nodes added so far may still be attached, but
          // run discards the whole listing once cancelled is set.
          if (cancelled) {
            i = children.length;
          }
          else {
            File whatIsIt = children[i];
            if (DEBUG) {
              System.err.println("Examining " + whatIsIt.getName());
            }
            // Subdirectories are walked only while the recursive box is ticked, and each one adds
            // its own node under dirNode only if it qualifies.
            if (whatIsIt.isDirectory() && isRecursive()) {
              fillNode(whatIsIt.getPath(), dirNode);
            }
            else if (whatIsIt.getName().endsWith(".css")) {
              DefaultMutableTreeNode valueNode = new DefaultMutableTreeNode(
                whatIsIt, true);
              if (DEBUG) {
                System.err.println("Adding file " + whatIsIt + " in the tree ");
              }
              dirNode.add(valueNode);
              atLeastOneFile = true;
            }
          }
        }
        // Example: with recursion on, directory A holding a.css and an empty subdirectory B yields
        // A with one child, a.css; B gets no node because it has neither.
        if (atLeastOneFile || dirNode.getChildCount() > 0) {
          if (DEBUG) {
            System.err.println("Adding directory " + rootDir + " in the tree ");
          }
          rootNode.add(dirNode);
        }
      }
    }

    // Cancel the thread and wait until it has stopped, so it no longer touches the tree or the
    // cursor when the next fill starts. The flag is set without the lock the running fill holds.
    public void cancel() {
      cancelled = true;
      try {
        join();
      }
      catch (InterruptedException e) {
      }
    }
  }

  public boolean isRecursive() {
    // Read from the fill thread for each directory entry as well as from the event thread.
    return recursiveCheckBox.isSelected();
  }

}
