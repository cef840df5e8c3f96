/*
 * Modal dialog that shows a list of candidate values, optionally with a text filter, and lets the
 * user pick one; it is one AttributeValueChooser that a DialogCellEditor can open. allValues keeps
 * the full vector, while filteredValues, a clone, backs the list and is rebuilt on each key
 * released in the filter field. OK, a double-click and Cancel set the accepted flag and dispose
 * the dialog. isAccepted reports that flag only while a list entry is selected, and getValue
 * returns that entry's text.
 */
package com.zalbenix.text.dialogs.attributedialog;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.SearchableSortedList;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class AttributeValuesDialog
    extends javax.swing.JDialog
    implements java.awt.event.ActionListener, AttributeValueChooser {

    SearchableSortedList list;
    /**
     * Holds the full set passed in, which filtering leaves unchanged.
     */
    Vector allValues;
    /**
     * The working copy that the list shows.
     */
    Vector filteredValues;
    JButton cancelButton, okButton;
    ResourcesSource resources;
    JTextField filterField;
    JLabel filterLabel;


    public AttributeValuesDialog(Frame owner, String titleKey,
         ResourcesSource resources, Vector values, DefaultListCellRenderer renderer, boolean filterable) {
        super( owner, resources.getResourceAsString( titleKey ), true );
        this.resources = resources;
        allValues = values;
        // Cloned so that filtering, which empties and refills this vector, leaves allValues whole.
        filteredValues = (Vector) values.clone();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        Container cp = getContentPane();
        cp.setLayout( gbl );
        gbc.anchor = gbc.NORTHWEST;
        list = new SearchableSortedList( filteredValues );
        if ( renderer != null ) list.setCellRenderer( renderer );
        list.setSortMode( 2 );
        list.addMouseListener( new MouseAdapter() {
            public void mouseClicked( java.awt.event.MouseEvent e ) {
                // Any double-click accepts, even one that lands on no entry, but isAccepted still
                // requires a selection.
                if ( e.getClickCount() > 1 ) {
                    accepted = true;
                    close();
                }
            }
        } );
        JScrollPane sp = new JScrollPane( list );
        sp.setBorder(BorderFactory.createTitledBorder( resources.getResourceAsString( "attributevalues.diag.list" ) ) );

        gbc.gridy = 0; gbc.gridx = 0; gbc.weightx = 1.0;
        gbc.weighty = 1.0; gbc.fill = gbc.BOTH;

        gbl.setConstraints( sp, gbc );
        cp.add( sp );

        JPanel buttons = new JPanel( new java.awt.FlowLayout( FlowLayout.RIGHT ) );

        if ( filterable ) {
            Box filterPanel = Box.createHorizontalBox();
            filterLabel = new JLabel( resources.getResourceAsString( "xmleditor.filter.label" ) + " " );

            filterField = new JTextField() {
                // Caps the height at 25 pixels so the horizontal box does not stretch the field
                // vertically, while keeping the field's normal maximum width.
                Dimension maximumSize = new Dimension( super.getMaximumSize().width, 25 );
                public Dimension getMaximumSize() {
                    return maximumSize;
                }
            };
            filterField.setColumns( 10 );

            filterPanel.add( filterLabel );
            filterPanel.add( filterField );
            filterPanel.add( new JLabel( "   " ) );

            filterField.addKeyListener( new java.awt.event.KeyAdapter() {
                    public void keyReleased( KeyEvent e ) {
                        // Each key release rebuilds the filter from scratch, and a value stays
                        // when its toString contains the typed text, case-sensitively. For values
                        // alpha, beta and alphabet, typing "bet" keeps beta and alphabet.
                        list.resetListData();
                        filteredValues.removeAllElements();
                        if ( filterField.getText() == null || filterField.getText() == "" ) {
                            filteredValues = (Vector) allValues.clone();
                        } else {
                            for ( int i=0; i<allValues.size(); i++ ) {
                                if ( (allValues.elementAt( i ).toString()).indexOf( filterField.getText() ) > -1 ) {
                                    filteredValues.addElement( allValues.elementAt( i ) );
                                }
                            }
                        }

                        list.setListData( filteredValues );
                    }
                } );

            buttons.add( filterPanel );
        }

        cancelButton = new JButton( resources.getResourceAsString( "setidrefs.dialog.cancel" ) );
        cancelButton.addActionListener( this );
        okButton = new JButton( resources.getResourceAsString( "setidrefs.dialog.ok" ) );
        okButton.addActionListener( this );
        // Pressing Enter presses OK.
        getRootPane().setDefaultButton( okButton );
        buttons.add( okButton );
        buttons.add( cancelButton );

        gbc.gridy = 1;
        gbc.fill = gbc.HORIZONTAL;
        gbc.weighty = 0.0;

        gbl.setConstraints( buttons, gbc );
        cp.add( buttons );
        cp.layout();
        // This is a starting size only, because show later calls pack, which resizes the dialog to
        // its preferred size.
        Dimension size = new Dimension( 400, 350 );
        setSize( size );

        addWindowListener( new java.awt.event.WindowAdapter() {
            // Closing the window counts as a refusal.
            public void windowClosing( java.awt.event.WindowEvent e ) {
                accepted = false;
            }
        } );

        // Centers on the owner using the fixed 400 by 350 size: an 800 by 600 owner at (100, 50)
        // puts the dialog at (300, 175).
        if ( owner != null ) {
            Dimension parentSize = owner.getSize();
            Point p = owner.getLocation();
            setLocation( p.x + (parentSize.width - size.width) / 2,
                p.y + (parentSize.height - size.height) / 2 );
        }
    }

    /**
     * Replaces the full set and shows all of it, dropping any filter in effect; the filter text
     * itself is not cleared here.
     */
    public void setValues( Vector values ) {
        allValues = values;
        filteredValues = (Vector) values.clone();
        list.setListData( filteredValues );
    }

    public void actionPerformed( ActionEvent ev ) {
        Object src = ev.getSource();
        // accepted is set true up front, so OK needs no extra step and Cancel turns it back to
        // false.
        accepted = true;
        if ( src == cancelButton ) {
            accepted = false;
            close();
        } else if ( src == okButton ) {
            close();
        }
    }

    /**
     * Shared by the buttons and the double-click; it only disposes the dialog, leaving accepted as
     * already set.
     */
    protected void close() {
        dispose();
    }

    public void select( Object toSelect ) {
        list.setSelectedValue( toSelect, true );
    }

    public String getSelectedValueString() {
        if ( list.getSelectedValue() != null )
            return list.getSelectedValue().toString();
        return "";
    }

    /**
     * Packs to the preferred size and clears the filter text before the modal show blocks until
     * the dialog closes.
     */
    public void show() {
        pack();

        if ( filterField != null ) filterField.setText("");

        super.show();
    }

    public String getValue() {
        return getSelectedValueString();
    }

    /**
     * A selected entry is required, and without one the answer is false whatever accepted holds.
     */
    public boolean isAccepted() {
        if ( list.getSelectedValue() != null )
            return accepted;
        else
            return false;
    }

    /**
     * Starts out true. actionPerformed, a double-click and closing the window change it.
     */
    boolean accepted = true;
}
