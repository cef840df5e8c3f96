/*
 * Builds a dialog for composing one CSS content item: a read-only preview field and OK and Cancel
 * buttons sit above a tabbed pane, and subclasses decide which tabs exist and how a tab maps to an
 * item kind code. Every input listener calls update(), which rebuilds result from the fields of
 * the selected kind in fillResult() and shows its CSS text in the preview, red when the item has
 * no value. OK keeps the dialog open until result has a value, while Cancel clears result.
 * setValue() loads an existing item into the fields, and callers read getResult() afterwards.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.listeners.UrlChooserListener;
import com.zalbenix.csseditor.panel.simplepanel.ContentItem;
import com.zalbenix.csseditor.ui.IconButton;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.MorphonValues;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.HelpManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ContentDialog extends BaseDialog {

    /**
     * Set by the constructor; its frame is the dialog's parent and also the parent passed to the
     * URL chooser wired to the browse button.
     */
    protected CSSEditor owner;

    protected JButton okBtt;

    protected JButton cancelBtt;

    /**
     * Read-only preview of the item being built; setDisplayString() writes the CSS text here and
     * colors the background.
     */
    protected JTextField _fieldToAdd;

    /**
     * Background of the preview as first created, kept so the field can return to it after having
     * been painted red.
     */
    protected Color fieldBackgroundColor;

    protected JTabbedPane tabbed;

    /**
     * The item built by fillResult(), replaced by a new object on every call. Cancel sets it back
     * to null, so a caller that gets null from getResult() knows nothing was accepted.
     */
    protected ContentItem result = null;

    // String pane

    JTextField stringField;

    // Attr pane

    JTextField attrField;

    // URI Pane

    JTextField uriField;

    /**
     * Built by a field initializer, which runs before the constructor body calls createGUI(), so
     * the button already exists when a subclass's createTabs() builds the URI pane.
     */
    IconButton browseButton = new IconButton(new ImageIcon(this.getClass().getResource(
            "/images/open.gif")));

    // Functions Pane

    JComboBox functionNameBox;

    JTextField parameterField;

    // Quote pane

    JComboBox quoteBox;

    // Counter pane

    /**
     * Fields to specify the counter identifier.
     */
    private JTextField identifierField;

    /**
     * Separator string between counters.
     */
    private JTextField separatorField;

    /**
     * Label for the separator field.
     */
    private JLabel separatorLabel;

    /**
     * List type for a nested counter.
     */
    private JComboBox listTypeBox;

    /**
     * Toggles use of a nested counter.
     */
    private JCheckBox generateCheck;

    /**
     * Creates a new ContentDialog.
     * @param owner CSSEditor
     */
    public ContentDialog(CSSEditor owner) {
        super(owner.getFrame(), true);
        // owner must be assigned before createGUI(), because createURIPane() calls
        // owner.getFrame() when a subclass includes that pane.
        this.owner = owner;
        setTitle(CssEditorResources.getResourceString("CONTENT_ADD_LABEL"));
        createGUI();
        setSize(400, 350);
        setLocationRelativeTo(owner);
    }

    /**
     * Null after Cancel and before any field or tab event; once OK has closed the dialog it holds
     * an item whose hasValue() was true.
     */
    public ContentItem getResult() {
        return result;
    }

    protected void createGUI() {
        Container cp = getContentPane();
        GridBagLayout gridbag = new GridBagLayout();
        cp.setLayout(gridbag);
        // One constraints object is reused for every cell, and each add takes the values set just
        // before it, so the order of the assignments below decides the layout.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        tabbed = new JTabbedPane();
        okBtt = new JButton(CssEditorResources.getResourceString("GENERIC_OK"));
        cancelBtt = new JButton(CssEditorResources.getResourceString("GENERIC_CANCEL"));
        JLabel previewLabel = new JLabel(CssEditorResources.getResourceString("CONTENT_ADD_LABEL"));
        _fieldToAdd = new JTextField();
        _fieldToAdd.setEditable(false);
        fieldBackgroundColor = _fieldToAdd.getBackground();
        gridbag.setConstraints(previewLabel, c);
        cp.add(previewLabel);
        c.gridx++;
        c.weightx = 1;
        gridbag.setConstraints(_fieldToAdd, c);
        cp.add(_fieldToAdd);
        // From here on cells anchor to the top, so OK and Cancel stay at the top of their cells
        // when the tabbed row grows.
        c.anchor = GridBagConstraints.NORTH;
        c.gridx++;
        c.weightx = 0.0;
        gridbag.setConstraints(okBtt, c);
        cp.add(okBtt);
        // Cancel goes in column 2 of row 1, the same row as the tabbed pane, which spans columns 0
        // and 1 and takes the spare space through its weights of 1.
        c.gridy++;
        gridbag.setConstraints(cancelBtt, c);
        cp.add(cancelBtt);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 2;
        gridbag.setConstraints(tabbed, c);
        cp.add(tabbed);
        // Tabs are added only after the tabbed pane is in the content pane; the subclass fills it,
        // normally with the pane builders below.
        createTabs(tabbed);
        getRootPane().setDefaultButton(okBtt);
        cancelBtt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                result = null;
                dispose();
            }
        });
        okBtt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // OK rebuilds result from the current fields before checking it; if hasValue() is
                // false the preview turns red and the dialog stays open.
                fillResult();
                setDisplayString(result);
				if (result.hasValue()) {
				    dispose();
				}
            }
        });
        tabbed.addChangeListener(new ChangeListener() {

            // Switching tabs rebuilds result for the newly selected kind, so the preview follows
            // the selected tab rather than the tab last edited.
            public void stateChanged(ChangeEvent e) {
                fillResult();
                setDisplayString(result);
            }
        });
        getRootPane().setDefaultButton(okBtt);
    }

    /**
     * Shows the item's toCss() text and lets hasValue() pick the normal or the red background.
     */
    protected void setDisplayString(ContentItem result) {
        setDisplayString(result.toCss(), result.hasValue());
    }

    protected void setDisplayString(String str, boolean hasValue) {
        _fieldToAdd.setText(str);
        // A red background marks an item that the OK button would refuse.
        if (hasValue) {
            _fieldToAdd.setBackground(fieldBackgroundColor);
        } else {
            _fieldToAdd.setBackground(Color.red);
        }

    }

    /**
     * Called once from createGUI(); it must create every pane whose fields fillResult() and
     * setValue() read for the kinds the subclass reports.
     */
    protected abstract void createTabs(JTabbedPane tab);

    /**
     * Must return the kind code of the selected tab, 0 to 6 as handled by fillResult(); any other
     * value leaves result as a fresh ContentItem with none of its fields set here.
     */
    protected abstract int getSelectedItemType(JTabbedPane tab);

    /**
     * Receives a ContentItem kind code from setValue() and must select the matching tab; codes 5
     * and 6 both use the counter pane's fields.
     */
    protected abstract void setSelectedItemType(JTabbedPane tab, int selected);

    /**
     * Shared by the field listeners: rebuilds result from the selected tab and refreshes the
     * preview.
     */
    protected void update() {
        fillResult();
        setDisplayString(result);
    }

    /**
     * Fill the result element with the selected values.
     */
    protected void fillResult() {
        // A new item on each call, so no value left from a previously selected kind carries over.
        result = new ContentItem();
        // Only the fields of the chosen kind are read, and they are null unless the matching pane
        // was created, so the subclass must not report a kind whose pane it did not build.
        int selItem = getSelectedItemType(tabbed);
        switch (selItem) {
        case 0:
            result.kind = 0;
            result.value = stringField.getText();
            break;
        case 1:
            result.kind = 1;
            result.value = uriField.getText();
            break;
        case 2:
            result.kind = 2;
            result.value = attrField.getText();
            break;
        case 3:
            result.kind = 3;
            result.identifier = (String) functionNameBox.getSelectedItem();
            result.value = parameterField.getText();
            break;
        case 4:
            result.kind = 4;
            result.value = (String) quoteBox.getSelectedItem();
            break;
        // The counter pane serves kinds 5 and 6: with the check box set the item becomes kind 6
        // and also carries the separator. Example: identifier chapter, box checked, separator "."
        // gives kind 6, identifier chapter, separator "." and the list type shown in the box as
        // value.
        case 5:
        case 6:
            if (generateCheck.isSelected()) {
                result.kind = 6;
                result.separator = separatorField.getText();
            } else {
                result.kind = 5;
            }
            result.identifier = identifierField.getText();
            result.value = (String) listTypeBox.getSelectedItem();
            break;
        }
    }

    /**
     * Copies an existing item into the fields of its kind, selects the matching tab and shows the
     * item itself in the preview. For counters the separator controls are enabled or disabled here
     * as well, because setSelected() on the check box does not fire its action listener.
     */
    public void setValue(ContentItem item) {
        if (item.kind == 0) {
            stringField.setText(item.value);
        } else if (item.kind == 2) {
            attrField.setText(item.value);
        } else if (item.kind == 1) {
            uriField.setText(item.value);
        } else if (item.kind == 3) {
            functionNameBox.setSelectedItem(item.identifier);
            parameterField.setText(item.value);
        } else if (item.kind == 4) {
            quoteBox.setSelectedItem(item.value);
        } else if (item.kind == 5) {
            identifierField.setText(item.identifier);
            listTypeBox.setSelectedItem(item.value);
            generateCheck.setSelected(false);
            separatorField.setEnabled(false);
            separatorLabel.setEnabled(false);
        } else if (item.kind == 6) {
            identifierField.setText(item.identifier);
            listTypeBox.setSelectedItem(item.value);
            separatorField.setText(item.separator);
            generateCheck.setSelected(true);
            separatorField.setEnabled(true);
            separatorLabel.setEnabled(true);
        }
        // Listeners fired by the setters above may already have run update() with the previous tab
        // selected; selecting the tab and then showing item directly leaves the preview describing
        // the loaded item.
        setSelectedItemType(tabbed, item.kind);
        setDisplayString(item);
    }

    /**
     * Creates the String Pane.
     * @return JPanel
     */
    protected JPanel createStringPane() {
        JPanel stringPane = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        stringPane.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        stringField = new JTextField();
        gridbag.setConstraints(stringField, c);
        stringPane.add(stringField);
        // Key release rather than key press, so the field already holds the typed character when
        // update() reads it.
        stringField.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                update();
            }
        });
        return stringPane;
    }

    /**
     * Creates the Attr Pane.
     * @return JPanel
     */
    protected JPanel createAttrPane() {
        JPanel attrPane = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        attrPane.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        attrField = new JTextField();
        gridbag.setConstraints(attrField, c);
        attrPane.add(attrField);
        attrField.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                update();
            }
        });
        return attrPane;
    }

    /**
     * Creates the URI Pane.
     * @return JPanel
     */
    protected JPanel createURIPane() {
        JPanel uriPane = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        uriPane.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        // The URI field spans both columns of row 0; the browse button sits in column 1 of row 1,
        // below the field on the right.
        c.gridwidth = 2;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        uriField = new JTextField();
        gridbag.setConstraints(uriField, c);
        uriPane.add(uriField);
        c.gridwidth = 1;
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 2;
        gridbag.setConstraints(browseButton, c);
        uriPane.add(browseButton);
        // A caret listener runs on every caret event, including those caused by typing, so the
        // preview follows the field's text.
        uriField.addCaretListener(new CaretListener() {

            public void caretUpdate(CaretEvent e) {
                update();
            }
        });
        browseButton.addActionListener(new UrlChooserListener(owner.getFrame(), uriField,
                browseButton));
        return uriPane;
    }

    /**
     * Creates the Functions Create Pane.
     * @return JPanel
     */
    protected JPanel createFunctionPane() {
        JPanel functionPane = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        functionPane.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 5, 5);
        c.weighty = 1;
        c.gridx = 0;
        c.gridy = 0;
        // Labels keep their natural size, with no fill and no horizontal weight, while the inputs
        // in column 1 take the spare width.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        JLabel functionNameLabel = new JLabel(CssEditorResources
                .getResourceString("CONTENT_FUNCTION_NAME"));
        gridbag.setConstraints(functionNameLabel, c);
        functionPane.add(functionNameLabel);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Created with one entry, selected by default, which fillResult() stores as the item's
        // identifier.
        functionNameBox = new JComboBox(new String[] { "name" });
        gridbag.setConstraints(functionNameBox, c);
        functionPane.add(functionNameBox);
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        JLabel parameterLabel = new JLabel(CssEditorResources
                .getResourceString("CONTENT_FUNCTION_PARAMETER"));
        gridbag.setConstraints(parameterLabel, c);
        functionPane.add(parameterLabel);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        parameterField = new JTextField();
        gridbag.setConstraints(parameterField, c);
        functionPane.add(parameterField);
        // A selection change fires an action event, which refreshes the preview.
        functionNameBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        parameterField.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                update();
            }
        });
        return functionPane;
    }

    /**
     * Creates the Pane for a quote string.
     * @return JPanel
     */
    protected JPanel createQuotePane() {
        JPanel quotePane = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        quotePane.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        // The choices come from ContentItem.quoteKeywords, and the selected keyword becomes the
        // item's value.
        quoteBox = new JComboBox(ContentItem.quoteKeywords);
        gridbag.setConstraints(quoteBox, c);
        quotePane.add(quoteBox);
        quoteBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        return quotePane;
    }

    /**
     * Creates the fields to enter a counter.
     * @return Panel for a counter.
     */
    protected JPanel createCounterPane() {
        JPanel counterPane = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        counterPane.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        JLabel identifierLabel = new JLabel(CssEditorResources
                .getResourceString("CONTENT_IDENTIFIER_LABEL"));
        JLabel listTypeLabel = new JLabel(CssEditorResources
                .getResourceString("CONTENT_LISTTYPE_LABEL"));
        separatorLabel = new JLabel(CssEditorResources.getResourceString("CONTENT_SEPARATOR_LABEL"));
        // Separator label and field start disabled, matching the unchecked generate box; the box's
        // listener enables both together.
        separatorLabel.setEnabled(false);
        identifierField = new JTextField();
        separatorField = new JTextField();
        separatorField.setEnabled(false);
        // List types come from MorphonValues for list-style-type in the editor's current mode; an
        // empty entry is inserted first and selected, so a new counter starts with no list type
        // picked.
        MorphonValues extractor = MorphonValues.getInstance();
        DefaultComboBoxModel model = new DefaultComboBoxModel(extractor.getValues("list-style-type",
                CSSEditor.getMode()));
        model.insertElementAt("", 0);
        model.setSelectedItem("");
        listTypeBox = new JComboBox(model);
        generateCheck = new JCheckBox(CssEditorResources
                .getResourceString("CONTENT_GENERATECOUNTER_LABEL"));
        gridbag.setConstraints(identifierLabel, c);
        counterPane.add(identifierLabel);
        c.gridx++;
        gridbag.setConstraints(identifierField, c);
        counterPane.add(identifierField);
        c.gridy++;
        c.gridx = 0;
        gridbag.setConstraints(listTypeLabel, c);
        counterPane.add(listTypeLabel);
        c.gridx++;
        gridbag.setConstraints(listTypeBox, c);
        counterPane.add(listTypeBox);
        // The check box spans both columns of row 2, then the width goes back to 1 for the
        // separator row.
        c.gridwidth = 2;
        c.gridy++;
        c.gridx = 0;
        gridbag.setConstraints(generateCheck, c);
        counterPane.add(generateCheck);
        c.gridwidth = 1;
        c.gridy++;
        c.gridx = 0;
        gridbag.setConstraints(separatorLabel, c);
        counterPane.add(separatorLabel);
        c.gridx++;
        gridbag.setConstraints(separatorField, c);
        counterPane.add(separatorField);
        generateCheck.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The separator controls follow the check box, and update() then switches result
                // between kind 5 and kind 6.
                if (generateCheck.isSelected()) {
                    separatorField.setEnabled(true);
                    separatorLabel.setEnabled(true);
                } else {
                    separatorField.setEnabled(false);
                    separatorLabel.setEnabled(false);
                }
                update();
            }
        });
        listTypeBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        identifierField.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                update();
            }
        });
        separatorField.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                update();
            }
        });
        return counterPane;
    }

    /**
     * Gets the help ID for this dialog, or null if no help exists for this dialog.
     * @return String
     */
    public String getHelpID() {
        return null;
    }

    /**
     * Gets the help manager associated with this dialog, or null if no help manager is associated
     * with this dialog.
     * @return HelpManager
     */
    protected HelpManager getHelpManager() {
        return null;
    }

    /**
     * Sets all localized resources necessary for the dialog.
     */
    public void setLocalizedResources() {
    }

}
