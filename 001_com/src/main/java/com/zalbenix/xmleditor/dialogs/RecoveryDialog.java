/*
 * Shows a modal table of the entries in a LocalSaveList, one row per key, with a checkbox column
 * the user ticks to choose entries. The same layout serves two purposes, and isRecovery only
 * selects which set of resource strings labels the title, prompt and buttons. A caller opens the
 * dialog and, once it is closed, asks isChecked(key) for each key. The entries vector and the
 * table rows share an index, which is how a key finds its checkbox. Cancel clears every checkbox
 * before closing, so afterwards isChecked reports false for all keys.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.LocalSaveList;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
*
*  The class RecoveryDialog is the GUI for
*  recovering unsaved documents in the XMLEditor.
 **/
public class RecoveryDialog extends JDialog {

        private JTable table;
        private JButton okButton;
        private JButton cancelButton;

        /**
         * Holds the keys in table row order: index i of entries names row i, because both are
         * filled in the same loop and no sorter is set on the table.
         */
        private Vector entries = new Vector();

        public RecoveryDialog(XMLEditor editor, LocalSaveList lsl, boolean isRecovery) {
                super(editor.getFrame(), true);
                setTitle(ResourceManager.getResourceString(isRecovery?"xmleditor.recovery.title":"xmleditor.localcopies.title"));
                buildUi(lsl, isRecovery);
                setSize(400,200);
                setLocationRelativeTo(editor.getFrame());
                // Pressing Enter triggers the OK button.
                getRootPane().setDefaultButton(okButton);
        }

        /**
         * A key that is not in the list, or a row whose first cell holds null, counts as
         * unchecked.
         */
        public boolean isChecked(String entry) {
                int index = entries.indexOf(entry);
                if (index < 0) return false;

                Boolean ok = (Boolean)table.getValueAt(index, 0);
                return ok != null ? ok.booleanValue(): false;
        }


        private void buildUi(LocalSaveList lsl, boolean isRecovery) {
                Container parent = this.getContentPane();
                parent.setLayout(new BorderLayout());

                parent.add(new JLabel(ResourceManager.getResourceString(isRecovery?"xmleditor.recovery":"xmleditor.localcopies")), BorderLayout.NORTH);

                // Column 0 is drawn as a checkbox showing the cell's Boolean; the other columns
                // fall back to plain text, with the focus border always suppressed.
                DefaultTableCellRenderer checkBoxRenderer = new DefaultTableCellRenderer() {
                        JCheckBox checkBox = new JCheckBox();

                        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                                if (column == 0) {
                                        // The cell value is unboxed, so column 0 must hold a
                                        // non-null Boolean; rows start as Boolean.FALSE, and the
                                        // checkbox editor stores Booleans.
                                        checkBox.setSelected((Boolean)value);
                                        return checkBox;
                                } else {
                                        return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
                                }
                        }
                };

                Vector data = new Vector(lsl.getCount());
 
                for (Enumeration e = lsl.getKeys(); e.hasMoreElements(); ) {
                        String key = (String)e.nextElement();
                        entries.addElement(key);
                        // Each row is the unchecked box followed by five details of the entry, in
                        // the same order as the column names below.
                        data.addElement(new Object[] {
                                        Boolean.FALSE, 
                                        lsl.getName(key),
                                        lsl.getUri(key),
                                        lsl.getPublicId(key),
                                        lsl.getTime(key), 
                                        lsl.getMethod(key)
                                        });
                  
                }
                Object[][] dataVector = new Object[data.size()][];
                data.copyInto(dataVector);

                Object[] columnNames = {
                                                ResourceManager.getResourceString("xmleditor.recovery.open"),
                                                ResourceManager.getResourceString("xmleditor.recovery.name"), 
                                                ResourceManager.getResourceString("xmleditor.recovery.sysid"),
                                                ResourceManager.getResourceString("xmleditor.recovery.pubiid"),
                                                ResourceManager.getResourceString("xmleditor.recovery.time"),
                                                ResourceManager.getResourceString("xmleditor.recovery.method")
                                        };

                // Only the checkbox column can be edited; the detail columns are read-only.
                DefaultTableModel model = new DefaultTableModel(dataVector, columnNames) {
                        public boolean isCellEditable(int row, int column) {
                                return column == 0;
                        }
                };

                table = new JTable(model);
                table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
                // Renderer and editor are registered for Object, so every column uses them, but
                // isCellEditable limits editing to column 0.
                table.setDefaultRenderer(Object.class, checkBoxRenderer);
                table.setDefaultEditor(Object.class, new DefaultCellEditor(new JCheckBox()));

                parent.add(new JScrollPane(table), BorderLayout.CENTER);

                okButton = new JButton(ResourceManager.getResourceString(isRecovery?"xmleditor.recovery.ok":"xmleditor.localcopies.ok"));
                cancelButton = new JButton(ResourceManager.getResourceString(isRecovery?"xmleditor.recovery.cancel":"xmleditor.localcopies.cancel"));
                cancelButton.addActionListener(new ActionListener() {
                       public void actionPerformed(ActionEvent e) {
                                for (int i = 0; i < entries.size(); i++) {
                                        table.setValueAt(Boolean.FALSE, i, 0);
                                }
                                dispose();
                        }
                });
                okButton.addActionListener(new ActionListener() {
                       public void actionPerformed(ActionEvent e) {
                                // OK closes the dialog only when at least one row is checked; with
                                // none checked the dialog stays open.
                                for (int i = 0; i < entries.size(); i++) {
                                        if (isChecked((String)entries.elementAt(i))) {
                                                dispose();
                                        }
                                }
                        }
                });
                JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
                parent.add(buttonPanel, BorderLayout.SOUTH);
        }

}
