/*
 * A Swing dialog that lists the entity names of an EntityStore and inserts the selected one into
 * the document of an attached EditorContext. A caller fills it through addEntities, sets a target
 * element plus either a child index or a document position, and attaches the editor with install
 * before OK is pressed. The View menu's check item switches between all entities and general
 * entities only. Each change of that item, of the locale or of the store rebuilds the sorted model
 * from the cached names. Escape disposes the dialog without inserting.
 */
package com.zalbenix.text.dialogs;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorContext;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.SortedListModel;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.EntityStore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InsertEntityDialog extends JDialog implements ActionListener, LocaleListener, UILafActionListener {
    private final String insertCommand = "insert";
    private final String showDtdCommand = "showdtd";

    JPanel listPanel;
    JScrollPane listScroll;
    SearchableSortedList entityList;

    /**
     * Names copied from the entity source. refreshEntityList filters and re-adds them, so the
     * store is not enumerated again on each filter change.
     */
    Vector entities;

    JMenuBar menuBar;
    JButton okButton;
    JButton cancelButton;

    SortedListModel entityModel;
    
    JMenuItem showDtdItem;

    EntityStore entitySource;

    /**
     * Target parent chosen by the caller; insertEntity checks its runtime type to pick which
     * document call to make.
     */
    XmlElement insertIntoElement;
    /**
     * Stays -1 until set. insertEntity uses it when no index is set, and always uses it for the
     * text of predefined entities.
     */
    int insertIntoPosition = -1;
    /**
     * Child index within the parent; insertEntity prefers it over the position when it is zero or
     * more.
     */
    int insertIntoIndex = -1;
    
    ResourcesSource resources;
    EditorContext editingPane;

    /**
     * The dialog is sized 400 by 200 and placed relative to the parent. The entity vector stays
     * empty until addEntities is called.
     */
    public InsertEntityDialog(Frame parent, boolean modal, ResourcesSource res) {
        super(parent, res.getResourceAsString("insertentitiesframe.dialogtitle"), modal);
        resources = res;
        getContentPane().setLayout(new BorderLayout());       
        JPanel compositePanel = new JPanel();
        compositePanel.setLayout(new BorderLayout());
        Border border = BorderFactory.createEtchedBorder();
        compositePanel.setBorder(border);
        compositePanel.add(createListPanel(), BorderLayout.CENTER);
        getContentPane().add(compositePanel, BorderLayout.CENTER);

        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);

        createMenubar();
        addKeyListener(escapeKeyListener);
        
        this.setLocationRelativeTo(parent);
        this.setSize(new Dimension(400, 200));
        entities = new Vector();
    }

    /**
     * The same listener is attached to the dialog, the list and both buttons, so Escape closes the
     * dialog from whichever of them has focus.
     */
    KeyAdapter escapeKeyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent e) { dismissOnEscape(e); }
        public void keyReleased(KeyEvent e) { dismissOnEscape(e); }
        public void keyTyped(KeyEvent e) { dismissOnEscape(e); }
        void dismissOnEscape(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                dispose();
            }
        }
    };

    /**
     * Matches the size set in the constructor, so the dialog's minimum size never drops below 400
     * by 200.
     */
    public Dimension getMinimumSize() {
        return new Dimension(400, 200);
    }

    JPanel createListPanel() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        entityList = new SearchableSortedList();
        entityList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The prototype value fixes the cell width and height, so the list need not measure each
        // entry.
        entityList.setPrototypeCellValue("1234567890");
        entityList.addKeyListener(escapeKeyListener);
        listScroll = new JScrollPane(entityList);
        Border border = BorderFactory.createEtchedBorder();
        listScroll.setBorder(border);
        entityModel = new SortedListModel();
        entityList.setModel(entityModel);
        // When the model empties, the scroll pane's preferred size is recorded and the pane is
        // laid out again. After that has happened once, any later change that leaves entries also
        // redoes the layout.
        entityList.getModel().addListDataListener(new ListDataListener() {
            Dimension savedPreferredSize;
            public void contentsChanged(ListDataEvent e) { adjustLayout(); }
            public void intervalAdded(ListDataEvent e) { adjustLayout(); }
            public void intervalRemoved(ListDataEvent e) { adjustLayout(); }
            void adjustLayout() {
                if (entityList.getModel().getSize() == 0) {
                    savedPreferredSize = listScroll.getPreferredSize();
                    listScroll.doLayout();
                } else if (entityList.getModel().getSize() > 0 && savedPreferredSize != null) {
                    listScroll.doLayout();
                }
            }
        });

        entityList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) return;
                SearchableSortedList theList = (SearchableSortedList)e.getSource();
                if (theList.isSelectionEmpty()) {
                    // Unselected, can occur when list becomes empty
                }
            }
        });

        c.fill = GridBagConstraints.BOTH;
        c.gridy = 0;
        layout.setConstraints(listScroll, c);

        listPanel = new JPanel(new BorderLayout());
        listPanel.add(listScroll, BorderLayout.CENTER);
        return listPanel;
    }

    JPanel createButtonPanel() {
        JPanel panel = new JPanel();
        
        okButton = new JButton(resources.getResourceAsString("insertentitiesframe.okbutton")); //$NON-NLS-1$
        // OK inserts and then disposes. insertEntity returns or reports on its own when no editor
        // or target is set, so the dialog closes either way.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertEntity();
                dispose();
            }
        });
        okButton.addKeyListener(escapeKeyListener);
        panel.add(okButton);
        
        cancelButton = new JButton(resources.getResourceAsString("insertentitiesframe.cancelbutton")); //$NON-NLS-1$
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        cancelButton.addKeyListener(escapeKeyListener);
        panel.add(cancelButton);
        return panel;
    }

    /**
     * The check item starts selected, so refreshEntityList shows every entity, including those the
     * source does not report as general.
     */
    protected void createMenubar() {
        menuBar = new JMenuBar();
        getContentPane().add(menuBar, BorderLayout.NORTH);
        
        JMenu viewMenu = new JMenu(resources.getResourceAsString("insertentitiesframe.viewmenulabel"));
        menuBar.add(viewMenu);

        showDtdItem = GuiUtils.createCheckBoxMenuItem(resources.getResourceAsString("insertentitiesframe.menushowlabel"), true);
        showDtdItem.setActionCommand(showDtdCommand);
        showDtdItem.addActionListener(this);
        viewMenu.add(showDtdItem);
    }

    //
    // LocaleListener implementation
    //

    public void localeChanged(LocaleEvent e) {
        // The menu bar is removed and rebuilt so its labels follow the new locale. The rebuilt
        // check item starts selected again, so afterwards the list shows all entities.
        setTitle(resources.getResourceAsString("insertentitiesframe.dialogtitle"));
        okButton.setText(resources.getResourceAsString("insertentitiesframe.okbutton"));
        cancelButton.setText(resources.getResourceAsString("insertentitiesframe.cancelbutton"));
        if (menuBar != null) {
            getContentPane().remove(menuBar);
        }
        createMenubar();
        refreshEntityList();
        validate();
    }

    //
    // UILafActionListener implementation
    //

    public void beforeLAFAction() {
    }

    public void afterLAFAction() {
        // Rebuilds the UI delegates for the whole component tree after a look-and-feel switch,
        // then packs, so the dialog takes its preferred size under the new look.
        SwingUtilities.updateComponentTreeUI(this);
        validate();
        pack();
    }

    /**
     * Replaces any earlier names and source, then fills the list. The source must stay attached,
     * because filtering asks it whether a name is a general entity.
     */
    public void addEntities(EntityStore entitySource) {
        this.entitySource = entitySource;
        entities = new Vector();
        Enumeration entrs = entitySource.getEntityNames();
        while (entrs.hasMoreElements()) {
            entities.addElement(entrs.nextElement());
        }
        refreshEntityList();
    }

    /**
     * Clears and refills the model on each call. With the check item cleared, only names the
     * source reports as general entities are added. When anything remains, the first model element
     * is selected and scrolled to, so OK has a value without a click.
     */
    private void refreshEntityList() {
        entityModel.removeAllElements();
        Enumeration entrs = entities.elements();
        String entity;
        while (entrs.hasMoreElements()) {
            entity = (String)entrs.nextElement();
            if (!showDtdItem.isSelected()) {
                if (entitySource.isGeneralEntity(entity)) {
                    entityModel.addElement(entity);
                }
            } else {
                entityModel.addElement(entity);
            }
        }
        if (entityModel.getSize() != 0) {
            entityList.setSelectedValue(entityModel.firstElement(), true);
        }
    }

    //
    // ActionListener interface
    //

    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (actionCommand == insertCommand) {
            insertEntity();
            dispose();
        } else if (actionCommand == showDtdCommand) {
            refreshEntityList();
        }
    }

    /**
     * The target is found in two steps: the child index when one is set, else the document
     * position. For example, index -1 and position 42 give pos 42.
     */
    protected void insertEntity() {
        if (this.getXMLEditingPane() == null || this.getXMLEditingPane().getXmlDocument() == null) {
            return;
        }
        EditorDocument doc = this.getXMLEditingPane().getXmlDocument();

        int pos = getInsertIntoIndex();
        if (pos < 0) {
            pos = getInsertIntoPosition();
        }
        String entityName = (String)entityList.getSelectedValue();
        XmlElement parent = getInsertIntoElement();

        // predefined entities are inserted as their text value, others as entity reference nodes
        boolean isPredefinedEntity = XMLUtils.isPredefinedEntity(entityName);
        // A model parent takes a non-predefined entity node from the document's store at pos. An
        // editable parent takes either the predefined entity's text at the stored position or the
        // entity node as a child at pos. A negative pos, or any other case, is only reported on
        // standard error.
        if (pos >= 0 && (parent instanceof XmlEditorModel) && !isPredefinedEntity) {
            doc.insertNode((XmlEditorModel)parent, doc.getEntityStore().getEntity(entityName), pos);
        } else if (pos >= 0 && (parent instanceof EditableElement)) {
            if (isPredefinedEntity) {
                try {
                    // A predefined entity goes in as the string from predefinedEntityValue at the
                    // stored document position, not as a reference node.
                    doc.insertString(getInsertIntoPosition(), XMLUtils.predefinedEntityValue(entityName), null);
                } catch (Exception e) {
                    System.err.println("Exception in insertEntity: " + e);
                }
            } else {
                doc.insertChildNode((EditableElement)parent, doc.getEntityStore().getEntity(entityName), pos);
            }
        } else {
            System.err.println("Unable to insert entity " + entityName + " in " + parent + ", indexOrPos=" + pos);
        }
    }

    /**
     * Set the parent element to insert child into.
     */
    public void setInsertIntoElement(XmlElement parent) {
        this.insertIntoElement = parent;
    }

    public XmlElement getInsertIntoElement() {
        return this.insertIntoElement;
    }
    
    public void setInsertIntoPosition(int pos) {
        this.insertIntoPosition = pos;
    }

    public int getInsertIntoPosition() {
        return this.insertIntoPosition;
    }

    public int getInsertIntoIndex() {
        return this.insertIntoIndex;
    }

    public void setInsertIntoIndex(int indexInParent) {
        this.insertIntoIndex = indexInParent;
    }

    public void show() {
        // Focus is requested once the dialog is visible, so the dialog itself can receive key
        // input.
        super.show();
        requestFocus();
    }
    
    /**
     * The pane supplies the document that insertEntity edits. deinstall clears it, after which
     * insertEntity does nothing.
     */
    public void install(EditorContext editPane) {
        this.editingPane = editPane;
    }
    
    public void deinstall() {
        this.editingPane = null;
    }
    
    protected EditorContext getXMLEditingPane() {
        return this.editingPane; 
    } 
}
