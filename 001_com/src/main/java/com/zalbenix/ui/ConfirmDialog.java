/*
 * Builds a modal confirmation dialog with a message, a checkbox and either an OK button or Yes and
 * No buttons. The checkbox starts from a boolean property when a property source and key are
 * given, and show() writes its state back after the dialog closes. Only the Yes button sets the
 * confirmed flag; OK, No and Escape simply dispose the dialog.
 */
package com.zalbenix.ui;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An OK or YES/NO dialog with a message and a checkbox whose state can be
 * stored in a boolean property.
 */
public class ConfirmDialog extends JDialog {
    /**
     * Message types for the last constructor argument; any value other than YES_NO_TYPE gives the
     * OK layout.
     */
    public static short OK_TYPE = 0, YES_NO_TYPE = 1;

    private JButton okButton, yesButton, noButton;
    private JCheckBox checkBox;
    private JLabel messageLabel;
    /**
     * Set only by the Yes button, so it stays false in the OK layout and after No or Escape.
     */
    private boolean confirmed = false;
    private PropertiesSource properties;
    private ResourcesSource resources;
    private String propertyKey;

    /**
     * Shorter form that always builds the OK-only layout.
     */
    public ConfirmDialog(final Frame frame, final String message, String checkBoxText,
            final String title, final PropertiesSource properties, ResourcesSource resources, final String propertyKey) {
        this(frame, message, checkBoxText, title, properties, resources, propertyKey, OK_TYPE);
    }

    public ConfirmDialog(final Frame frame, final String message, String checkBoxText,
            final String title, final PropertiesSource properties, ResourcesSource resources, final String propertyKey,
            short messageType) {
        // The dialog is modal, so show() blocks until a button or Escape disposes it.
        super(frame, title, true);
        this.properties = properties;
        this.resources = resources;
        this.propertyKey = propertyKey;
        messageLabel = new JLabel(message);
        checkBox = new JCheckBox(checkBoxText);
        // keyListener is a field initializer, which runs before this constructor body, so it is
        // already set; adding it to both the dialog and the checkbox lets Escape close the dialog
        // whichever has focus.
        checkBox.addKeyListener(keyListener);
        addKeyListener(keyListener);
        boolean propertyValue = false;
        if (properties != null && propertyKey != null) {
            propertyValue = properties.getPropertyAsBoolean(propertyKey);
        }
        checkBox.setSelected(propertyValue);
        AbstractAction outerAction = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        };
        if (messageType == YES_NO_TYPE) {
            // Button labels come from resources without a null check, so a null resources source
            // throws a NullPointerException here.
            yesButton = new JButton(resources.getResourceAsString("global.yes"));
            noButton = new JButton(resources.getResourceAsString("global.no"));
            yesButton.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    confirmed = true;
                    dispose();
                }
            });
            noButton.addActionListener(outerAction);
        } else {
            okButton = new JButton(resources.getResourceAsString("global.ok"));
            okButton.addActionListener(outerAction);
        }
        // In the Yes/No layout okButton is still null at this point; the default button is set
        // again after the buttons are laid out.
        getRootPane().setDefaultButton(okButton);
        // layout components
        Container container = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        container.setLayout(layout);
        constraints.insets = new Insets(5, 5, 5, 5);
        // One column with 5-pixel padding: the message in row 0, the checkbox in row 1 and the
        // right-aligned button panel in row 2.
        constraints.gridx = constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.CENTER;
        layout.setConstraints(messageLabel, constraints);
        container.add(messageLabel);
        constraints.gridy++;
        layout.setConstraints(checkBox, constraints);
        container.add(checkBox);
        constraints.gridy++;
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        if (messageType == YES_NO_TYPE) {
            panel.add(yesButton);
            panel.add(noButton);
            // Enter in the Yes/No layout presses Yes, which confirms.
            getRootPane().setDefaultButton(yesButton);
        } else {
            panel.add(okButton);
            getRootPane().setDefaultButton(okButton);
        }
        layout.setConstraints(panel, constraints);
        container.add(panel);
        pack();
        setLocationRelativeTo(frame);
    }

    public boolean isChecked() {
        return checkBox.isSelected();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Because the dialog is modal, super.show() returns only after it is disposed, so the checkbox
     * state is saved however the dialog was closed, including by No or Escape.
     */
    public void show() {
        super.show();
        if (properties != null && propertyKey != null) {
            properties.setBooleanProperty(propertyKey, isChecked());
        }
    }

    KeyAdapter keyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
            handleEscape(evt);
        }

        public void keyReleased(KeyEvent evt) {
            handleEscape(evt);
        }

        public void keyTyped(KeyEvent evt) {
            handleEscape(evt);
        }

        // Typed events report VK_UNDEFINED as their key code, so only the pressed and released
        // events can match Escape.
        void handleEscape(KeyEvent evt) {
            if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) dispose();
        }
    };

}
