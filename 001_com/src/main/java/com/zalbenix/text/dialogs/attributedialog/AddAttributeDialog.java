/*
 * Modal Swing dialog that lets the user pick a new attribute for an XML element from the grammar
 * attached to the element's document. The constructor builds the widgets, wires the listeners,
 * lays them out and then fills the namespace combo. Each namespace choice regenerates the
 * attribute list and leaves out attributes that the owning AttributeDialog already reports through
 * getAttributeKeys. Selecting a list entry records selectedName and enables Add, and Add resolves
 * or binds a prefix on the element before disposing the dialog. Callers read getName, getNamespace
 * and getPrefix after the dialog closes: Cancel nulls all three, while closing the window nulls
 * only the name and namespace.
 */
package com.zalbenix.text.dialogs.attributedialog;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.utils.SortedStringList;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.NamespaceBindings;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog with the add attribute dialog list.
 *
 */

public class AddAttributeDialog extends JDialog implements LocaleListener, UILafActionListener {

    private JLabel namespaceLabel;

    private JComboBox namespaceCombo;

    private JLabel attributeLabel;

    private SearchableSortedList attributeList;

    private JButton addButton;

    private JButton cancelButton;

    private String pendingValue = null;

    /**
     * When true, the list selection listener returns at once without touching selectedName or the
     * Add button.
     */
    private boolean updatingSelection = false;

    /**
     * This is only the list's first, empty model, because setList swaps in freshly generated
     * models, so this field does not track the entries shown.
     */
    private DefaultListModel listModel;

    private XmlEditorModel element;

    /**
     * May be null, in which case updateNamespaceCombo and generateList yield empty results.
     */
    private ElementGrammar grammar;

    /**
     * These three fields are the dialog's results, read by the caller after it closes, and Cancel
     * clears all of them.
     */
    private String selectedNamespace;

    private String selectedName;

    private String selectedPrefix;

    private ResourcesSource resources;

    /**
     * Supplies the keys of attributes already on the element, so generateList can skip them.
     */
    private AttributeDialog controller;

    public AddAttributeDialog(Frame owner, AttributeDialog controller,  XmlEditorModel element, ResourcesSource resources) {
        super(owner, resources.getResourceAsString("showattributes.add.attribute"), true);
        this.resources = resources;
        this.controller = controller;
        this.element = element;
        // The grammar comes from the element's document, and the cast requires that document to be
        // an EditorDocument.
        this.grammar = ( ( EditorDocument ) element.getDocument() ).getXmlParser();

        attributeLabel = new JLabel(localize("showattributes.attributes"));
        namespaceLabel = new JLabel(localize("showattributes.namespaces"));
        listModel = new DefaultListModel();
        namespaceCombo = new JComboBox();
        attributeList = new SearchableSortedList();
        attributeList.setModel(listModel);
        attributeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        attributeList.setSortMode(2);
        cancelButton = new JButton(localize("showattributes.cancel"));
        addButton = new JButton(localize("showattributes.add"));
        // addListeners also builds the layout, so it must run before pack. It must also run before
        // updateNamespaceCombo, so that the first list fill reaches the selection listener and
        // enables Add.
        addListeners();
        updateNamespaceCombo();
        pack();
        // With a null owner the dialog keeps its default location.
        if (owner != null) {
            setLocationRelativeTo(owner);
        }
    }

    String localize(String string) {
        return resources.getResourceAsString(string);
    }

    // LocaleListener method
    public void localeChanged(LocaleEvent e) {
        cancelButton.setText(localize("showattributes.cancel"));
        addButton.setText(localize("showattributes.add"));
        attributeLabel.setText(localize("showattributes.attributes"));
        namespaceLabel.setText(localize("showattributes.namespaces"));
    }

    /**
     * Shows the given model and preselects its first entry. That fires the selection listener, so
     * selectedName follows the top item and Add becomes enabled; an empty model gets no selection.
     */
    public void setList(DefaultListModel dlm) {
        attributeList.setModel(dlm);
        if (dlm.getSize() > 0) {
            attributeList.setSelectedIndex(0);
        }
    }

    public void updateNamespaceCombo() {
        // Emptying the combo can fire its action listener with no selected item, which that
        // listener ignores.
        namespaceCombo.removeAllItems();
        // retrieve the namespaces.
        Enumeration e = (grammar == null) ? new Vector().elements() : grammar.getNamespacesForAnyAttribute(element);
        while (e.hasMoreElements()) {
            String namespace = (String) e.nextElement();
            namespaceCombo.addItem(namespace);
        }
        // The first namespace added becomes the selection. With none it is null, which
        // generateList looks up as the empty namespace.
        selectedNamespace = (String) namespaceCombo.getSelectedItem();
        // Choosing only matters with two or more namespaces, so a single entry leaves the combo
        // disabled.
        namespaceCombo.setEnabled(namespaceCombo.getItemCount() > 1);
        setList(generateList(selectedNamespace));
    }

