/*
 * Base class for one-line property editors. Each row shows a fixed-size label with the panel name,
 * a text field and a Set button, and a subclass supplies a detailed dialog. The Set button builds
 * the dialog the first time through createDialog, then calls refreshDialog and shows it on every
 * click. Typing in the text field writes the attribute named by getName() to the owner's current
 * declaration after each key release.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.MorphonValues;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class MultiPanel extends DefaultSimplePanel {

    protected JTextField valueField;
    protected JButton setButton;
    protected JDialog dialog = null;
    /**
     * Shared by every panel and by the subclass dialogs' controls.
     */
    protected static final Font defaultFont = new Font("System", Font.PLAIN, 10);

    protected  MorphonValues settings = MorphonValues.getInstance();

    public MultiPanel(String id) {
        super(id);
        buildUi();
    }

    public MultiPanel(CSSEditor owner, String id) {
        super(owner, id);
        // The name is set before buildUi because buildUi labels the row with getName().
        setName(id);
        buildUi();
    }

    protected abstract void createDialog();

    protected abstract void refreshDialog();

    /**
     * The same size is returned for preferred, minimum and maximum, so the label stays 115×25
     * whatever its text.
     */
    final static Dimension labelSize = new Dimension(115, 25);

    private void buildUi() {
        setLayout(new GridLayout(1, 1));
        Box box = Box.createHorizontalBox();
        add(box);
        valueField = new JTextField();
        setButton = new JButton(CssEditorResources.getResourceString("GENERIC_BTT_SET"));
        JLabel label = new JLabel(getName()) {
            public Dimension getPreferredSize() {
                return labelSize;
            }
            public Dimension getMinimumSize() {
                return labelSize;
            }
            public Dimension getMaximumSize() {
                return labelSize;
            }
        };
        label.setFont(defaultFont);
        box.add(label);
        box.add(Box.createHorizontalStrut(5));
        box.add(valueField);
        box.add(Box.createHorizontalStrut(5));
        box.add(setButton);
        box.add(Box.createHorizontalStrut(5));

        // The dialog is created once and reused; refreshDialog runs before each show so that it
        // opens reset.
        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (dialog == null)
                    createDialog();
                refreshDialog();
                dialog.show();
            }
        });
        valueField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                // An empty field removes the attribute instead of setting an empty value.
                if (valueField.getText().equals("")) {
                    owner.getCSS().removeAttribute(getName(), owner.getCurrentDeclaration());
                } else {
                    try {
                        owner.getCSS().setAttribute(
                            getName(),
                            valueField.getText(),
                            owner.getCurrentDeclaration());
                    } catch (Exception dex) {
                        // A rejected value turns the field red until a later keystroke saves
                        // successfully or the field is emptied.
                        valueField.setBackground(Color.red);
                        return;
                    }
                }
                valueField.setBackground(Color.white);
            }
        });
    }
}
