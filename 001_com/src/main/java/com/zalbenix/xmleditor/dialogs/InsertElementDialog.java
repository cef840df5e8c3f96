package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorContext;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.dialogs.ChooserHost;
import com.zalbenix.text.dialogs.filter.Filter;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/** This class is a dialog-wrapper for a ChooseElementDialog. */
public class InsertElementDialog extends HelpEnabledDialog implements ActionListener, LocaleListener, UILafActionListener, ChooserHost.InsertionListener {

    /**
     * This stays "cancel" until insertionPerformed sets it to "insert". Callers read it through
     * getUserAction once the dialog has closed.
     */
    String userAction = "cancel";
    ChooseElementDialog chooserPanel;
    Frame owner;

    public InsertElementDialog(Frame owner, boolean modal) {
        super(owner, modal);
        
        this.owner = owner;

        chooserPanel = new ChooseElementDialog(this, ResourceManager.getInstance(), XmlEditorSettings.getInstance());
        // This dialog is the insertion listener, so insertionPerformed runs when the chooser
        // reports an insertion.
        chooserPanel.setInsertionListener(this);
        
        // Enter in the dialog triggers the chooser's insert button.
        getRootPane().setDefaultButton(chooserPanel.getInsertButton());

        getContentPane().add(chooserPanel, BorderLayout.CENTER);
        setLocalizedResources();
        setHelpInfo();
        // Packing comes before centering, so the dialog is centered at its final size.
        pack();
        setLocationRelativeTo(owner); // to have it centered for the parent
    }

    public void showInsertInlineElementDialog(EditableElement elem, int start, int end) {
        EditorDocument ed = (EditorDocument) elem.getDocument();
        // The title and insertion info are updated even if the dialog is already visible; show()
        // runs only when it is hidden.
        setTitleInfo(ResourceManager.getResourceString("chooseelement.dialogtitle"), NodeUtils.getDisplayName(elem));
        chooserPanel.setInsertionInfo();
        if(!isVisible()) {
            show();
        }
    }

    public void showInsertElementDialog(XmlElement elem) {
        EditorDocument ed = (EditorDocument) elem.getDocument();
        setTitleInfo(ResourceManager.getResourceString("chooseelement.dialogtitle"), NodeUtils.getDisplayName(elem));
        chooserPanel.setInsertionInfo();
        if(!isVisible()) {
            show();
        }
    }

    /** Installs the internal chooser on the given context.
     *
     * @param de the editor context
     */
    public void install(EditorContext de) {
        if (chooserPanel != null) {
                chooserPanel.install(de);
        }
    }

    /** Deinstalls the internal chooser.
     */
    public void deinstall() {
        if (chooserPanel != null) {
            chooserPanel.deinstall();
        }
    }

    /** Sets the filter of the internal dialog.
     *
     * @param filter filter
     */
    public void setFilter(Filter filter) {
        if (chooserPanel != null) {
            chooserPanel.setFilter(filter);
        }
    }

    /** Sets the title of this window.
     * @param str1 the beginning of the title
     * @param str2 the qualifier of the title
     */
    public void setTitleInfo(String str1, String str2) {
        setTitle(str1 + "  " + str2);
    }

    public void show() {
        // The insert button is restored as default if something cleared it since construction.
        if ( getRootPane().getDefaultButton() == null )
            getRootPane().setDefaultButton(chooserPanel.getInsertButton());

        // The native peer is created before the element list is asked for focus.
        if( !isDisplayable() )
            addNotify();

        chooserPanel.focusOnElementsList();

        super.show();
    }

    /** Handles Actionlistener events.
     *
     * @param event event
     */
    public void actionPerformed(ActionEvent event) {
        // Only the "cancel" command closes the dialog here, recording the user action as cancel.
        if ("cancel".equals(event.getActionCommand())) {
            userAction = "cancel";
            dispose();

        }
    }

    public void insertionPerformed() {
        userAction="insert";
        // A modeless dialog stays open after an insertion, so the user can insert again.
        if (isModal()) dispose();
    }

    protected void setHelpInfo() {
        HelpFrame.getInstance().enableHelpKey(this, "choose.element");
    }

    protected void disableHelpInfo(){
        HelpFrame.getInstance().disableHelpKey(this);
    }

    public String getUserAction() {
        return userAction;
    }

    public void clear() {
        chooserPanel.clear();
    }


    // *****************************************************************
    // Propagating from chooserPanel
    // *****************************************************************

    /** Inherited, will refresh the pop-up menus and labels
     */
    public void localeChanged(LocaleEvent e) {
        // The chooser is localized first. Help is unregistered while this dialog's resources are
        // reset.
        chooserPanel.localeChanged(e);
        disableHelpInfo();
        setLocalizedResources();
        setHelpInfo();
    }

    /** Localize this.
     */
    public void setLocalizedResources() {
    }

    /** Inherited, nothing done.
     */
    public void beforeLAFAction() {}

    /** Inherited, this will refresh the look and feel of all components.
     */
    public void afterLAFAction() {
        SwingUtilities.updateComponentTreeUI(this); /* updating all components */
        validate();
        pack();
    }

    public String getHelpID() {
        return "";
    }



}
