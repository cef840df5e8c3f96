/*
 * Searches the editor's style sheet for style rules whose selector text, or optionally whose
 * declaration text, contains the typed string, and lists the hits sorted by selector. Find clears
 * the list and walks editor.getCSS().rules through filterRules(), which descends into media rules.
 * Show, or a left double-click on a hit, passes the selected rule to the editor's rules tree. The
 * dialog registers with CSSEditor for locale and look-and-feel changes, and
 * setLocalizedResources() reads its texts from CssEditorResources again.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.SortedListModel;
import com.zalbenix.utils.HelpManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleRule;

public class FindStyleRuleDialog extends BaseDialog {

    /**
     * Source of the rules that are searched and of the rules tree that Show drives.
     */
    private CSSEditor editor;

    private JTextField searchField;

    private JCheckBox caseCheck;

    private JCheckBox propertyCheck;

    private JButton findButton;

    private JButton showButton;

    private JButton closeButton;

    private JList resultList;

    /**
     * Holds only CSSStyleRule objects, since filterRules() adds nothing else; the compare below
     * casts both arguments and orders them by selector text with String.compareTo, so uppercase
     * letters sort before lowercase ones.
     */
    private SortedListModel resultModel;

    private JLabel findLabel;

    private JLabel resultLabel;

    public FindStyleRuleDialog(CSSEditor editor) {
        super(editor.getFrame(), CssEditorResources.getResourceString("find.dialog.title"), false);
        this.editor = editor;
        initComponents();
    }

    private void initComponents() {
        Container cp = getContentPane();
        GridBagLayout gridbag = new GridBagLayout();
        cp.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        searchField = new JTextField();
        caseCheck = new JCheckBox(CssEditorResources.getResourceString("find.dialog.case.check"));
        // Matching starts out case-sensitive, with the declaration search switched off.
        caseCheck.setSelected(true);
        propertyCheck = new JCheckBox(CssEditorResources.getResourceString("find.dialog.look.prop"));
        propertyCheck.setSelected(false);
        findButton = new JButton(CssEditorResources.getResourceString("find.dialog.find.btt"));
        showButton = new JButton(CssEditorResources.getResourceString("find.dialog.show.btt"));
        closeButton = new JButton(CssEditorResources.getResourceString("find.dialog.close.btt"));
        resultModel = new SortedListModel() {

            public int compare(Object a, Object b) {
                return ((CSSStyleRule) a).getSelectorText().compareTo(((CSSStyleRule) b)
                        .getSelectorText());
            }
        };
        resultList = new JList(resultModel);
        resultList.setCellRenderer(new StyleRuleRenderer());
        resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jsp = new JScrollPane(resultList);
        findLabel = new JLabel(CssEditorResources.getResourceString("find.dialog.find.label"));
        resultLabel = new JLabel(CssEditorResources.getResourceString("find.dialog.result.label"));
        Box buttons = Box.createVerticalBox();
        buttons.add(showButton);
        buttons.add(closeButton);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(findLabel, c);
        cp.add(findLabel);
        c.weightx = 1.0;
        c.gridx++;
        gridbag.setConstraints(searchField, c);
        cp.add(searchField);
        c.weightx = 0.0;
        c.gridx++;
        gridbag.setConstraints(findButton, c);
        cp.add(findButton);
        c.gridx = 0;
        c.gridy++;
        // Rows 1 to 3 hold the two check boxes and the result label across the first two columns.
        c.gridwidth = 2;
        gridbag.setConstraints(caseCheck, c);
        cp.add(caseCheck);
        c.gridy++;
        gridbag.setConstraints(propertyCheck, c);
        cp.add(propertyCheck);
        c.gridy++;
        gridbag.setConstraints(resultLabel, c);
        cp.add(resultLabel);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridy++;
        // The list spans rows 4 and 5 and grows both ways; the button box sits in column 2 of row
        // 5, anchored to the bottom, so Show and Close line up beside the lower end of the list.
        c.gridheight = 2;
        gridbag.setConstraints(jsp, c);
        cp.add(jsp);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        c.gridy++;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.SOUTH;
        gridbag.setConstraints(buttons, c);
        cp.add(buttons);
        findButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Clearing first keeps the hits of earlier searches from piling up, since
                // filterRules() only adds.
                resultModel.removeAllElements();
                filterRules(editor.getCSS().rules);
            }
        });
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        showButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Does nothing when no hit is selected or the editor has no rules tree.
                if (resultList.getSelectedValue() != null && editor.getRulesTree() != null) {
                    editor.getRulesTree().selectRule((CSSStyleRule) resultList.getSelectedValue());
                }
            }
        });
        resultList.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // Only a double-click with the first mouse button acts, and it reuses the Show
                // button's handler.
                if (e.getClickCount() >= 2 && (e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
                    showButton.doClick();
                }
            }
        });
        searchField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Enter in the field runs a search, as does the default button set below.
                findButton.doClick();
            }
        });
        // pack() sets the preferred size, then the dialog is centered. getSize() returns a copy,
        // so the clamping changes only the position: on a 1280 by 1024 screen a 400 by 300 dialog
        // goes to (440, 362), and one wider than the screen counts as 1279 wide and lands at x 0.
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        if (dialogSize.height >= screenSize.height) dialogSize.height = screenSize.height - 1;
        if (dialogSize.width >= screenSize.width) dialogSize.width = screenSize.width - 1;
        setLocation((screenSize.width - dialogSize.width) / 2,
                (screenSize.height - dialogSize.height) / 2);
        CSSEditor.addLocaleChangeListener(this);
        CSSEditor.addLAFActionListener(this);
        getRootPane().setDefaultButton(findButton);
    }

    /**
     * Each show() first clears the earlier hits and search text and asks for focus in the search
     * field.
     */
    public void show() {
        reset();
        super.show();
    }

    public void reset() {
        resultModel.removeAllElements();
        searchField.setText("");
        searchField.requestFocus();
    }

    /**
     * Adds the matching style rules to the result model, descending into media rules.
     */
    private void filterRules(CSSRuleList rules) {
        for (int i = 0; i < rules.getLength(); i++) {
            CSSRule rule = rules.item(i);
            if (rule instanceof CSSStyleRule) {
                String selector;
                String searchText;
                // With the box unchecked, selector and search text are both lowercased, so the
                // match ignores case.
                if (!caseCheck.isSelected()) {
                    selector = ((CSSStyleRule) rule).getSelectorText().toLowerCase();
                    searchText = searchField.getText().trim().toLowerCase();
                } else {
                    selector = ((CSSStyleRule) rule).getSelectorText();
                    searchText = searchField.getText().trim();
                }
                // A search text that is empty or only spaces becomes "" after trim, and indexOf
                // then returns 0, so every style rule matches. A rule whose selector matches is
                // added without a look at its declarations, so each rule is added at most once per
                // search.
                if (selector.indexOf(searchText) != -1) {
                    resultModel.addElement(rules.item(i));
                } else if (propertyCheck.isSelected()) {
                    // The declaration text is lowercased only when the case box is off, matching
                    // how searchText was prepared above.
                    String cssText = ((CSSStyleRule) rule).getStyle().getCssText();
                    if (!caseCheck.isSelected()) {
                        cssText = cssText.toLowerCase();
                    }
                    if (cssText.indexOf(searchText) != -1) {
                        resultModel.addElement(rules.item(i));
                    }
                }
            } else if (rule instanceof CSSMediaRule) {
                filterRules(((CSSMediaRule) rule).getCssRules());
            }
        }
    }

    public String getHelpID() {
        return null;
    }

    protected HelpManager getHelpManager() {
        return null;
    }

    /**
     * Resets the texts of the labelled controls; the search field and the result list keep their
     * contents.
     */
    public void setLocalizedResources() {
        caseCheck.setText(CssEditorResources.getResourceString("find.dialog.case.check"));
        propertyCheck.setText(CssEditorResources.getResourceString("find.dialog.look.prop"));
        findButton.setText(CssEditorResources.getResourceString("find.dialog.find.btt"));
        showButton.setText(CssEditorResources.getResourceString("find.dialog.show.btt"));
        closeButton.setText(CssEditorResources.getResourceString("find.dialog.close.btt"));
        findLabel.setText(CssEditorResources.getResourceString("find.dialog.find.label"));
        resultLabel.setText(CssEditorResources.getResourceString("find.dialog.result.label"));
    }

    /**
     * A single label is reused for every row, so each call sets text, colors, font and enabled
     * state again from the list.
     */
    class StyleRuleRenderer extends JLabel implements ListCellRenderer {

        StyleRuleRenderer() {
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
         *      java.lang.Object, int, boolean, boolean)
         */
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            if (value instanceof CSSStyleRule) {
                setText(((CSSStyleRule) value).getSelectorText());
            }
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // A JLabel is not opaque by default, so without this the selection background would
            // not be painted.
            setOpaque(true);
            return this;
        }
    }
}
