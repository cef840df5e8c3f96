/*
 * Pairs a read-only text field with a button in one row, optionally preceded by a label. Callers
 * fill the field through setText, attach behavior to the button with addButtonListener, and may
 * make the field editable; the button does nothing until a listener is added.
 */
package com.zalbenix.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// a text field combined with an additional button

public class BrowseField extends JPanel {
  JLabel label;
  JTextField textField;
  JButton button;

  /**
   * Empty field and a button labelled "..."; no label is created, so setLabel has no effect.
   */
  public BrowseField() {
    this("", "...");
  }

  public BrowseField(String text, String buttontext) {
    GridBagLayout gridbaglayout = new GridBagLayout();
    GridBagConstraints gridbagconstraints = new GridBagConstraints();
    setLayout(gridbaglayout);
    gridbagconstraints.fill = GridBagConstraints.BOTH;
    gridbagconstraints.anchor = GridBagConstraints.WEST;
    // RELATIVE makes the field next-to-last in the row so the button, set to REMAINDER, ends it;
    // weightx 1 gives the field all extra width.
    gridbagconstraints.gridwidth = GridBagConstraints.RELATIVE;
    gridbagconstraints.weightx = 1.0D;
    gridbagconstraints.gridy = 0;

    textField = new JTextField(text);
    textField.setEditable(false);
    textField.setBorder(BorderFactory.createEtchedBorder());
    gridbaglayout.setConstraints(textField, gridbagconstraints);
    add(textField);

    gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridbagconstraints.weightx = 0.0D;
    button = new JButton(buttontext);
    gridbaglayout.setConstraints(button, gridbagconstraints);
    add(button);
    return;
  }

  public BrowseField(String label_text, String text, String buttontext) {
    GridBagLayout gridbaglayout = new GridBagLayout();
    GridBagConstraints gridbagconstraints = new GridBagConstraints();

    setLayout(gridbaglayout);
    gridbagconstraints.fill = GridBagConstraints.BOTH;
    gridbagconstraints.anchor = GridBagConstraints.WEST;
    gridbagconstraints.gridy = 0;

    // The label keeps its preferred width with weightx 0, and the field between label and button
    // takes all extra width.
    gridbagconstraints.weightx = 0.0D;
    label = new JLabel(label_text);
    gridbaglayout.setConstraints(label, gridbagconstraints);
    add(label);

    gridbagconstraints.weightx = 1.0D;
    textField = new JTextField(text);
    textField.setEditable(false);
    textField.setBorder(BorderFactory.createEtchedBorder());
    gridbaglayout.setConstraints(textField, gridbagconstraints);
    add(textField);

    gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridbagconstraints.weightx = 0.0D;
    button = new JButton(buttontext);
    gridbaglayout.setConstraints(button, gridbagconstraints);
    add(button);
    return;
  }

  public void setText(String text) {
    textField.setText(text);
    return;
  }

  public String getText() {
    return textField.getText();
  }

  /**
   * label is null when a constructor without label text was used, so the call is ignored.
   */
  public void setLabel(String text) {
    if (label != null) label.setText(text);
    return;
  }

  public void setEditable(boolean editable) {
    textField.setEditable(editable);
    return;
  }

  public void addButtonListener(ActionListener actionlistener) {
    button.addActionListener(actionlistener);
    return;
  }

  /**
   * Enables or disables only the field and the button; the label and the panel's own enabled flag
   * are left as they are.
   */
  public void setEnabled(boolean enabled) {
    button.setEnabled(enabled);
    textField.setEnabled(enabled);
    return;
  }
}
