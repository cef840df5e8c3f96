package com.zalbenix.sourceview.xml;

import com.zalbenix.sourceview.SourcePaneUI;
import com.zalbenix.ui.KeymapWrapper;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

public class XMLSourcePaneUI extends SourcePaneUI
{
    protected static KeymapWrapper actionKeymap;

    public static ComponentUI createUI(JComponent c) {
        return new XMLSourcePaneUI();
    }

    static {
        // Any Throwable is only printed. In that case actionKeymap stays null, and getKeymap and
        // createKeymap return null.
        try {
            //make sure that the parent class' Actions are included
            Keymap keymap =  JTextComponent.addKeymap(XMLSourcePane.DEFAULT_KEYMAP, keymapWrapper);
            actionKeymap = new KeymapWrapper(XMLSourcePane.DEFAULT_KEYMAP, keymap);
            Action[] actions = getActions();
            actionKeymap.bindActions(actions);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the keymap of this UI.
     */
    public static Keymap getKeymap()
    {
        return actionKeymap;
    }


    /**
     * Fetch the editor kit to use for the given text component.
     */
    public EditorKit getEditorKit(JTextComponent c)
    {
        // Components that are not JEditorPane instances fall back to the single kit shared by all
        // XML panes.
        if (c instanceof JEditorPane) {
            return ((JEditorPane) c).getEditorKit();
        } else {
            return XMLSourcePane.sharedXMLEditorKit;
        }
    }


    /**
     * Fetch the keymap for the editor.
     */
    protected Keymap createKeymap()
    {
        // Every pane gets the same static keymap instance, not a per-pane copy.
        return actionKeymap;
    }

    /**
     * Fetches the actions of the shared XML editor kit.
     */
    public static Action[] getActions()
    {
        // Reads XMLSourcePane.sharedXMLEditorKit, so that field must be initialized before this
        // class's static block runs.
        return XMLSourcePane.sharedXMLEditorKit.getActions();
    }
}
