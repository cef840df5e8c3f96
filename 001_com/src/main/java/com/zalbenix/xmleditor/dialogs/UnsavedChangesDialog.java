/*
 * Asks in a modal dialog which files to save. Each key of the given table becomes a checkbox in a
 * list, checked according to its Boolean value. Clicking a row toggles its checkbox. OK keeps the
 * choices, Save all checks every box and Cancel clears them, and each button disposes the dialog.
 * After the modal dialog returns, getCheckedLabels reports the labels that are still checked.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class UnsavedChangesDialog extends JDialog {

    /**
     * One checkbox per table entry, in the table's key enumeration order, which need not match
     * insertion order.
     */
    private JCheckBox[] checkBoxes;
    private JList optionList;
    private JButton okButton;
    private JButton cancelButton;
    private JButton saveAllButton;

    public UnsavedChangesDialog(Hashtable files) {
        // Modal on the editor frame, so showing the dialog blocks the caller until it closes.
        super(XMLEditor.getInstance().getFrame(), true);
        setTitle(ResourceManager.getResourceString("tobesaveddialog.title"));
        // Sized before buildLayout fills it, with one slot per table entry.
        checkBoxes = new JCheckBox[files.size()];
        buildLayout(files);
        // Enter triggers OK, which keeps the current checks.
        getRootPane().setDefaultButton(okButton);
        setSize(400, 400);
        setLocationRelativeTo(XMLEditor.getInstance());
    }

    protected void buildLayout(Hashtable files) {
        
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        
        JLabel idLabel = new JLabel(ResourceManager.getResourceString("tobesaveddialog.question"));
        idLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        container.add(idLabel, BorderLayout.NORTH);
        DefaultListModel litems = new DefaultListModel();
        optionList = new JList(litems);
        // The checkbox itself is the rendered component. The fixed white and black colors mean
        // list selection is never highlighted.
        optionList.setCellRenderer(new ListCellRenderer(){
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                ((Component)value).setBackground(Color.white);
                ((Component)value).setForeground(Color.black);
                return (Component)value;
            }
        });
        // A click first selects the row and then toggles that row's checkbox; the selection is
        // cleared afterwards. Keyboard selection alone changes no checkbox.
        optionList.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                Object selected = optionList.getSelectedValue();
                if(selected!=null){
                    if(selected instanceof JCheckBox){
                        ((JCheckBox)selected).doClick();
                    }
                }
                optionList.clearSelection();
            }
        });
        int idx=0;
        for (Enumeration e = files.keys(); e.hasMoreElements();) {
            String label = (String)e.nextElement();
            // Keys must be Strings and values Booleans; a null or non-Boolean value causes an
            // exception here.
            Boolean checked = (Boolean)files.get(label);
            checkBoxes[idx] = new JCheckBox(label,checked.booleanValue());
            litems.addElement(checkBoxes[idx]);
            idx++;
        }
        JScrollPane listPane = new JScrollPane(optionList);
        listPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        container.add(listPane, BorderLayout.CENTER);
        
        okButton = new JButton(ResourceManager.getInstance().getResourceAsString("global.ok"));
        // OK only closes the dialog, and the checkboxes keep their state. Closing from the title
        // bar hides the dialog with the same result, since JDialog hides on close by default.
        okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        saveAllButton = new JButton(ResourceManager.getInstance().getResourceAsString("tobesaveddialog.all"));
        // Save all checks every box before closing, so getCheckedLabels then returns all labels.
        // Cancel below clears every box, which gives an empty result.
        saveAllButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < checkBoxes.length; i++) checkBoxes[i].setSelected(true);
                dispose();
            }
        });

        cancelButton = new JButton(ResourceManager.getInstance().getResourceAsString("global.cancel"));
        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < checkBoxes.length; i++) checkBoxes[i].setSelected(false);
                dispose();
            }
        });
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(saveAllButton);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        container.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Collects the labels of the checked boxes in list order, building a new Vector on each call.
     */
    public Vector getCheckedLabels() {
        Vector labels = new Vector();
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isSelected()) {
                labels.addElement(checkBoxes[i].getLabel());
            }
        }
        return labels;
    }
}
