/*
 * Table cell editor that shows the cell as a button carrying the current value; pressing the
 * button opens the attached AttributeValueChooser and then stops or cancels editing according to
 * its answer. getCellEditorValue returns the chooser's value when it was accepted, and otherwise
 * the text the cell started with.
 */
package com.zalbenix.text.dialogs.attributedialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Editor for an XML attribute.
 *
 */


public class DialogCellEditor extends DefaultCellEditor {

    public DialogCellEditor() {
        super( new javax.swing.JCheckBox() ); // checkbox will not be used
        button.setOpaque( true );
        button.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent ev ) {
                // Without a chooser the press does nothing and editing stays open.
                if ( dialog != null ) {
                    dialog.show();
                    // Stopping makes the table read getCellEditorValue, which then returns the
                    // chosen value.
                    if ( dialog.isAccepted() ) fireEditingStopped();
                    else fireEditingCanceled();
                }
            }
        } );
    }


    protected JButton button = new JButton();
    private String text;
    protected AttributeValueChooser dialog;


    /**
     * The button's colours follow the table's selection state, and a null value shows as empty
     * text.
     */
    public Component getTableCellEditorComponent( JTable table, Object value,
        boolean isSelected, int row, int column ) {
        if ( isSelected ) {
            button.setForeground( table.getSelectionForeground() );
            button.setBackground( table.getSelectionBackground() );
        } else {
            button.setForeground( table.getForeground() );
            button.setBackground( table.getBackground() );
        }

        text = (value == null) ? "" :value.toString();
        button.setText( text );
        return button;
    }


    public Object getCellEditorValue() {
        if ( dialog != null && dialog.isAccepted() ) {
            return dialog.getValue();
        }
        return text;
    }

    public void setDialog( AttributeValueChooser dialog ) {
        this.dialog = dialog;
    }

}
