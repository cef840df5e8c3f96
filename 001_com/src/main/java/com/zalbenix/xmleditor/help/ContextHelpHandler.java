package com.zalbenix.xmleditor.help;

import com.zalbenix.text.XmlElement;
import com.zalbenix.ui.HelpDispatcher;
import com.zalbenix.utils.HelpSetLoader;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.SelectionInfoDialog;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.zalbenix.xmleditor.tree.XmlElementTree;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;

import javax.help.HelpBroker;
import javax.help.plaf.basic.BasicCursorFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
 * This class handles tracking of the Object for help & displaying it.
 */
public class ContextHelpHandler extends HelpDispatcher {

    /** DialogBox in which Info will be shown. */
    protected SelectionInfoDialog dialog;
    protected XmlElement currentElement;

    public ContextHelpHandler(HelpBroker hb) {
        super(hb, XMLEditor.getInstance());
        dialog = new SelectionInfoDialog(null, true);
    }

    /**
     * Resolves the document element at the tracked location, if any, and
     * shows the help for it, or else for the tracked component itself.
     */
    public void showHelpAt(HelpDispatcher.TrackedObject to, HelpSetLoader helpSetLoader) {
        // A null tracked object shows nothing, not even the no-help message.
        if (to == null) {
            return;
        }

        Object obj = to.getObject();
        // Objects that are not Components are ignored and no help is shown.
        if (obj instanceof Component) {
            int x = to.getX();
            int y = to.getY();
            Component source;
            // The tracked x and y are relative to the source; when the source is not a Component,
            // the main frame is taken as the reference.
            if (to.getSource() instanceof Component) {
                source = (Component)to.getSource();
            } else {
                source = XMLEditor.getInstance().getFrame();
            }
            // Element lookup below needs coordinates local to the tracked component, not to the
            // source.
            Point p = SwingUtilities.convertPoint(source, x, y, (Component)obj);
            x = p.x;
            y = p.y;

            // Cleared first so an element found on an earlier call is never reused.
            currentElement=null;
            // If it's an XmlElementTree:
            if (obj instanceof XmlElementTree) {
                XmlElementTree tree = (XmlElementTree)obj;
                currentElement=tree.getNodeForLocation(x,y);
            }
            // If it's a XMLEditorPane
            else if (obj instanceof XMLEditorPane) {
                currentElement=((XMLEditorPane)obj).getElementAtPoint(p).getLastChild();
            }
            if (currentElement != null) {
                // showHelpFor reads only the tracked object, so the coordinates 1, 1 are not used.
                showHelpFor(new HelpDispatcher.TrackedObject(currentElement, source, 1, 1), helpSetLoader);
            } else {
                showHelpFor(new HelpDispatcher.TrackedObject(obj, source, 1, 1), helpSetLoader);
            }
        }
    }

    /**
     * Shows the help for an UI-component or document element.
     * If no help id can be found, a message dialog is shown instead.
     */
    public void showHelpFor(HelpDispatcher.TrackedObject to, HelpSetLoader helpSetLoader) {
        // Without a help broker or tracked object this returns silently, without the message
        // dialog.
        if (helpBroker == null || to == null)  return;

        String helpId = null;
        Object target = to.getObject();

        // The arrow button of a combo box takes its help id from the combo box's name.
        if (target instanceof MetalComboBoxButton)
            helpId = ((MetalComboBoxButton)target).getComboBox().getName();
        else if (target instanceof JComponent) {
            helpId = ((JComponent)target).getName();
            // Walks up the parents until one has a name; a JDialog parent contributes its content
            // pane's name instead.
            while (helpId == null && target != null) {
                target = ((Component)target).getParent();
                if (target instanceof JDialog && ((JDialog)target).getContentPane().getName() != null) {
                    helpId = ((JDialog)target).getContentPane().getName();
                } else if (target != null) {
                    helpId = ((Component)target).getName();
                }
            }
        }
        else if (target instanceof XmlElement)
        {
            helpId = ((XmlElement)target).getContent3();
        }

        // Still not resolved ? try to get it from the associated component.
        if (helpId == null) {
            while (target != null && (! (target instanceof Component)
                    || ((Component)target).getName() == null)) {
                if (target instanceof Component)
                    target = ((Component)target).getParent();
                else
                    target = null;
            }
        }

        // With no target left there is nothing to read a name from, so the user gets the no-help
        // message.
        if (target == null) {
            JOptionPane.showMessageDialog(component, ResourceManager.getResourceString("HELPID_MESSAGE")
                                          , ResourceManager.getResourceString("HELPID_TITLE"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        try {
            String ref1=null;
            // An id found earlier wins over the target's own name.
            if (helpId != null) {
                ref1=helpId;
            } else {
                ref1=((Component)target).getName();
            }
            if (ref1 != null) {
                String resolvedTarget = null;
                // Without a loader, the raw id goes to the broker unchanged.
                if (helpSetLoader != null)
                    resolvedTarget = helpSetLoader.resolveTarget(ref1);

                // The raw id is used when the loader cannot map it.
                if (resolvedTarget != null) {
                    helpBroker.setCurrentID(resolvedTarget);
                } else {
                    helpBroker.setCurrentID(ref1);
                }
                helpBroker.setDisplayed(true);
            } else {
                JOptionPane.showMessageDialog(component, ResourceManager.getResourceString("HELPID_MESSAGE")
                                              , ResourceManager.getResourceString("HELPID_TITLE"), JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (Exception e) {

            // Any failure, such as an id unknown to the help set, ends in the same message as a
            // missing id.
            JOptionPane.showMessageDialog(component, ResourceManager.getResourceString("HELPID_MESSAGE"),
                                          ResourceManager.getResourceString("HELPID_TITLE"), JOptionPane.INFORMATION_MESSAGE);
        }

    }


    /**
     * This method launches the ContextHelp mode. It calls {@link #showHelpAt}
     * with the item under the pointer. If no help is available then
     * a simple dialog box is displayed in order to give some indication.
     *
     * @param helpSetLoader used to resolve help ids, may be null.
     *
     * @see #showHelpFor
     */
    public void enterHelpMode(HelpSetLoader helpSetLoader) {
        // The cursor comes from the UI defaults first, then the JavaHelp on-item cursor, then the
        // hand cursor.
        Cursor cursor = (Cursor)UIManager.get("HelpOnItemCursor");
        if (cursor == null) {
            cursor = BasicCursorFactory.getOnItemCursor();
        }
        if (cursor == null)
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

        if (cursor != null)
            setHelpCursor(component, cursor);

        // The help cursor stays set while the tracked object is polled and its help is shown.
        showHelpAt(pollTrackedObject(), helpSetLoader);

        // The cursors are restored once showHelpAt returns, also when nothing was tracked.
        if (cursor != null)
            restoreCursors(component);
    }

}
