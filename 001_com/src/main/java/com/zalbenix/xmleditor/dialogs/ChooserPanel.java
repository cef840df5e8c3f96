package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorContext;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.dialogs.filter.Filter;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This panel holds a ChooseElementDialog without a dialog window around it. It registers under the
 * same help id, "choose.element", as InsertElementDialog.
 */
public class ChooserPanel extends JPanel implements LocaleListener, UILafActionListener {

    /**
     * The default action starts as CLOSE, whose value is "cancel".
     */
    String defaultAction = CLOSE;
    ChooseElementDialog chooser;

    public ChooserPanel() {
        // The chooser is built without an owner argument, unlike the one inside
        // InsertElementDialog.
        chooser = new ChooseElementDialog(ResourceManager.getInstance(), XmlEditorSettings.getInstance());
        setLayout(new BorderLayout());
        add(chooser, BorderLayout.CENTER);
        setHelpInfo();
    }

    final static Dimension zeroSize = new Dimension(0,0);

    public void setInsertInlineElement(EditableElement elem, int start, int end) {
        // Only the chooser's insertion info is reset; the arguments are not passed on.
        chooser.setInsertionInfo();
    }

    public void setInsertElement(XmlElement elem) {
        chooser.setInsertionInfo();
    }

    /** Installs the internal chooser on the given context.
     *
     * @param de the editor context
     */
    public void install(EditorContext de) {
        if (chooser != null) {
                chooser.install(de);
        }
    }

    /** Deinstalls the internal chooser.
     */
    public void deinstall() {
        if (chooser != null) {
            chooser.deinstall();
        }
    }

    /** Sets the filter of the internal dialog.
     *
     * @param filter filter
     */
    public void setFilter(Filter filter) {
        if (chooser != null) {
            chooser.setFilter(filter);
        }
    }



    protected void setHelpInfo() {
        HelpFrame.getInstance().enableHelpKey(this, "choose.element");
    }

    protected void disableHelpInfo(){
        HelpFrame.getInstance().disableHelpKey(this);
    }

    public void clear() {
        chooser.clear();
    }

    public final static String CLOSE = "cancel";
    public final static String INSERT_AND_CLOSE = "insertandclose";

    /** Inherited, will refresh the pop-up menus and labels
     */
    public void localeChanged(LocaleEvent e) {
        chooser.localeChanged(e);
        // Help is registered again after the chooser has been localized.
        disableHelpInfo();
        setHelpInfo();
    }


    /** Inherited, nothing done.
     */
    public void beforeLAFAction() {}

    /** Inherited, this will refresh the look and feel of all components.
     */
    public void afterLAFAction() {
        // There is no pack() here: a panel is sized by its container, not by itself.
        SwingUtilities.updateComponentTreeUI(this); /* updating all components */
        validate();
    }

    public String getHelpID() {
        return "";
    }


}
