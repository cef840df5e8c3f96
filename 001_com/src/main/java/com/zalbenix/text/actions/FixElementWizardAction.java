/*
 * Opens a FixElementWizard for the node selected in the editor pane, owned by the window that
 * contains the pane; nothing happens when the event yields no pane or no node is selected.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.dialogs.FixElementWizard;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Opens the fix element wizard for the selected node.
 */
public class FixElementWizardAction extends EditorAction {
    public FixElementWizardAction() {
        super("fixelementwizard");
    }

    public void actionPerformed(ActionEvent e) {
        AbstractXMLEditorPane textpane = getEditorView(e);
        if (textpane == null) {
            return;
        }
        XmlEditorModel node = textpane.getSelectedNode();
        if(node == null) {
            return;
        }
        final Window window =
            SwingUtilities.getWindowAncestor(textpane);
        FixElementWizard wizard = null;
        // The wizard constructor takes its owner as a Frame or a Dialog, and any window that is
        // not a Frame is cast to Dialog.
        if (window instanceof Frame) {
            wizard = new FixElementWizard(
                (Frame)window, textpane.getResources(),textpane.getSettings());
        } else {
            wizard = new FixElementWizard(
                (Dialog)window, textpane.getResources(),textpane.getSettings());
        }
        // The wizard gets the pane's resources and settings when it is built and the node only
        // here.
        wizard.openFor(node);
    }
}
