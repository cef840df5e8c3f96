/*
 * Shows one CSS property, looked up by this panel's name, as a labelled check box and keeps it in
 * step with the current declaration. Ticking the box stores the value "true" and unticking removes
 * the property, while update reads the stored value back as a boolean.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.ui.CheckableCheckBox;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class CheckBoxPanel extends DefaultSimplePanel {
    private CheckableCheckBox checkBox;
    /**
     * One 10-point plain font, shared by every instance, is used for the label.
     */
    private static final Font font = new Font("System", Font.PLAIN, 10);

    public CheckBoxPanel(String str) {
        super(str);
        createGUI();
    }

    public CheckBoxPanel(CSSEditor cssEditor,
                         String str) {
        super(cssEditor, str);
        createGUI();
    }

    /**
     * Lays out the label and check box in one row. Both get the same insets and weightx 2.0
     * because one constraints object is reused with only gridx moved.
     */
    public void createGUI() {
        JLabel jLabel = new JLabel(getName());
        jLabel.setFont(font);
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        setLayout(layout);
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 2.0D;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(jLabel, gridBagConstraints);
        add(jLabel);
        checkBox = new CheckableCheckBox();
        gridBagConstraints.gridx++;
        layout.setConstraints(checkBox, gridBagConstraints);
        add(checkBox);
        addListeners();
    }

    private void addListeners() {
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Without a stylesheet there is nothing to write to, so the click changes only the
                // box.
                if (owner.getCSS() == null) {
                    return;
                }
                CSS2Property cSS2Property = CssValueProcessor.getProperty(getName());
                if (!checkBox.isSelected()) {
                    // Writes happen only when owner.isNotUpdate() returns true; otherwise the box
                    // changes but the declaration does not.
                    if (owner.isNotUpdate()) {
                        owner.getCSS().removeAttribute(cSS2Property, owner.getCurrentDeclaration());
                    }
                } else if (owner.isNotUpdate()) {
                    owner.getCSS().setAttribute(cSS2Property, "true", owner.getCurrentDeclaration());
                }
            }
        });
    }

    private void uncheck() {
        checkBox.setSelected(false);
    }

    public void changeLocale() {
    }

    public void setEnabled(boolean boolEnabled) {
        checkBox.setEnabled(boolEnabled);
    }

    public void update() {
        if (owner.getCurrentDeclaration() == null || owner.getCSS() == null) {
            return;
        }
        // Unchecking first means a declaration without this property shows an empty box.
        uncheck();
        Value value = owner.getCSS().getAttribute(CssValueProcessor.getProperty(getName()), owner.getCurrentDeclaration());
        if (value != null) {
            boolean checked = value.getValueAsBoolean();
            checkBox.setSelected(checked);
        }
    }
}
