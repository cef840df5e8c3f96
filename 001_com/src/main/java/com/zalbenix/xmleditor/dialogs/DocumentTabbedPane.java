/*
 * Shows each open document as a tab and keeps the tabs in step with the DocumentContexts registry,
 * which hands out a panel id per document and tracks the selected one. Adding a panel registers it
 * with DocumentContexts first, then may wrap it in a scroll pane, adds the tab and stores the
 * id/component pair in panelComponents, which is looked up in both directions. Tab selection
 * changes flow back through viewportListener into DocumentContexts.selectContext. The name and
 * data accessors delegate to the selected context. Tabs get a close button only if a CloseListener
 * was set before they were created.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.net.UrlDecoder;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.ui.RolloverButton;
import com.zalbenix.ui.TabbedOverlayPane;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.BidirectionalHashtable;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.DocumentContextException;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.Component;
import java.awt.Insets;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DocumentTabbedPane extends TabbedOverlayPane 
  implements EditorWindow, LocaleListener, UILafActionListener {
  
    /**
     * Read by CloseButtonListener on each click; if it is null when a tab is added, that tab gets
     * no close button, and setting it later adds none to existing tabs.
     */
    CloseListener closeListener;

    /**
     * When JdkVersion.isJdk12() is true, the pane stays hidden until addPanelToTabs shows it and
     * is hidden again as removePanel drops the last tab.
     */
    public DocumentTabbedPane() {
        super();
        setName(ResourceManager.getResourceString("HELPID_EDITOR_PANE"));
        addTabChangeListener(viewportListener);
        if (JdkVersion.isJdk12()) {
            setVisible(false);
        }
    }

    /**
     * Re-applies the localized close-button tooltip to each tab; tabs whose icon component is null
     * are skipped.
     */
    public void localeChanged(LocaleEvent event)
    {
        for (int i = 0; i < getTabCount(); i++)
        {
            JComponent comp = getIconComponent(i);
            if (comp != null)
                comp.setToolTipText(ResourceManager.getResourceString("tabbedpanel.close.button"));
        }
    }
    
    public void setCloseListener(CloseListener l) {
        closeListener = l;
    }

    /**
     * Returns the id assigned by DocumentContexts; a negative id is passed back unchanged and no
     * tab is added.
     */
    public int addPanel(TextEditorComponent pane, String name, boolean modal) {
        int panelID = DocumentContexts.addContextWithText(pane, name, modal);
        if (panelID >= 0) {
          addPanelToTabs(pane, panelID, name);
        }

        return panelID;
    }

    /**
     * When pane.isModified() is true, the pane is wrapped in a scroll pane that honours the
     * backingstore.pane setting, and only then gets the spell-check listener, which also selects
     * panelID's context. Otherwise the pane's own component is the tab content. The id/component
     * pair is stored after the tab exists, so lookups by id return the component the tab holds.
     */
    private void addPanelToTabs(TextEditorComponent pane, int panelID, String name) {
      Component component;
      if (pane.isModified()) {
        JScrollPane scrolls = new JScrollPane((Component)pane,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        boolean state = (XmlEditorSettings.getInstance().getPropertyAsBoolean("backingstore.pane"));
        scrolls.getViewport().setBackingStoreEnabled(state);
        component = scrolls;

        registerForSpellCheck(panelID, scrolls);
      }
      else
        component = pane.getComponent();         
      
      addTab(name, component, panelID);

      // store references to the scrollpane
      putScrolls(new Integer(panelID), component);

      if (JdkVersion.isJdk12()) {
          setVisible(true);
      }
    }

    private static final Insets closeButtonMargin = new Insets(0, 0, 0, 0);

    /**
     * Titles the tab with the URL-decoded base name. For example, a name decoding to
     * /work/docs/a.xml gives the title a.xml. The close button carries panelID rather than a tab
     * index, so it still names the right document after other tabs close and indices shift.
     */
    private void addTab(String name, Component comp, int panelID)
    {
        name = UrlDecoder.decode(name);
        String tabName = getFileBaseName(name);
        
        if (closeListener != null)
        {
            JButton closeButton = null;
            try { 
                ResourceManager resman = ResourceManager.getInstance();
                URL url = resman.getResource("tabs.closeIcon");
                closeButton = new RolloverButton(new ImageIcon(url));
            } catch (Exception e) { }
            if (closeButton == null)
                closeButton = new RolloverButton("\u03de");
            
            closeButton.setBorderPainted(false);
            closeButton.setRolloverEnabled(true);
            closeButton.setContentAreaFilled(true);
            closeButton.setOpaque(false);
            closeButton.setFocusPainted(false);
            closeButton.setToolTipText(ResourceManager.getResourceString("tabbedpanel.close.button"));
            closeButton.setMargin(closeButtonMargin);
                
            closeButton.addActionListener(new CloseButtonListener(this, panelID));
            addWrappedTab(tabName, closeButton, comp);
        }
        else
            addTab(tabName, comp);
    }    

    /**
     * DocumentContexts picks the name here, and the tab title comes from the pane's editor view
     * name.
     */
    public int addPanel(TextEditorComponent pane, boolean modal) {
        int panelID = DocumentContexts.addContext(pane, modal);
        if (panelID >= 0) {
          addPanelToTabs(pane, panelID, pane.getEditorView().getName());
        }

        return panelID;
    }

    public int addPanel(TextEditorComponent pane) {
        return addPanel(pane, false);
    }

    public int addPanel(TextEditorComponent pane, String name) {
        return addPanel(pane, name, false);
    }

    /**
     * Goes from id to component to the tab's current index, because indices shift as tabs close.
     * Selecting an index that is already selected may raise no change event. So with one tab at
     * index 0, the context is selected directly rather than through viewportListener. Throws if
     * the component is mapped but no longer in the pane; only logs if the id is unknown.
     */
    public void selectPanel(int panelID) {
        Component comp = getScrollsComponent(new Integer(panelID));

        if (comp != null) {
            int paneID = indexOfComponent(comp);

            if (paneID < 0) {
                throw new RuntimeException("The document requested does not exist anymore.");
            }

            setSelectedIndex(paneID);
            if (getTabCount() == 1 && paneID == 0) {
              DocumentContexts.selectContext(panelID);
            }
        } else {
            System.err.println("The requested document is not registered!!!");
        }
    }

    /**
     * Empties a scroll pane's children, then removes the mapping, the tab and the document
     * context, in that order. removeTabAt can still map the following tab's component to its id,
     * because only this id's entry has been dropped. A DocumentContextException is only logged.
     */
    public void removePanel(int panelID) {
        Integer panelIDObj = new Integer(panelID);
        Component comp = getScrollsComponent(panelIDObj);

        if (comp != null) {
            int paneID = indexOfComponent(comp);

            // check if pane still exists
            if (paneID < 0) {
                throw new RuntimeException("The document requested does not exist anymore.");
            }

            if (getTabCount() == 1 && JdkVersion.isJdk12()) {
                setVisible(false);
            }

            if (comp instanceof JScrollPane) {
              ((JScrollPane)comp).getViewport().removeAll();
              ((JScrollPane)comp).removeAll();
            }

            removeFromScrolls(panelIDObj);
            removeTabAt(paneID);

            try {
                DocumentContexts.removeContext(panelID);
            } catch (DocumentContextException ex) {
                ex.printStackTrace();
                System.err.println("The requested document is not registered!!!");
            }
        } else {
            System.err.println("The requested document is not registered!!!");
        }
    }

    /**
     * Returns -1 when no tab is selected. Otherwise it throws if DocumentContexts has no selected
     * id, or if that id's component is not the selected tab's component.
     */
    public int getCurrentPanelID() {
      Component comp = getSelectedComponent();

      if (comp != null) {
        int paneID = DocumentContexts.getSelectedId();

        if (paneID < 0) {
          throw new RuntimeException("xDocContext says there is no current doc.");
        }

        if (getScrollsComponent(new Integer(paneID)) != comp) {
          throw new RuntimeException("xDocContext's current doc does not match the current panel's.");
        }

        return paneID;
      }

      return -1;
    }

    public TextEditorComponent getCurrentEditingPane() {
        return DocumentContexts.getSelectedEditingPane();
    }

    public int getEditorPaneCount()
    {
        return getTabCount();
    }

    public String getCurrentDocumentFileName() {
        return DocumentContexts.getSelectedDocumentName();
    }

    public EditorSettings getCurrentDocumentData() {
        return DocumentContexts.getSelectedDocument();
    }

    /**
     * Retitles the tab at getSelectedIndex(), so the selected tab and the selected context must be
     * the same document, as getCurrentPanelID checks.
     */
    public void setCurrentDocumentFileName(String filename) {
        DocumentContexts.setSelectedDocumentLabel(filename);
        setTitleAt(getSelectedIndex(), getFileBaseName(UrlDecoder.decode(filename)));
    }

    public void setCurrentDocumentData(EditorSettings doc) {
        DocumentContexts.setSelectedDocument(doc);
        setTitleAt(getSelectedIndex(), getFileBaseName(UrlDecoder.decode(doc.getName())));
    }

    public boolean isCurrentDocumentModified() {
        try {
            return DocumentContexts.isSelectedModified();
        } catch (DocumentContextException ex) {
            return false;
        }
    }

    /**
     * Reports whether the selected context can undo; a DocumentContextException yields false.
     */
    public boolean isCurrentDocumentCommitted() {
        try {
            return DocumentContexts.canSelectedUndo();
        } catch (DocumentContextException ex) {
            return false;
        }
    }

    /**
     * Swaps the editor shown for the selected document while keeping its panel id and tab
     * position. The new pane is wrapped as in addPanelToTabs. If the id already has a tab, the old
     * editor is unwrapped from its scroll pane, flushed and unregistered from drag and drop. The
     * new component is then set at the same index, and the context is pointed at the new pane.
     * With no mapped tab a fresh tab is added. If nothing is selected, -1 is returned but
     * refocusSelected still runs.
     */
    public int replacePanel(TextEditorComponent pane) {
        int paneID = getCurrentPanelID();

        if (paneID >= 0) {
            String panelName = getFileBaseName(getCurrentDocumentFileName());
            Integer panelIDObj = new Integer(paneID);
            JComponent scrolls = (JComponent) pane.getComponent();

            // wrap the pane in scrolls if needed
            if (pane.isModified()) {
              scrolls = new JScrollPane((Component) pane,
                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
              boolean state = (XmlEditorSettings.getInstance().getPropertyAsBoolean("backingstore.pane"));
              ((JScrollPane)scrolls).getViewport().setBackingStoreEnabled(state);
            }

            // The old id entry is removed before the new component is stored under the same id, so
            // lookups by id and by component resolve to the new one.
            if (getScrollsComponent(panelIDObj) != null) {
              int component = indexOfComponent(getScrollsComponent(panelIDObj));
              Component c = getComponentAt(component);

              if (c instanceof JScrollPane) {
                // cleanup scrollpane
                JScrollPane oldScrolls = (JScrollPane)c;
                c = oldScrolls.getViewport().getView();
                oldScrolls.getViewport().removeAll();
                oldScrolls.removeAll();
              }

              // cleanup pane
              TextEditorComponent p = (TextEditorComponent)c;
              p.flushPending();
              XMLEditor.getInstance().unregisterPaneForDnD((TextEditorComponent)c);
              setComponentAt(component, scrolls);

              DocumentContexts.setEditingPane(paneID, pane);
              pane.releaseResources();

              // remove
              removeFromScrolls(panelIDObj);
            } else {
              addTab(panelName, scrolls, paneID);
            }

            // add scrolls
            putScrolls(panelIDObj, scrolls);

            // add spell checker
            registerForSpellCheck(panelIDObj, scrolls);

            if (JdkVersion.isJdk12()) {
              setVisible(true);
            }

            selectPanel(paneID);
        }
        DocumentContexts.refocusSelected();
        return paneID;
    }

    /* documentation inherited */
    public void setBackingStoreEnabled(boolean state) {
      // Walks the table's keys and applies the flag to each one that is a JScrollPane; unwrapped
      // editor components are skipped.
      Enumeration e = getScrolls();
      
      while (e.hasMoreElements()) {
        Object  obj = e.nextElement();
        if  (obj instanceof JScrollPane) {
          ((JScrollPane)obj).getViewport().setBackingStoreEnabled(state);
        }
      }
    }

    /* documentation inherited */
    public void removeTabAt(int tabIndex) {
        // With three tabs and tab 1 selected, removing tab 1 first selects the context of tab 2,
        // which then becomes index 1. Removing the last tab, or a tab that is not selected, leaves
        // selection to the superclass and viewportListener.
        int index = getTabCount();
        int selectedIndex = getSelectedIndex();
        // When the removed tab is the selected one and not the last one, the context of the tab
        // after tabIndex is selected before removal, because that tab moves into the removed position.
        if (selectedIndex == tabIndex && tabIndex >= 0 && tabIndex < (index-1)) {
            // next tab to select is the tab at the index tabIndex+1
            Component c = getComponentAt(tabIndex + 1);
            if (c != null) {
                // select the next document context
                int docContext = getScrollsId(c).intValue();
                DocumentContexts.selectContext(docContext);
            }
        }
        super.removeTabAt(tabIndex);
    }

    /**
     * Maps panel id to tab component and, as getScrollsId relies on, component back to id within
     * the same table.
     */
    Hashtable panelComponents = new BidirectionalHashtable();

    /**
     * Store a reference to the scrollpane
     */
    protected void putScrolls(Integer index, Component scrolls) {
      panelComponents.put(index, scrolls);
    }

    /**
     * Get the id for this scrollpane
     */
    protected Integer getScrollsId(Component scrolls) {
      return(Integer)panelComponents.get(scrolls);
    }

    /**
     * Get the scrolls component associated with this id
     */
    protected Component getScrollsComponent(Integer index) {
      return(Component)panelComponents.get(index);
    }

    /**
     * Remove the scrolls component associated with this id from our collection
     */
    protected void removeFromScrolls(Integer index) {
      panelComponents.remove(index);
    }

    /**
     * Return an enumeration of all the (scrolls)components
     */
    protected Enumeration getScrolls() {
      return(panelComponents.keys());
    }

    /**
     * On each tab change, maps the selected component back to its panel id and selects that
     * document context. A component with no mapping yet, such as a tab added before putScrolls
     * runs, is ignored.
     */
    private ChangeListener viewportListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            Component c = getSelectedComponent();
            if (c == null)
                return;
            
            Integer docContext = getScrollsId(c);

            if (docContext != null) {
                // select the document context
                DocumentContexts.selectContext(docContext.intValue());
            }
        }
    };

    /**
     * Put a change listener to scrollpane viewport
     * Catches scroll event that are associated with a document
     */
    protected void registerForSpellCheck(int panelID, Component scrolls) {
        // Makes the new panel the selected context as a side effect of registering it.
        DocumentContexts.selectContext(panelID);

        if (scrolls instanceof JScrollPane) {
            ((JScrollPane)scrolls).getViewport().addChangeListener(
              new ChangeListener() {
                  // Runs on every viewport change, such as scrolling or resizing. It acts on the
                  // pane DocumentContexts reports as selected, refreshing visible-area errors
                  // before the checker runs.
                  public void stateChanged(ChangeEvent e) {

                      if (getCurrentEditingPane() instanceof XMLEditorPane) {
                        XMLEditorPane p = (XMLEditorPane)getCurrentEditingPane();

                        p.updateSpellingErrorsForVisibleArea();
                        // run the spellchecker of the components that need it
                        p.updateSpellingErrorsByChecker();
                      }
                  }
              }
            );
        }
    }

    /**
     * Stop the spell checker thread of the current editing pane
     */
    protected void unregisterForSpellCheck(Integer scrolls) {
        
        // Does nothing unless the current editing pane is an XMLEditorPane whose spell checker
        // thread is non-null.
        if (getCurrentEditingPane() instanceof XMLEditorPane) {
            XMLEditorPane p = (XMLEditorPane)getCurrentEditingPane();

            if (p.getSpellCheckerThread() != null) {
              p.getSpellCheckerThread().shutdown();
            }
          }
    }

    public void beforeLAFAction() {
    }

    /**
     * Re-applies the current look and feel to the whole tab pane; any failure is only logged.
     */
    public void afterLAFAction() {
        try {
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception e) {
            System.err.println("Exception in afterLAFAction: "+e);
        }
    }

    /**
     * A utility method used to extract the base name of a file name from a full
     * path.
     *
     * @param filename The full path name, filename included.
     * @return The filename itself.
     */
    private String getFileBaseName(String filename) {
        // Backslashes are normalised only where the platform separator is not '/'. So on Windows
        // C:\docs\a.xml becomes C:/docs/a.xml and yields a.xml. A name with no separator is
        // returned whole, and null gives a fixed placeholder.
        if(filename == null) {
            return "no name";
        }
        if ('/' != File.separatorChar) { // makes a sense on windows only
          filename = filename.replace(File.separatorChar, '/');
        }

        // Okay, let's find the last directory separator
        int idx = filename.lastIndexOf('/');

        String filebname;
        if (idx != -1) {
            filebname = filename.substring(idx + 1, filename.length());
        } else {
            filebname = filename;
        }
        return filebname;
    }

}
