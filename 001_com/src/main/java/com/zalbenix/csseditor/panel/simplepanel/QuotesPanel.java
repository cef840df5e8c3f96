/*
 * Edits the CSS quotes property through two lists. The left list holds the values the lookup
 * returns for this panel's name and the editor mode. The right list holds the chosen tokens in
 * order. Add copies the selected available value across, New prompts for an opening and a closing
 * string and appends them quoted as a pair, and Remove deletes a pair. After each change syncToCss
 * joins the right list into one string and writes it to the owner's current declaration, or
 * removes the attribute; update reloads the right list from that declaration. "inherit" and "none"
 * are kept apart from all other entries by clearing the list before adding.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.MorphonValues;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class QuotesPanel extends DefaultSimplePanel {

    private JLabel availableLabel;
    private JList availableList;
    private JLabel selectedLabel;
    private JList selectedList;
    private JButton addButton;      // add a quote...
    private JButton removeButton;   // remove a quote...
    private JButton newButton;      // new quote...

    /**
     * Shared lookup that returns the list of offered values for a property name and editor mode.
     */
    private MorphonValues lookup = MorphonValues.getInstance();

    private static final Font font = new Font("System", Font.PLAIN, 10);


    // constructors

    public QuotesPanel(String propertyName) {
        // The GUI is built right after the superclass constructor, so owner and name must already
        // be usable for loadAvailable.
        super(propertyName);
        createGUI();
    }


    public QuotesPanel(CSSEditor mediator, String propertyName) {
        super(mediator, propertyName);
        createGUI();
    }


    // implementation

    public void createGUI() {
        availableLabel = new JLabel(CssEditorResources.getResourceString("QUOTES_AVAIL"));
        selectedLabel = new JLabel(CssEditorResources.getResourceString("QUOTES_SELECTED"));

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        this.setLayout(layout);

        c.insets = new Insets(5,5,5,5);


        // gridx is set to 0 and then incremented below, so the available column is 1 and column 0
        // stays empty; weightx 2.0 and horizontal fill are never reset, so every component added
        // here uses them.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 2.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx++;
        c.gridy = 0;
        layout.setConstraints(availableLabel, c);
        this.add(availableLabel);

        // Column 3 is where the selected list ends up: available list at 1, buttons at 2, selected
        // list at 3.
        c.gridx = 3;
        layout.setConstraints(selectedLabel, c);
        this.add(selectedLabel);


        DefaultListModel model = new DefaultListModel();
        availableList = new JList(model);
        availableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane pain = new JScrollPane(availableList,
                                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Both scroll panes are fixed at 120 by 100 so the two lists stay the same size whatever
        // their content.
        pain.setMaximumSize(new Dimension(120, 100));
        pain.setPreferredSize(new Dimension(120, 100));

        c.gridx = 1;
        // Row 1 holds the two lists and the button column, under the labels in row 0.
        c.gridy++;
        layout.setConstraints(pain, c);
        this.add(pain);


        JPanel buttons = new JPanel();
        buttons.setLayout(new GridLayout(3, 1));
        addButton = new JButton(CssEditorResources.getResourceString("QUOTES_ADD"));
        removeButton = new JButton(CssEditorResources.getResourceString("QUOTES_REMOVE"));
        newButton = new JButton(CssEditorResources.getResourceString("QUOTES_NEW"));
        buttons.add(addButton);
        buttons.add(removeButton);
        buttons.add(newButton);

        c.gridx++;
        layout.setConstraints(buttons, c);
        this.add(buttons);

        model = new DefaultListModel();
        selectedList = new JList(model);
        selectedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pain = new JScrollPane(selectedList,
                                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pain.setMaximumSize(new Dimension(120, 100));
        pain.setPreferredSize(new Dimension(120, 100));

        c.gridx++;
        layout.setConstraints(pain, c);
        this.add(pain);

        // Available values are loaded once here; the selected list starts empty until update fills
        // it.
        loadAvailable();

        // add listeners
        addListeners();
    }

    private void loadAvailable() {
        // fill in the list of available quotes
        DefaultListModel model = (DefaultListModel) availableList.getModel();

        // getName() is the lookup key together with the current CSSEditor mode; each returned
        // string becomes one row, in the same order.
        String[] quotes = lookup.getValues(getName(), CSSEditor.getMode());

        for (int i = 0; i < quotes.length; i++)
            model.addElement(quotes[i]);

    }

    /**
     * Empties the selected list and disables both buttons; Add is enabled again only when the
     * available list's selection changes.
     */
    private void resetSelected() {
        DefaultListModel model = (DefaultListModel) selectedList.getModel();
        model.removeAllElements();
        removeButton.setEnabled(false);
        addButton.setEnabled(false);
    }

    public void changeLocale() {
        availableLabel.setText(CssEditorResources.getResourceString("QUOTES_AVAIL"));
        selectedLabel.setText(CssEditorResources.getResourceString("QUOTES_SELECTED"));
        addButton.setText(CssEditorResources.getResourceString("QUOTES_ADD"));
        removeButton.setText(CssEditorResources.getResourceString("QUOTES_REMOVE"));
        newButton.setText(CssEditorResources.getResourceString("QUOTES_NEW"));
    }

    /**
     * Enabling turns Add and Remove on regardless of whether anything is selected.
     */
    public void setEnabled(boolean value) {
        availableLabel.setEnabled(value);
        availableList.setEnabled(value);
        selectedLabel.setEnabled(value);
        selectedList.setEnabled(value);
        addButton.setEnabled(value);
        removeButton.setEnabled(value);
        newButton.setEnabled(value);
    }

    private void addListeners() {

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (!availableList.isSelectionEmpty()) {
                    DefaultListModel model = (DefaultListModel) selectedList.getModel();
                    String insertItem = availableList.getSelectedValue().toString();
                    // Only "inherit" is checked here, both as the new item and as the current
                    // first entry; for example, with ["inherit"] selected, adding any value clears
                    // the list first, so the result holds just the new value.
                    if (insertItem.equals("inherit") || model.size() > 0 && model.elementAt(0).toString().equals("inherit"))
                        resetSelected(); // inherit is mutually exclusive with all others...
                    model.addElement(insertItem);
                    removeButton.setEnabled(true);
                    // Selecting the new last row fires the selection listener, which also enables
                    // Remove.
                    selectedList.setSelectedIndex(model.size()-1);
                    syncToCss();
                }
            }
        });

        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                DefaultListModel model = (DefaultListModel) selectedList.getModel();
                if (model.getSize() > 0 && !selectedList.isSelectionEmpty()) {
                    int i = selectedList.getSelectedIndex();
                    // Entries are treated as opening/closing pairs at indexes (0,1), (2,3) and so
                    // on; an even index is an opening string, so removing at i twice drops it and
                    // the closing string that shifts into its place.
                    if ((i % 2) == 0) {
                        model.removeElementAt(i);
                        // A lone entry such as "inherit" at index 0 leaves the list empty after
                        // the first removal, so the size check skips the second one.
                        if (model.getSize() > 0)
                            model.removeElementAt(i);
                    } else  {
                        // An odd index is a closing string, so its pair starts at i-1; for
                        // example, [a, b, c, d] with index 3 selected becomes [a, b], and the
                        // first row is then selected.
                        model.removeElementAt(i-1);
                        if (model.getSize() > 0)
                            model.removeElementAt(i-1);
                        if (model.getSize() > 0)
                            selectedList.setSelectedIndex(0);
                    }
                    syncToCss();
                }
                if (model.getSize() == 0)
                    removeButton.setEnabled(false);
            }
        });

        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String start = "", end = "";


                start = JOptionPane.showInputDialog(CssEditorResources.getResourceString("QUOTES_CUSTOM1"));
                // Cancelling the first prompt leaves the list unchanged.
                if (start == null) return; // undo quote creation...

                boolean processedInherit = false;
                DefaultListModel model = (DefaultListModel) selectedList.getModel();
                if (start.equals("inherit") || (start.equals("none") && model.size() > 0) ||
                    (model.size() > 0 && model.elementAt(0).toString().equals("inherit")) ||
                    (model.size() > 0 && model.elementAt(0).toString().equals("none"))) {
                    // This is evaluated before resetSelected empties the model, so "none" counts
                    // as a keyword only when the list already had entries.
                    processedInherit = start.equals("inherit") || (start.equals("none") && model.size() > 0);
                    resetSelected(); // inherit and none are mutually exclusive with all others...
                }

                // A keyword typed first ends input, so no closing prompt is shown.
                if (!processedInherit)
                    end = JOptionPane.showInputDialog(CssEditorResources.getResourceString("QUOTES_CUSTOM2"));

                // Cancelling the closing prompt is treated as an empty string.
                if (end == null) end = "";

                if (end.equals("inherit") || (end.equals("none") && model.size() > 0) ||
                    (model.size() > 0 && model.elementAt(0).toString().equals("inherit")) ||
                    (model.size() > 0 && model.elementAt(0).toString().equals("none"))) {
                    resetSelected(); // inherit is mutually exclusive with all others...
                    processedInherit = true;
                }

                // In keyword mode only one bare, unquoted value is added, preferring the second
                // answer; for example, start "inherit" skips the second prompt, end stays "", and
                // "inherit" alone is added.
                if (processedInherit && !end.equals("")) {
                    model.addElement(end);
                    syncToCss();
                } else if (processedInherit && !start.equals("")) {
                    model.addElement(start);
                    syncToCss();
                } else {
                    // A normal pair is trimmed and wrapped in double quotes; for example, answers
                    // " < " and ">" add "\"<\"" and "\">\"" as two rows.
                    model.addElement("\"" + start.trim() + "\"");
                    String insertItem = "\"" + end.trim() + "\"";
                    model.addElement(insertItem);
                    // Selecting the closing string scrolls it into view and fires the listener
                    // that enables Remove.
                    selectedList.setSelectedValue(insertItem, true);



                    syncToCss();
                    removeButton.setEnabled(true);
                }
            }
        });

        // Remove is usable only while a selected-list row is chosen.
        selectedList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
                if (selectedList.isSelectionEmpty())
                    removeButton.setEnabled(false);
                else
                    removeButton.setEnabled(true);
            }
        });

        availableList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
                if (availableList.isSelectionEmpty())
                    addButton.setEnabled(false);
                else
                    addButton.setEnabled(true);
            }
        });

        // A left double-click goes through Add's action, so it follows the same inherit rules.
        availableList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                if (me.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(me))
                    addButton.doClick();
            }
        });

    }


    private void syncToCss() {
        DefaultListModel model = (DefaultListModel) selectedList.getModel();
        String cssvalue = new String("");

        // Each entry is prefixed with a space and the leading one is trimmed afterwards; for
        // example, ["\"<\"", "\">\""] becomes "\"<\" \">\"".
        for (int i = 0; i < model.size(); i++)
            cssvalue = cssvalue + " " + model.getElementAt(i).toString();

        cssvalue = cssvalue.trim();

        // The declaration is written only while owner.isNotUpdate() returns true; an empty result
        // removes the attribute instead of setting an empty value.
        if (owner.isNotUpdate()) {
            if (cssvalue.equals("")) {
                owner.getCSS().removeAttribute(CSS2Properties.Quotes, owner.getCurrentDeclaration());
            } else {
                owner.getCSS().setAttribute(CSS2Properties.Quotes, cssvalue, owner.getCurrentDeclaration());
            }
        }
    }


    public void update() {
        // Without a current declaration or CSS the list is left exactly as it was.
        if (owner.getCurrentDeclaration() == null || owner.getCSS() == null) return;

        // reset
        resetSelected();

        Value value = owner.getCSS().getAttribute(CSS2Properties.Quotes, owner.getCurrentDeclaration());
        // A missing value or value vector leaves the list empty after the reset above, with both
        // buttons disabled.
        if (value == null || value.getValueAsVector() == null)
            return;
        Vector items = value.getValueAsVector();
        // Browsing the Values
        DefaultListModel model = (DefaultListModel) selectedList.getModel();
        // initialize it
        for (int j = 0; j < items.size(); j++) {
            // Each stored item is shown through its toString, so pairs reappear in their stored
            // order.
            model.addElement(items.elementAt(j).toString());
        }
        if (model.size() > 0)
            removeButton.setEnabled(true);
    }


}