    private void addListeners() {
        // namespace combo action
        namespaceCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (namespaceCombo.getSelectedItem() == null) {
                    // updating the combo led to this.
                    return;
                }
                selectedNamespace = (String) namespaceCombo.getSelectedItem();
                setList(generateList(selectedNamespace));
            }
        });

        // close the dialog.
        addWindowListener(new WindowAdapter() {
            // Closing the window acts as a cancel for the name and namespace, but selectedPrefix
            // keeps whatever the selection listener last stored.
            public void windowClosing(WindowEvent e) {
                // set namespace and name to null.
                selectedNamespace = null;
                selectedName = null;
                // dispose the dialog.
                dispose();
            }
        });

        // attribute list action
        attributeList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                System.err.println( "valueChanged "+updatingSelection );
                if ( updatingSelection )
                    return;
                // if list becomes empty...
                if ( attributeList.isSelectionEmpty() ) {
                    addButton.setEnabled( false );
                } else {
                    // we need to find out the namespace prefix for the chosen namespace
                    selectedPrefix = NodeUtils.getUriForPrefix( element, (String) namespaceCombo.getSelectedItem() );
                    // The stored value is the bare local name that generateList put into the
                    // model.
                    selectedName = (String) attributeList.getSelectedValue();
                    addButton.setEnabled( true );
                }
            }
        });
        attributeList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A left double-click runs the Add button's action, with the same checks as a
                // click on Add.
                if ((e.getClickCount() == 2) && (SwingUtilities.isLeftMouseButton(e))) {
                    addButton.doClick();
                }
            }
        });
        // cancel action
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // clear the chosen values
                selectedName = null;
                selectedPrefix = null;
                selectedNamespace = null;
                dispose();
            }
        });

        // add action
        addButton.addActionListener(new ActionListener() {
            // A name must be chosen first. A null or empty namespace falls back to the element's
            // own namespace. If no prefix is found for it, a new prefix is bound on the element
            // before the dialog closes. getPrefix then returns the prefix found or bound here.
            public void actionPerformed(ActionEvent e) {
                // an attribute must be chosen
                if (selectedName == null) {
                    // Reached when nothing has been selected yet, for example because the list was
                    // empty; the dialog stays open.
                    JOptionPane.showMessageDialog(AddAttributeDialog.this, localize("showattributes.choose.any.alert"), localize("showattributes.choose.any.selectone"), JOptionPane
                            .ERROR_MESSAGE);
                    return;
                }
                if (NamespaceBindings.isNullOrEmpty(selectedNamespace)) {
                    selectedNamespace = element.getLabel();
                }
                String pf = NodeUtils.getUriForPrefix( element, selectedNamespace );
                System.err.println( "prefix for "+selectedNamespace+"="+pf );
                if ( pf == null || pf.length() == 0 ) {
                    // introduce new namespace bindings?
                    pf = NodeUtils.bindNewPrefix( element, selectedNamespace );
                    System.err.println( " new prefix for "+selectedNamespace+"="+pf );
                }
                // The prefix is stored for getPrefix. selectedNamespace keeps the namespace used,
                // so getNamespace reports the element's label when the fallback applied.
                selectedPrefix = pf;
                dispose();
            }
        });


        // The layout is one column of five rows: namespace label, combo, attribute label,
        // scrolling list and the right-aligned buttons.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(addButton);
        buttonPanel.add(cancelButton);
        // Pressing Enter in the dialog triggers Add.
        getRootPane().setDefaultButton(addButton);
        // add components to the layout
        Container cp = getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        cp.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();

        // gridx, gridy
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;


        gbl.setConstraints(namespaceLabel, gbc);
        cp.add(namespaceLabel);
        gbc.gridy++;
        gbl.setConstraints(namespaceCombo, gbc);
        cp.add(namespaceCombo);
        gbc.gridy++;
        gbl.setConstraints(attributeLabel, gbc);
        cp.add(attributeLabel);
        gbc.gridy++;
        // Only the list row gets vertical weight and fills in both directions, so resizing the
        // dialog grows the list alone.
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        JScrollPane spi = new JScrollPane(attributeList);

        gbl.setConstraints(spi, gbc);
        cp.add(spi);
        gbc.gridy++;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(buttonPanel, gbc);
        cp.add(buttonPanel);
    }

    /**
     * Builds a new model of the grammar's top-level attribute names for the namespace, keeping
     * them sorted as they are inserted. An attribute is skipped when the controller's keys contain
     * namespace + "#" + name; for example, with namespace "" and a present key "#lang", lang is
     * left out. A null grammar gives an empty model.
     */
    public DefaultListModel generateList(String namespace) {
        DefaultListModel dlm = new DefaultListModel();
        if (grammar == null) {
            return dlm;
        }
        // There may be add attributes that we already have.
        if ( namespace == null ) namespace = "";
        SortedStringList present = controller.getAttributeKeys();
        for (Enumeration e = grammar.getTopLevelAttributes(namespace); e.hasMoreElements();) {
            String name = ((AttributeDecl) e.nextElement()).getName();
            if ( present.indexOf( namespace+"#"+name ) != -1 ) continue;

            // keep the list sorted
            int idx = dlm.size();
            // Encodings2.insertionIndex finds the slot among the idx names already added, so the
            // model stays sorted without a later sort; the first name simply goes to slot 0.
            dlm.insertElementAt(name, (idx == 0) ? 0 : Encodings2.insertionIndex(dlm, name, 0,
                idx));
        }
        return dlm;
    }

    /**
     * returns namespace set by the user
     */
    public String getNamespace() {
        return selectedNamespace;
    }

    /**
     * Holds the local name chosen, or null after Cancel, after closing the window or before any
     * selection.
     */
    public String getName() {
        return selectedName;
    }

    /**
     * Holds the prefix that Add resolved or bound; Cancel sets it to null.
     */
    public String getPrefix() {
        return selectedPrefix;
    }

    /**
     * Looks the declaration up directly in the grammar, without the namespace and duplicate
     * filtering that generateList applies.
     */
    public AttributeDecl getXMLAttributeDecl( String namespace, String name ) {
        return grammar.getTopLevelAttribute( namespace, name );
    }

    public void beforeLAFAction() {}

    /**
     * After a look-and-feel switch this reapplies UI delegates to the whole component tree. It
     * then resizes to the new preferred size, since component sizes can change with the look.
     */
    public void afterLAFAction() {
        SwingUtilities.updateComponentTreeUI(this);
        validate();
        Dimension size = getPreferredSize();
        setSize(size);
    }
}
