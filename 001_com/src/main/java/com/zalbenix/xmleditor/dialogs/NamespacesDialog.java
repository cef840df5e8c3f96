/*
 * Lets the user view and change the namespace declarations and schema locations held in the
 * NamespaceBindings of one XmlEditorModel element. setTagElement passes the element's bindings to
 * setNamespaceRegistry, which flattens them into Info pairs (a declaration, a location, or both)
 * shown by NamespacesPanel through InfoCellRenderer. Each panel action changes the element's
 * bindings and the list model directly, drops the bindings from the element once no namespaces
 * remain, and then recomputes which buttons are enabled. NamespaceInfoDialog edits one entry's
 * prefix and namespace, checking them through the outer isValidPrefix and isValidNamespace. The
 * tagElement and namespaceRegistry fields are shared by all inner classes, so setTagElement must
 * run before the panel refreshes its buttons or handles any action.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.ListEditPanel;
import com.zalbenix.ui.TabbedCellRenderer;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;
import com.zalbenix.xmleditor.xml.XMLFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;

public class NamespacesDialog extends HelpEnabledDialog {

    /**
     * Raw Vector of Info entries that setNamespaceRegistry clears and refills, then hands to the
     * panel as its list data.
     */
    Vector infos = new Vector();
    JButton closeButton;
    NamespacesPanel namespacesPanel;

    /**
     * Bindings currently shown; Info.toString, the renderer and isNonamespaceNamespace read its
     * current namespace to mark the default entry, and handlers replace it when they create
     * bindings for an element that had none.
     */
    NamespaceBindings namespaceRegistry;
    /**
     * Element whose bindings are edited; its getXmlNode is the registry, and it is dereferenced by
     * almost every panel method.
     */
    XmlEditorModel    tagElement;
    /**
     * Parent frame used to place this dialog and as the owner of NamespaceInfoDialog and the
     * grammar file chooser.
     */
    Frame             owner;

    /**
     * Shared 8-pixel inset, used both as the grid bag margin here and as the width of the matte
     * padding borders in NamespaceInfoDialog.
     */
    final static Insets margin = new Insets(8,8,8,8);

    /**
     * Resource keys for titles and error messages, all looked up through ResourceManager at the
     * point of use.
     */
    public static final String NAMESPACESPANEL_TITLE = "namespacespanel.title";
    public static final String NAMESPACESPANEL_ENTER_PREFIX = "namespacespanel.enter.prefix";
    public static final String NAMESPACESPANEL_FIX_PREFIX = "namespacespanel.fix.prefix";
    public static final String NAMESPACESPANEL_NO_VALUE = "namespacespanel.no.value";
    public static final String NAMESPACESPANEL_INVALID_PREFIX = "namespacespanel.invalid.prefix";
    public static final String NAMESPACESPANEL_PREFIX_IN_USE = "namespacespanel.prefix.in.use";
    public static final String NAMESPACESPANEL_RESTRICTED_PREFIX = "namespacespanel.restricted.prefix";
    public static final String NAMESPACESPANEL_INVALID_NAMESPACE = "namespacespanel.invalid.namespace";
    public static final String NAMESPACESPANEL_EDIT_INFO = "namespacespanel.edit.info";
    public static final String NAMESPACESPANEL_INVALID_LOCATION = "namespacespanel.invalid.location";
    public static final String NAMESPACESPANEL_REMOVE_QUESTION = "namespacespanel.remove.question";
    public static final String NAMESPACESPANEL_REMOVE_TITLE = "namespacespanel.remove.title";
    public static final String NAMESPACESPANEL_REMOVE_FORBIDDEN = "namespacespanel.remove.forbidden";
    public static final String NAMESPACESPANEL_CANNOT_LOAD_GRAMMAR = "namespacespanel.cannot.load.grammar";
    public static final String NAMESPACESPANEL_ALREADY_USED_NO_NS = "namespacespanel.already.used.no.ns";

    /**
     * Lays out the panel in grid row 0, stretching both ways, and the close button in row 1,
     * anchored bottom-right with no stretch.
     */
    public NamespacesDialog( Frame owner, boolean modal ) {
        super(owner, modal);
        this.owner = owner;

        Container contentPane = getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        contentPane.setLayout(gbl);

        // The panel gets the shared ResourceManager instance and labels its own buttons in its
        // constructor.
        namespacesPanel = new NamespacesPanel(ResourceManager.getInstance());
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = margin;
        gbl.setConstraints(namespacesPanel, gbc);
        contentPane.add(namespacesPanel);

        closeButton = new JButton();
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // Clearing both references means a reused dialog must receive setTagElement again
                // before any panel action, since the handlers dereference tagElement without a
                // null check.
                tagElement = null;
                namespaceRegistry = null;
                dispose();
            }
        });
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbl.setConstraints(closeButton, gbc);
        contentPane.add(closeButton);

        // Escape is routed through closeButton so the same reference clearing and dispose run;
        // this listener sees only key events delivered to the dialog window itself.
        addKeyListener(new KeyAdapter() {
            public void keyPressed( KeyEvent evt ) {
                if( evt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
                    closeButton.doClick();
                }
            }
        });

        // Enter anywhere in the dialog also triggers the close button.
        getRootPane().setDefaultButton(closeButton);
        setLocalizedResources();
        // Size comes from getPreferredSize, which is the fixed 600 by 400 of getMinimumSize.
        setSize(getPreferredSize());
        setLocationRelativeTo(owner);
    }

    /**
     * Fixed minimum size that getPreferredSize also returns, so the dialog opens at 600 by 400.
     */
    public Dimension getMinimumSize() {
        return new Dimension(600,400);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public void setTagElement( XmlEditorModel tagElement ) {
        // tagElement must not be null; its bindings, which may be null, are passed on so the list
        // is rebuilt for it.
        this.tagElement = tagElement;
        setNamespaceRegistry(tagElement.getXmlNode());
    }

    /**
     * Sets the registry to edit and rebuilds the list entries from it, if it is not null.
     */
    public void setNamespaceRegistry( NamespaceBindings registry ) {
        namespaceRegistry = registry;
        // Clearing first keeps repeated calls from accumulating entries from earlier elements.
        infos.removeAllElements();
        if( registry != null ) {
            // First pass: one entry per declared namespace, each paired with the location that has
            // the same namespace URI, or null if none.
            Enumeration r = registry.getNamespaces();
            while( r.hasMoreElements() ) {
                NamespaceBindings.NamespaceInfo info =
                    (NamespaceBindings.NamespaceInfo)r.nextElement();
                // Undeclared entries are skipped, so the list never shows an entry that only
                // cancels the default namespace.
                if( !info.isUndeclared() ) {
                    NamespaceBindings.LocationInfo locInfo = registry.findLocation(info.getNamespace());
                    infos.addElement(new Info(info, locInfo));
                }
            }
            // Second pass: locations whose namespace URI has no declaration become location-only
            // entries with a null namespaceInfo.
            r = registry.getLocations();
            while( r.hasMoreElements() ) {
                NamespaceBindings.LocationInfo locInfo = (NamespaceBindings.LocationInfo)r.nextElement();
                // See if we have it already
                if( registry.findNamespaceByUri(locInfo.getNamespace()) == null ) {
                    infos.addElement(new Info(null, locInfo));
                }
            }
        }
        // updateButtonStates reads tagElement, so this call needs setTagElement to have set it
        // first.
        namespacesPanel.setListData(infos);
        namespacesPanel.updateButtonStates();
    }

    public void localeChanged( LocaleEvent event ) {
        // Only the title and close label are refreshed here; the panel relabels its own buttons in
        // its localeChanged.
        setLocalizedResources();
    }

    public String getHelpID() {
        // Empty help ID for this dialog.
        return "";
    }

    public void setLocalizedResources() {
        ResourcesSource resources = ResourceManager.getInstance();
        setTitle(resources.getResourceAsString(NAMESPACESPANEL_TITLE));
        // Close label key is global.close, and its mnemonic key adds the suffix .mnemonic.
        String resourcekey = "global.close";
        String mnemonickey = resourcekey + ".mnemonic";
        GuiUtils.setButtonLabel(closeButton, resourcekey, mnemonickey, resources);
    }

    /**
     * Namespaces NamespaceInfo/LocationInfo part.
     */
    public class NamespacesPanel extends ListEditPanel {
        /**
         * Resource source given to the constructor, used by applyLocalizedText for every label and
         * message.
         */
        private ResourcesSource resources;
        /**
         * Local names for the inherited add, edit and delete buttons plus the extra buttons, which
         * actionPerformed tells apart by object identity.
         */
        JButton addButton2, editButton2, removeButton, toggleDefaultButton,
            addGrammarButton, removeGrammarButton;
        JCheckBox cancelDefaultButton;

        public NamespacesPanel( ResourcesSource resources ) {
            this.resources = resources;
            // The first three fields alias the buttons created by ListEditPanel rather than new
            // ones.
            addButton2 = addButton;
            editButton2 = editButton;
            removeButton = deleteButton;
            toggleDefaultButton = new JButton();
            addGrammarButton = new JButton();
            removeGrammarButton = new JButton();
            cancelDefaultButton = new JCheckBox();
            // The four extra controls are appended to the inherited button set, with the checkbox
            // treated as one of them.
            addButtons(new AbstractButton[] {
                toggleDefaultButton, cancelDefaultButton, addGrammarButton, removeGrammarButton
            });
            // The custom renderer draws each Info as tab-aligned marker, prefix and namespace
            // columns.
            list.setCellRenderer(new InfoCellRenderer(list));
            applyLocalizedText();
        }

        /**
         * Recomputes every control's enabled state from the element's ancestry, the whole list
         * model and the selected entry; it runs after each action, on each settled selection
         * change and after the list is rebuilt.
         */
        protected void updateButtonStates() {
    System.err.println("setButtonStates");
            DefaultListModel model = (DefaultListModel)list.getModel();
            int selectedIndex = list.getSelectedIndex();

            // Scan the ancestors for a registry with a declared current default
            // namespace; only then can the default be undeclared here.
            boolean defaultFound = false;
            // Walks from tagElement up through getParent, casting each parent to XmlEditorModel;
            // the element's own default is ignored, so for an element declaring a default whose
            // parent declares none but whose grandparent does, defaultFound becomes true at the
            // grandparent.
            XmlEditorModel ancestor = tagElement;
            while( ancestor != null ) {
                if( ancestor.getXmlNode() != null ) {
                    NamespaceBindings.NamespaceInfo defaultInfo =
                        ancestor.getXmlNode().getCurrentNamespace();
                    if( defaultInfo != null && !defaultInfo.isUndeclared() ) {
                        if( ancestor != tagElement ) {
                            defaultFound = true;
                            break;
                        }
                    }
                }
                ancestor = (XmlEditorModel)ancestor.getParent();
            }
    System.err.println("  defaultFound="+defaultFound);
            // The checkbox can be used only when an ancestor declares a default; its checked state
            // mirrors whether this element's current namespace is undeclared.
            cancelDefaultButton.setEnabled(defaultFound);
            cancelDefaultButton.setSelected(
                tagElement.getXmlNode() != null
                && tagElement.getXmlNode().isCurrentUndeclared()
            );

            // Scan the complete list of namespaces that are being used
            // to find one with an undefined prefix.
            boolean someLeftToDo = false;
            // The add button is enabled only while some listed declaration has a null or empty
            // prefix; a list of prefixes "a" and "" enables it, a list of "a" and "b" does not.
            Enumeration r = model.elements();
            while( r.hasMoreElements() ) {
                Info info = (Info)r.nextElement();
                if( info.namespaceInfo != null
                    && (info.namespaceInfo.getPrefix() == null
                        || "".equals(info.namespaceInfo.getPrefix()) )
                ) {
                    someLeftToDo = true;
                    break;
                }
            }
    System.err.println("  someLeftToDo="+someLeftToDo);
            addButton2.setEnabled(someLeftToDo);

            // Adding a grammar is allowed only when the parser's grammar type is 1 and the
            // element's line number is 3.
            ElementGrammar parser = tagElement.getDocument2().getXmlParser();
            addGrammarButton.setEnabled(
                parser.getGrammarType() == 1
                && tagElement.getLineNumber() == 3
            );

            // Without a selection every selection-dependent button is disabled.
            if( selectedIndex < 0 ) {
                editButton2.setEnabled(false);
                removeButton.setEnabled(false);
                toggleDefaultButton.setEnabled(false);
                removeGrammarButton.setEnabled(false);
            } else {
                Info info = (Info)model.getElementAt(selectedIndex);
				
                // Location-only entries have no declaration, so they cannot become the default.
                toggleDefaultButton.setEnabled(info.namespaceInfo != null);

                // Entries with a reserved prefix are locked against editing and removal; the null
                // check comes first in the condition so getPrefix is never called on a null
                // declaration.
                if( info.namespaceInfo != null
                    && NamespaceBindings.isReservedPrefix(info.namespaceInfo.getPrefix()) ) 
                {
                    editButton2.setEnabled(false);
                    removeButton.setEnabled(false);
                				
                } else if( info.namespaceInfo == null ) {
                    editButton2.setEnabled(false);
                    removeButton.setEnabled(false);
				
                } else {
					
                    // Undeclared entries cannot be edited; otherwise entries in the empty
                    // namespace are blocked unless they are the current default, because
                    // isNonamespaceNamespace returns false for the default.
                    boolean isEditable = !info.namespaceInfo.isUndeclared();

                    if( isEditable ) {
                        // Disable the edit prefix button for a name in the null-namespace,
                        // unless it is the current default namespace
                        isEditable = !isNonamespaceNamespace(info);
                    }
                    editButton2.setEnabled(isEditable);

                    // Entries with a location are never removed through this button;
                    // removeGrammarButton deals with them instead.
                    boolean isRemovable = info.locationInfo == null;

                    if( isRemovable ) {
                        // See if we can find another reference to this namespace. If not,
                        // see if there is a schema grammar namespace we can remove.
                        isRemovable = false;
                        // A declaration without a location is removable if another list entry
                        // declares the same namespace URI, and failing that if canGrammarBeRemoved
                        // finds no element or attribute in the document using it.
                        r = model.elements();
                        while( r.hasMoreElements() ) {
							
                            Info anInfo = (Info)r.nextElement();

                            // The identity test keeps the selected entry from matching itself, and
                            // entries with no declaration or a null namespace are passed over.
                            if( anInfo != info && anInfo.namespaceInfo != null
                                && anInfo.namespaceInfo.getNamespace() != null
                                && anInfo.namespaceInfo.getNamespace().
                                    equals(info.namespaceInfo.getNamespace()) ) 
                            {
                                isRemovable = true;
                                break;
                            }
                        }
                        if( !isRemovable ) {
                            EditorDocument document = (EditorDocument)tagElement.getDocument();
                            isRemovable = NamespacesDialog.canGrammarBeRemoved(document, info.namespaceInfo.getNamespace());                    		               
                        }                        
                    }
                    removeButton.setEnabled(isRemovable);
                }
                // Removing the grammar needs a location, a namespace other than the XML Schema
                // instance namespace, and no use of that namespace anywhere in the document.
                boolean isRemovable = info.locationInfo != null
                    // Disable the 'remove grammar' button for XSI
                    && !"http://www.w3.org/2001/XMLSchema-instance".equals(info.locationInfo.getNamespace())
                    && canGrammarBeRemoved((EditorDocument)tagElement.getDocument(), info.locationInfo.getNamespace());
                
                removeGrammarButton.setEnabled(isRemovable);
            }
        }

        public void valueChanged( ListSelectionEvent event ) {
            // Intermediate events while the selection is still being dragged are ignored, so
            // states are computed once per settled selection.
            if( event.getValueIsAdjusting() ) { 
                return; 
            }
            updateButtonStates();
        }

        /**
         * Dispatches on the event source; every branch that does not return early ends in the
         * shared tail that drops empty bindings from the element and refreshes button states,
         * while early returns skip both.
         */
        public void actionPerformed( ActionEvent event ) {
            EditorDocument document = (EditorDocument)tagElement.getDocument();
            ResourcesSource resources = ResourceManager.getInstance();
            DefaultListModel model = (DefaultListModel)list.getModel();
            int selectedIndex = list.getSelectedIndex();
            if( event.getSource() == addButton2 ) {
                // 1) New entry to specify an existing empty prefix for an enclosing
                //    namespace.
                // 2) Specify or select a namespace key in addition to the prefix.
                NamespaceBindings.NamespaceInfo namespaceInfo =
                    new NamespaceBindings.NamespaceInfo("", "");
                Info info = new Info(namespaceInfo, null);
                NamespaceInfoDialog dialog = new NamespaceInfoDialog(owner, true);
                dialog.setEntry(info, 0);
                // The dialog is modal, so show blocks until it closes; isConfirmed is false after
                // cancel, Escape or a failed validation.
                dialog.show();
                if( dialog.isConfirmed() ) {
                    // An element without bindings gets new ones, which also become
                    // namespaceRegistry so the renderer marks entries against them.
                    if( tagElement.getXmlNode() == null ) {
                        namespaceRegistry = new NamespaceBindings();
                        tagElement.setXmlNode(namespaceRegistry);
                    }
                    tagElement.getXmlNode().addNamespace(namespaceInfo);
                    // Link new namespace with location when it is the same
                    // as a list entry for a new unused location.
                    boolean linked = false;
                    // Every location-only row whose location namespace equals the new namespace
                    // under namesEqual is given the new declaration; the new Info is appended only
                    // when no row was linked.
                    Enumeration r = model.elements();
                    while( r.hasMoreElements() ) {
                        Info anInfo = (Info)r.nextElement();
                        if( anInfo.namespaceInfo == null
                            && NamespaceBindings.namesEqual(
                                anInfo.locationInfo.getNamespace(),
                                namespaceInfo.getNamespace()
                            )
                        ) {
                            anInfo.namespaceInfo = info.namespaceInfo;
                            linked = true;
                        }
                    }
                    if( !linked ) {
                        model.addElement(info);
                    }
                }
            } else if( event.getSource() == removeButton ) {
                // Remove acts on the selected row only and asks for confirmation first.
                if( selectedIndex < 0 ) { 
                    return; 
                }
                Info info = (Info)model.getElementAt(selectedIndex);
                String deleteQuestion = resources.getResourceAsString(NAMESPACESPANEL_REMOVE_QUESTION);
                String deleteTitle = resources.getResourceAsString(NAMESPACESPANEL_REMOVE_TITLE);
                if( JOptionPane.showConfirmDialog(this, deleteQuestion, deleteTitle,
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {

                    // The declaration is taken out of the element's bindings, and when none remain
                    // the bindings are detached from the element before the row is removed.
                    tagElement.getXmlNode().removeNamespace(info.namespaceInfo);
                    if( !tagElement.getXmlNode().getNamespaces().hasMoreElements() ) {
                        // If last entry deleted, remove empty namespace registry
                        tagElement.setXmlNode((NamespaceBindings)null);
                    }
                    model.removeElementAt(selectedIndex);
                }
            } else if( event.getSource() == editButton2 ) {
                // Edit the prefix of the selected entry.
                if( selectedIndex < 0 ) { 
                    return; 
                }
                Info info = (Info)model.getElementAt(selectedIndex);
                NamespaceInfoDialog dialog = new NamespaceInfoDialog(owner, true);
                // Mode 1 disables the namespace choice so only the prefix changes; the dialog
                // mutates the Info in place, and setElementAt with the same object makes the list
                // repaint that row.
                dialog.setEntry(info, 1);
                dialog.show();
                if( dialog.isConfirmed() ) {
                    model.setElementAt(info, selectedIndex);
                }
            } else if( event.getSource() == toggleDefaultButton ) {
                if( selectedIndex < 0 ) { 
                    return; 
                }
                Info info = (Info)model.getElementAt(selectedIndex);
                System.err.println("ToggleDefault");
                // Clearing the current default first requires its declaration to carry a non-empty
                // prefix, asking the user through checkInfoPrefix when it has none.
                if( info.namespaceInfo == namespaceRegistry.getCurrentNamespace() ) {
                    System.err.println("  in current entry");
                    // Check to make sure prefix is not empty
                    if( !checkInfoPrefix(namespaceRegistry, info.namespaceInfo) ) { 
                        System.err.println("  checkInfoPrefix failed");
                        return; 
                    }
                    namespaceRegistry.setCurrentNamespace(null);
                } else {
                    // Remove previous default
                    System.err.println("  in other entry");
                    // Choosing a new default first makes the previous default, if any, acquire a
                    // prefix; a refused or invalid prefix aborts the switch.
                    if( !unsetCurrentDefault(namespaceRegistry, model) ) {
                        System.err.println("  unsetting current default failed");
                        return;    
                    }
                    namespaceRegistry.setCurrentNamespace(info.namespaceInfo);
                }
                // Re-setting the row repaints it with or without the default marker.
                model.setElementAt(info, selectedIndex);
            } else if( event.getSource() == cancelDefaultButton ) {
                // When this element already undeclares its default, removing that undeclaring
                // entry makes it inherit the default again.
                if( tagElement.getXmlNode() != null
                    && tagElement.getXmlNode().isCurrentUndeclared() ) 
                {
                    // Remove the declaration 
                    tagElement.getXmlNode().removeNamespace(
                        tagElement.getXmlNode().getCurrentNamespace()
                    );
                } else {
                    // Walk up the ancestor chain to the first element that has a
                    // namespace registry; all of its prefixes must be non-empty.
                    XmlEditorModel ancestor = tagElement;
                    // Finds the nearest element, starting with this one, that has bindings; each
                    // of its declarations must end with a non-empty prefix, and the user is asked
                    // for each empty one, so cancelling any prompt aborts the change.
                    while( ancestor != null
                        && ancestor.getXmlNode() == null ) 
                    {
                        ancestor = (XmlEditorModel)ancestor.getParent();
                    }
                    boolean rc = true;
                    if( ancestor != null ) {
                        Enumeration r = ancestor.getXmlNode().getNamespaces();
                        while( r.hasMoreElements() ) {
                            NamespaceBindings.NamespaceInfo info =
                                (NamespaceBindings.NamespaceInfo)r.nextElement();
                            if( !checkInfoPrefix(ancestor.getXmlNode(),info) ) {
                                rc = false;
                                break;
                            }
                        }
                    }
                    if( !rc ) {
                        return;
                    }
                    // An element without bindings gets new ones before its default can be
                    // cancelled.
                    if( tagElement.getXmlNode() == null ) {
                        // Got to create one
                        namespaceRegistry = new NamespaceBindings();
                        tagElement.setXmlNode(namespaceRegistry);
                    }
                    // Any current default of this element's own bindings must obtain a prefix
                    // before being replaced.
                    if( !unsetCurrentDefault(
                            tagElement.getXmlNode(), model) 
                    ) {
                        return;
                    }
                    // The cancelling entry has an empty prefix and namespace, is marked undeclared
                    // and becomes current; it is not added to the list model, matching
                    // setNamespaceRegistry, which skips undeclared entries.
                    NamespaceBindings.NamespaceInfo namespaceInfo =
                        new NamespaceBindings.NamespaceInfo("", "");
                    Info info = new Info(namespaceInfo, null);
                    namespaceInfo.undeclare();
                    namespaceRegistry.addNamespace(namespaceInfo);
                    namespaceRegistry.setCurrentNamespace(namespaceInfo);
                }
            } else if( event.getSource() == addGrammarButton ) {
                // Grammars are added only for grammar type 1, and a cancelled file chooser,
                // signalled by null, does nothing.
                ElementGrammar parser = document.getXmlParser();
                if( parser.getGrammarType() == 1 ) {
                    HistoryInfo file = showGrammarChooser();
                    if( file != null ) {
                        try {
                            // The chosen file is resolved through the document's entity resolver
                            // configuration; if none is configured, targetNamespace stays null and
                            // the error below is shown.
                            EntityBroker eb =
                                document.getViewState().getEntityResolverConfig();
                            String targetNamespace = null;
                            if( eb != null ) {
                                targetNamespace = XMLFactory.loadSchema(parser,
                                    eb.resolveEntityDefault(file));
                            }
                            // A null result from loadSchema is reported with the message key for a
                            // grammar without a namespace, and nothing is added.
                            if( targetNamespace == null ) {
                                String noNsCanLoadSchema = resources.getResourceAsString(
                                    NAMESPACESPANEL_ALREADY_USED_NO_NS);
                                String cannotLoadGrammar = resources.getResourceAsString(
                                    NAMESPACESPANEL_CANNOT_LOAD_GRAMMAR);
                                JOptionPane.showMessageDialog(this, noNsCanLoadSchema, cannotLoadGrammar,
                                    JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            if( tagElement.getXmlNode() == null ) {
                                // Got to create one
                                namespaceRegistry = new NamespaceBindings();
                                tagElement.setXmlNode(namespaceRegistry);
                            }
                            // The declaration, with an empty prefix and the schema's target
                            // namespace, and the location, taken from the file's system ID, are
                            // both added to the element's bindings.
                            NamespaceBindings.NamespaceInfo namespaceInfo =
                                new NamespaceBindings.NamespaceInfo(targetNamespace, "");
                            namespaceInfo.setNamespace(targetNamespace);
                            tagElement.getXmlNode().addNamespace(namespaceInfo);
                            NamespaceBindings.LocationInfo locationInfo =
                                new NamespaceBindings.LocationInfo(
                                    targetNamespace, file.getSystemID()
                                );
                            tagElement.getXmlNode().addLocation(locationInfo);
                            // The row appears only if the user supplies a valid prefix; the
                            // bindings keep both additions either way.
                            if( checkInfoPrefix(namespaceRegistry, namespaceInfo) ) {
                                model.addElement(new Info(namespaceInfo, locationInfo));
                            }
                        } catch( Exception ex ) {
                            // Any exception from resolving, loading or binding ends here with a
                            // generic error, and changes already made to the bindings stay in
                            // place.
                            System.err.println("Exception somewhere in parseSchemaGrammar: "+ex);
                            String cannotLoadGrammar = resources.getResourceAsString(
                                NAMESPACESPANEL_CANNOT_LOAD_GRAMMAR);
                            JOptionPane.showMessageDialog(this, cannotLoadGrammar, cannotLoadGrammar,
                                JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            } else if( event.getSource() == removeGrammarButton ) {
                // Removing a grammar drops both the declaration and the location of the selected
                // row after confirmation.
                if( selectedIndex < 0 ) { 
                    return; 
                }
                Info info = (Info)model.getElementAt(selectedIndex);
                String deleteQuestion = resources.getResourceAsString(NAMESPACESPANEL_REMOVE_QUESTION);
                String deleteTitle = resources.getResourceAsString(NAMESPACESPANEL_REMOVE_TITLE);
                if( JOptionPane.showConfirmDialog(this, deleteQuestion, deleteTitle,
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) 
                {
                    tagElement.getXmlNode().removeNamespace(info.namespaceInfo);
                    tagElement.getXmlNode().removeLocation(info.locationInfo);
                    model.removeElementAt(selectedIndex);
                }
            } else {
                // Any other source is handled by ListEditPanel.
                super.actionPerformed(event);
            }
            // Shared tail: bindings left without namespaces are detached from the element, for
            // whichever branch emptied them.
            if( tagElement.getXmlNode() != null
                && !tagElement.getXmlNode().getNamespaces().hasMoreElements() ) {

                tagElement.setXmlNode((NamespaceBindings)null);
            }
            // Refreshes buttons because every branch may have changed the list or the element's
            // bindings.
            updateButtonStates();
        }

        /**
         * Opens the file chooser owned by the outer dialog's frame; actionPerformed treats a null
         * result as cancel.
         */
        public HistoryInfo showGrammarChooser() {
            ResourceManager resources = ResourceManager.getInstance();
            XmlEditorSettings settings = XmlEditorSettings.getInstance();
            return ChooserDialogs.chooseDtdFile(owner, resources, settings, false);
        }

        /**
         * Returns true at once when the bindings have no current default; otherwise it finds the
         * row holding the same declaration object and requires checkInfoPrefix to succeed for it;
         * the current default itself is not cleared here, since callers replace it right after.
         */
        protected boolean unsetCurrentDefault(NamespaceBindings info, DefaultListModel model) {
            if( info.getCurrentNamespace() == null ) {
                return true;
            }
            // Find matching entry for this namespace key
            int i = 0;
            // If no row holds the current default, for example an undeclared default that the list
            // never shows, the loop ends without prompting and the method returns true.
            while( i < model.getSize() ) {
                Info defInfo = (Info)model.getElementAt(i);
                if( defInfo.namespaceInfo == info.getCurrentNamespace() ) {
                    // See if the previous one did not have an empty prefix
                    if( !checkInfoPrefix(info, defInfo.namespaceInfo) ) {
                        return false;
                    }
                    // Changing the GUI list is not needed, but at least it
                    // shows we have been here.
                    model.setElementAt(defInfo, i);
                    break;
                }
                i++;
            }
            return true;
        }

        public void localeChanged( LocaleEvent event ) {
            // Only the panel's own texts are refreshed; the dialog refreshes its title separately.
            applyLocalizedText();
        }

        protected void applyLocalizedText() {
            // Mnemonic keys here are the label key plus the bare suffix mnemonic, so
            // namespacespanel.addprefixbutton becomes namespacespanel.addprefixbuttonmnemonic.
            String resourcekey = "namespacespanel.borderlabel";
            border.setTitle(resources.getResourceAsString(resourcekey));

            resourcekey = "namespacespanel.addprefixbutton";
            String mnemonickey = resourcekey + "mnemonic";
            GuiUtils.setButtonLabel(addButton2, resourcekey, mnemonickey, resources);
            resourcekey = "namespacespanel.addprefixquestion";
            // prompt, title, deleteMessagePrefix, deleteTitle, newTitle, editTitle, okText and
            // cancelText are fields inherited from ListEditPanel.
            prompt = resources.getResourceAsString(resourcekey);
            resourcekey = "namespacespanel.addprefixtitle";
            title = resources.getResourceAsString(resourcekey);

            resourcekey = "namespacespanel.delprefixbutton";
            mnemonickey = resourcekey + "mnemonic";
            GuiUtils.setButtonLabel(removeButton, resourcekey, mnemonickey, resources);
            resourcekey = "namespacespanel.delprefixquestion";
            deleteMessagePrefix = resources.getResourceAsString(resourcekey);
            resourcekey = "namespacespanel.delprefixtitle";
            deleteTitle = resources.getResourceAsString(resourcekey);

            resourcekey = "namespacespanel.editprefixbutton";
            mnemonickey = resourcekey + "mnemonic";
            GuiUtils.setButtonLabel(editButton2, resourcekey, mnemonickey, resources);
            newTitle = resources.getResourceAsString("namespacespanel.editprefixquestion");
            editTitle = resources.getResourceAsString("namespacespanel.editprefixtitle");

            okText = resources.getResourceAsString("global.ok");
            cancelText = resources.getResourceAsString("global.cancel");

            resourcekey = "namespacespanel.toggledefaultbutton";
            mnemonickey = resourcekey + "mnemonic";
            GuiUtils.setButtonLabel(toggleDefaultButton, resourcekey, mnemonickey, resources);

            resourcekey = "namespacespanel.canceldefaultbutton";
            mnemonickey = resourcekey + "mnemonic";
            // The cancel-default control is a checkbox, so it is labelled through setCheckBoxLabel
            // instead of setButtonLabel.
            GuiUtils.setCheckBoxLabel(cancelDefaultButton, resourcekey, mnemonickey, resources);

            resourcekey = "namespacespanel.addgrammarbutton";
            mnemonickey = resourcekey + "mnemonic";
            GuiUtils.setButtonLabel(addGrammarButton, resourcekey, mnemonickey,resources);

            resourcekey = "namespacespanel.removegrammarbutton";
            mnemonickey = resourcekey + "mnemonic";
            GuiUtils.setButtonLabel(removeGrammarButton, resourcekey, mnemonickey, resources);
        }

    } // NamespacesPanel

    public void show() {
        // Re-centring on each show keeps the dialog over its owner even if the owner moved.
        setLocationRelativeTo(owner);
        // The focus request is queued before super.show, which blocks for a modal dialog, so it
        // runs once the dialog is visible.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                namespacesPanel.getList().requestFocus();
            }
        });
        super.show();
    }

    /**
     * Checks if the prefix in the information is non-empty.
     * If it is empty, a dialog asks the user for a prefix.
     *
     * @return true if the prefix was non-empty or the user entered a valid one, false otherwise.
     */
    protected boolean checkInfoPrefix(NamespaceBindings registry, NamespaceBindings.NamespaceInfo info) {
        ResourcesSource resources = ResourceManager.getInstance();
        // A non-empty prefix passes at once with no dialog.
        boolean rc = info.getPrefix() != null && info.getPrefix().length() > 0;
        if( !rc ) {
            String prompt = resources.getResourceAsString(NAMESPACESPANEL_ENTER_PREFIX);
            // The namespace URI is shown on its own line under the prompt so the user knows which
            // declaration needs a prefix.
            prompt += "\n" + info.getNamespace();
            String value = JOptionPane.showInputDialog(this,
                prompt, resources.getResourceAsString(NAMESPACESPANEL_FIX_PREFIX),
                JOptionPane.QUESTION_MESSAGE
            );
            // Cancel yields null, and both null and an empty answer fall through to the no-value
            // error with a false result.
            if( value != null && value.length() != 0 ) {

                // An entered prefix must be an NCName, must not be reserved, and must not already
                // be used by any declaration in the given registry.
                if( !XMLUtils.isNCName(value) ) {
                    JOptionPane.showMessageDialog(this,
                        resources.getResourceAsString(NAMESPACESPANEL_INVALID_PREFIX),
                        resources.getResourceAsString(NAMESPACESPANEL_FIX_PREFIX),
                        JOptionPane.ERROR_MESSAGE
                    );
                    return false;

                } else if( NamespaceBindings.isReservedPrefix(value) ) {
                    JOptionPane.showMessageDialog(this,
                        resources.getResourceAsString(NAMESPACESPANEL_RESTRICTED_PREFIX),
                        resources.getResourceAsString(NAMESPACESPANEL_FIX_PREFIX),
                        JOptionPane.ERROR_MESSAGE
                    );
                    return false;

                } else {
                    // Check that the prefix is not in use for another namespace
                    Enumeration r = registry.getNamespaces();
                    // The declaration being fixed is included in this scan, but its own prefix is
                    // empty so it can never match the non-empty answer.
                    while( r.hasMoreElements() ) {
                        NamespaceBindings.NamespaceInfo otherInfo =
                            (NamespaceBindings.NamespaceInfo)r.nextElement();
                        String otherPrefix = otherInfo.getPrefix();
                        if( otherPrefix != null && otherPrefix.equals(value) ) {
                            JOptionPane.showMessageDialog(this,
                                resources.getResourceAsString(NAMESPACESPANEL_PREFIX_IN_USE),
                                resources.getResourceAsString(NAMESPACESPANEL_FIX_PREFIX),
                                JOptionPane.ERROR_MESSAGE
                            );
                            return false;
                        }
                    }
                    // The prefix is written straight into the declaration object, so the bindings
                    // change without a separate update call.
                    info.setPrefix(value);
                    rc = true;
                }
            } else {
                JOptionPane.showMessageDialog(this,
                    resources.getResourceAsString(NAMESPACESPANEL_NO_VALUE),
                    resources.getResourceAsString(NAMESPACESPANEL_FIX_PREFIX),
                    JOptionPane.ERROR_MESSAGE
                );
            }
        }
        return rc;
    }

    public boolean isValidPrefix( String prefix ) {
        // Checks a prefix typed in NamespaceInfoDialog, showing an error dialog and returning
        // false on the first failure.
        ResourcesSource resources = ResourceManager.getInstance();
        
        // The empty prefix is allowed
        if ( !"".equals(prefix) 
             && !XMLUtils.isNCName(prefix)) 
        {
            JOptionPane.showMessageDialog(this, 
                resources.getResourceAsString(NAMESPACESPANEL_INVALID_PREFIX),
                resources.getResourceAsString(NAMESPACESPANEL_EDIT_INFO),
                JOptionPane.ERROR_MESSAGE
            );
            return false;            
        } else if( namespaceRegistry != null ) 
        {
            // The scan also covers the entry being edited, which is harmless because applyChanges
            // calls this only when the typed prefix differs from that entry's current one; with a
            // null registry any syntactically valid prefix passes.
            Enumeration r = namespaceRegistry.getNamespaces();
            while( r.hasMoreElements() ) {
                NamespaceBindings.NamespaceInfo otherInfo =
                    (NamespaceBindings.NamespaceInfo)r.nextElement();
                String otherPrefix = otherInfo.getPrefix();
                if( otherPrefix != null && otherPrefix.equals(prefix) ) {
                    JOptionPane.showMessageDialog(this,
                        resources.getResourceAsString(NAMESPACESPANEL_PREFIX_IN_USE),
                        resources.getResourceAsString(NAMESPACESPANEL_EDIT_INFO),
                        JOptionPane.ERROR_MESSAGE
                    );
                    return false;
                }
            }
        } 
        return true;
    }


    protected boolean isValidNamespace( String ns ) {
        ResourcesSource resources = ResourceManager.getInstance();
        // Wraps XMLUtils.isValidURI with an error dialog; false means the namespace must not be
        // applied.
        if( !XMLUtils.isValidURI(ns) ) {
            JOptionPane.showMessageDialog(this,
                resources.getResourceAsString(NAMESPACESPANEL_INVALID_NAMESPACE),
                resources.getResourceAsString(NAMESPACESPANEL_EDIT_INFO),
                JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        return true;
    }

    protected boolean isValidLocation( String location ) {
        ResourcesSource resources = ResourceManager.getInstance();
        // Same URI check as isValidNamespace, with the invalid-location message.
        if( !XMLUtils.isValidURI(location) ) {
            JOptionPane.showMessageDialog(this,
                resources.getResourceAsString(NAMESPACESPANEL_INVALID_LOCATION),
                resources.getResourceAsString(NAMESPACESPANEL_EDIT_INFO),
                JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        return true;
    }
    

    protected boolean isNonamespaceNamespace( Info anInfo ) {
		
		// The current default never counts as the empty namespace, which keeps it editable in
		// updateButtonStates; namespaceRegistry must not be null here.
		if ( anInfo.namespaceInfo == namespaceRegistry.getCurrentNamespace() ) {
			return false;
		}
				
        String namespace = anInfo.namespaceInfo.getNamespace();
        // Any other declaration counts when its namespace is null or empty under isNullOrEmpty.
        return NamespaceBindings.isNullOrEmpty(namespace);
    }

    /**
     * One list row: a declaration, a location, or both; a null namespaceInfo marks a location-only
     * row, and the add handler may later fill it in place.
     */
    class Info {
        NamespaceBindings.NamespaceInfo namespaceInfo;
        NamespaceBindings.LocationInfo  locationInfo;

        Info( NamespaceBindings.NamespaceInfo namespaceInfo,
              NamespaceBindings.LocationInfo  locationInfo )
        {
            this.namespaceInfo = namespaceInfo;
            this.locationInfo = locationInfo;
        }

        public String toString() {
            // Plain-text form: a default declaration with prefix x and namespace urn:a gives "[*]
            // x - urn:a", a paired location adds " - " and its location, and a location-only row
            // gives "[L]  - " followed by its namespace, " - " and its location.
            StringBuffer sb = new StringBuffer();
            if( namespaceInfo != null ) {
                if( namespaceInfo == namespaceRegistry.getCurrentNamespace() ) {
                    sb.append("[*] ");
                } else {
                    sb.append("    ");
                }
                sb.append(namespaceInfo.getPrefix());
                sb.append(" - ");
                sb.append(namespaceInfo.getNamespace());
            }
            if( locationInfo != null ) {
                if( namespaceInfo == null ) {
                    sb.append("[L] ");
                    sb.append(" - ");
                    sb.append(locationInfo.getNamespace());
                }
                sb.append(" - ");
                sb.append(locationInfo.getLocation());
            }
            return sb.toString();
        }
    } // inner class Info

    /**
     * Draws each Info as tab-separated columns whose stops are recomputed for every cell.
     */
    public class InfoCellRenderer extends TabbedCellRenderer {
        JList list;
        int prefixWidth;

        InfoCellRenderer( JList list ) {
            // The first tab stop is the pixel width of "[N]" in the list font plus 5, measured
            // once when the renderer is built.
            prefixWidth = list.getFontMetrics(list.getFont()).stringWidth("[N]") + 5;
            this.list = list;
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
            Component c = super.getListCellRendererComponent(
                list, value, index, isSelected, cellHasFocus);
            // The second stop follows the widest current prefix plus 5 pixels, so it shifts as
            // prefixes are edited.
            setTabStops(new int[] { prefixWidth, prefixWidth + maxPrefixWidth() + 5 });

            Info info = (Info)value;
            StringBuffer sb = new StringBuffer();

            if( info.namespaceInfo != null ) {

                // Marker column: [*] for the current default, [N] for a declaration with a null or
                // empty namespace, blanks for the rest.
                if( info.namespaceInfo == namespaceRegistry.getCurrentNamespace() ) {
                    sb.append("[*]");
                } else if( NamespaceBindings.isNullOrEmpty(info.namespaceInfo.getNamespace()) ) {
                    sb.append("[N]");
                } else {
                    sb.append("   ");
                }
                sb.append("\t");

                // A null or empty prefix is rendered as a single space in the prefix column.
                if( info.namespaceInfo.getPrefix() == null ||
                    info.namespaceInfo.getPrefix().length() <= 0 ) {
                    sb.append(" ");
                } else {
                    sb.append(info.namespaceInfo.getPrefix());
                }
                sb.append("\t");

                sb.append(info.namespaceInfo.getNamespace());
            }

            if( info.locationInfo != null ) {

                // Location-only rows get [N] or [L] by whether their namespace is empty, and "\t
                // \t" leaves the prefix column blank.
                if( info.namespaceInfo == null ) {
                    if( NamespaceBindings.isNullOrEmpty(info.locationInfo.getNamespace()) ) {
                        sb.append("[N]");
                    } else {
                        sb.append("[L]");
                    }
                    sb.append("\t \t");
                    sb.append(info.locationInfo.getNamespace());
                }
                // A location, paired or not, is appended after " - ".
                sb.append(" - ");
                sb.append(info.locationInfo.getLocation());
            }
            setText(sb.toString());
            return c;
        }

        /**
         * Returns the pixel width of the longest non-empty prefix in namespaceRegistry, or 0 when
         * there is none; namespaceRegistry must not be null while rows are rendered.
         */
        protected int maxPrefixWidth() {
            int max = 0;
            Enumeration r = namespaceRegistry.getNamespaces();
            while( r.hasMoreElements() ) {
                NamespaceBindings.NamespaceInfo info =
                    (NamespaceBindings.NamespaceInfo)r.nextElement();
                if( info.getPrefix() != null && info.getPrefix().length() > 0 ) {
                    int w = list.getFontMetrics(list.getFont()).stringWidth(info.getPrefix());
                    if( w > max ) { max = w; }
                }
            }
            return max;
        }
    } // inner class InfoCellRenderer

    /**
     * Modal editor for one Info; callers set the entry with setEntry, call show, and read
     * isConfirmed after it returns.
     */
    class NamespaceInfoDialog extends JDialog {
        Info info;
        /**
         * Becomes true only when OK is pressed, and applyChanges sets it back to false if any
         * value fails validation.
         */
        boolean confirmed = false;
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        JLabel prefixLabel = new JLabel();
        JLabel namespaceKeyLabel = new JLabel();
        JLabel hintLabel = new JLabel();
        JTextField prefixField = new JTextField();
        JComboBox namespaceCombo = new JComboBox();

        NamespaceInfoDialog( Frame frame, boolean modal ) {
            super(frame, modal);
            // Enter in the prefix field or in the combo's editor field presses the default button,
            // which is OK.
            prefixField.addActionListener(new ActionListener() {
                public void actionPerformed( ActionEvent evt ) {
                    System.err.println("prefixField.actionPerformed");
                    clickDefaultButton();
                }
            });
            ((JTextField)namespaceCombo.getEditor().getEditorComponent()).
                addActionListener(new ActionListener() {
                public void actionPerformed( ActionEvent evt ) {
                    System.err.println("nskeyField.actionPerformed");
                    clickDefaultButton();
                }
            });
            Container contentPane = getContentPane();
            contentPane.setLayout(new BorderLayout());

            // The matte border is painted in the dialog's background colour, so it acts as
            // margin-sized padding around labels and inputs.
            MatteBorder labelEmptyBorder = new MatteBorder(
                    margin.top, margin.left, margin.bottom,
                    margin.right, getBackground());

            prefixLabel.setBorder(labelEmptyBorder);
            namespaceKeyLabel.setBorder(labelEmptyBorder);
            prefixField.setBorder(labelEmptyBorder);
            namespaceCombo.setBorder(labelEmptyBorder);

            JPanel labelsPanel = new JPanel();
            // One-column grids give labels and inputs matching row heights, keeping each label
            // beside its input.
            labelsPanel.setLayout(new GridLayout(0, 1));
            labelsPanel.add(prefixLabel);
            labelsPanel.add(namespaceKeyLabel);

            JPanel inputsPanel = new JPanel();
            inputsPanel.setLayout(new GridLayout(0, 1));
            inputsPanel.add(prefixField);
            inputsPanel.add(namespaceCombo);

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(labelsPanel, BorderLayout.WEST);
            panel.add(inputsPanel, BorderLayout.CENTER);
            contentPane.add(panel, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed( ActionEvent evt ) {
                    // confirmed is set before applyChanges so validation can clear it again, and
                    // the dialog closes whether or not validation passed.
                    confirmed = true;
                    applyChanges();
                    dispose();
                }
            });
            buttonPanel.add(okButton);

            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed( ActionEvent evt ) {
                    // Cancel only closes; confirmed stays false and the entry is untouched.
                    dispose();
                }
            });
            buttonPanel.add(cancelButton);

            // Escape is handled twice: this listener sees keys sent to the window itself, and the
            // root-pane action below catches Escape while any child has focus.
            addKeyListener(new KeyAdapter() {
                public void keyPressed( KeyEvent evt ) {
                    if( evt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
                        dispose();
                    }
                }
            });
            getRootPane().registerKeyboardAction(new ActionListener() {
                public void actionPerformed( ActionEvent evt ) {
                    dispose();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

            contentPane.add(buttonPanel, BorderLayout.SOUTH);

            getRootPane().setDefaultButton(okButton);
            applyLocalizedTexts();
            // Columns are set before pack so the packed width fits a 40-column prefix field.
            prefixField.setColumns(40);
            pack();
        }

        protected void clickDefaultButton() {
            // Guarded because the root pane may have no default button.
            if( getRootPane().getDefaultButton() != null ) {
                getRootPane().getDefaultButton().doClick();
            }
        }

        public void show() {
            // Centred over the outer dialog, with the prefix field focused after the modal show
            // begins.
            setLocationRelativeTo(NamespacesDialog.this);
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    prefixField.requestFocus();
                }
            });
            super.show();
        }

        public boolean isConfirmed() { return confirmed; }

        boolean equalsNullSafe(String a, String b) {
            // Two nulls compare equal, and a null never equals a non-null string.
            return a == null? b == null: a.equals(b);
        }

        /**
         * Writes only fields that are enabled and changed, each validated on its own, so a valid
         * prefix is still written when the namespace is rejected; any rejection clears confirmed.
         */
        protected void applyChanges() {
            // Prefix value
            if( prefixField.isEnabled()
                && !equalsNullSafe(info.namespaceInfo.getPrefix(), prefixField.getText()) )
            {
                if( isValidPrefix(prefixField.getText()) ) {
                    info.namespaceInfo.setPrefix(prefixField.getText());
                } else {
                    confirmed = false;
                }
            }
            // Namespace value
            if( namespaceCombo.isEnabled() && namespaceCombo.getSelectedIndex() != -1 ) {
                String namespace = (String)namespaceCombo.getSelectedItem();
                if( !equalsNullSafe(info.namespaceInfo.getNamespace(), namespace) ) {
                    if( isValidNamespace(namespace) ) {
                        info.namespaceInfo.setNamespace(namespace);
                    } else {
                        confirmed = false;
                    }
                }
            }
        }

        // Mode 0 is used for a new entry, 1 for editing an existing one;
        // the namespace can only be chosen for a new entry.
        protected void setEntry( Info info, int mode ) {
            // The entry is kept for applyChanges; location-only entries have no declaration, so
            // their prefix field is disabled.
            this.info = info;
            if( info.namespaceInfo != null ) {
                prefixField.setText(info.namespaceInfo.getPrefix());
                prefixField.setEnabled(true);
            } else {
                prefixField.setEnabled(false);
            }
            // The combo is refilled on each call, from the parser's namespaces only when the
            // grammar type is 1, and stays empty otherwise.
            namespaceCombo.removeAllItems();
            
            if((tagElement != null) && (((EditorDocument)tagElement.getDocument()).getXmlParser().getGrammarType() == 1)){
                Enumeration namespaces =    ((EditorDocument)tagElement.getDocument()).getXmlParser().getNamespaces();
                while( namespaces.hasMoreElements() ) {
                    namespaceCombo.addItem(namespaces.nextElement());
                }
            }                
            // The current namespace is preselected, and only mode 0 lets the user change it.
            if( info.namespaceInfo != null ) {
                namespaceCombo.setSelectedItem(info.namespaceInfo.getNamespace());
                namespaceCombo.setEnabled(mode == 0);
            } else if( info.locationInfo != null ) {
                // Location-only rows show their location namespace read-only.
                namespaceCombo.setSelectedItem(info.locationInfo.getNamespace());
                namespaceCombo.setEnabled(false);
            }
         }

        protected void applyLocalizedTexts() {
            // Title, labels and OK/Cancel texts come from the shared ResourceManager, with
            // global.ok and global.cancel keys for the buttons.
            ResourcesSource resources = ResourceManager.getInstance();

            String key = "namespacespanel.infodialogtitle";
            setTitle(resources.getResourceAsString(key));
            key = "namespacespanel.prefixlabel";
            prefixLabel.setText(resources.getResourceAsString(key));
            key = "namespacespanel.nskeylabel";
            namespaceKeyLabel.setText(resources.getResourceAsString(key));
            GuiUtils.setButtonLabel(okButton, "global.ok", "global.ok.mnemonic", resources);
            GuiUtils.setButtonLabel(cancelButton, "global.cancel", "global.cancel.mnemonic", resources);
        }

    } // class NamespaceInfoDialog
	
	
	
	
	/**
	 * Depth-first search over the document whose seeker accepts any XmlEditorModel node whose
	 * label equals the namespace, or whose document type lists an attribute in that namespace; the
	 * grammar counts as removable only when nothing is accepted, and namespace must not be null
	 * once such a node is visited.
	 */
	public static boolean canGrammarBeRemoved(EditorDocument document, final String namespace) {
		Enumeration elements = NodeUtils.depthFirstEnumeration( 
            new NodeUtils.Seeker() { 
                public boolean accept(XmlElement node) {
                    if ( node instanceof XmlEditorModel  ) {
                        XmlEditorModel xemNode = (XmlEditorModel)node;
                        // See if we can find an element with this namespace.. 
                        if ( namespace.equals(xemNode.getLabel()) ) {
                            return true;
                        } else {
                            // ..or an attribute using the
                            // same namespace ..
                            for ( Enumeration r = xemNode.getDocumentType().getAttributes();
                                r.hasMoreElements(); )
                            {
                                Attribute attribute = (Attribute)r.nextElement();
                                if ( namespace.equals(attribute.getNamespace()) ) {
                                    return true;
                                }
                            }
                        }
                    }
                    return false; 
                }
            },
			document
		);
        boolean isRemovable = !elements.hasMoreElements();
        return isRemovable;
	}
}
