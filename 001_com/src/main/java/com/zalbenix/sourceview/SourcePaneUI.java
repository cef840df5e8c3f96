/*
 * An editor-pane UI that gives every source pane one keymap, built once when the class loads. The
 * keymap is a child of the default text keymap, wrapped and filled with bindings whose actions
 * come from a source editor kit. installKeyboardActions hands that shared keymap to each
 * component.
 */
package com.zalbenix.sourceview;

import com.zalbenix.ui.KeymapWrapper;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicEditorPaneUI;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

/**
 * A com.zalbenix.sourceview UI implementation.
 */
public class SourcePaneUI extends BasicEditorPaneUI
{
    protected static KeymapWrapper keymapWrapper;
    /**
     * Used only for its action list; its styles, and so its view factory, are null.
     */
    protected static EditorKit editorKit = new SourceEditorKit()
	{ public SourceStyles getStyles() { return null; } };

    static
    {
	try
	    {
		Keymap parent = JTextComponent.getKeymap(JTextComponent.DEFAULT_KEYMAP);
		Keymap k = JTextComponent.addKeymap(SourcePane.DEFAULT_KEYMAP, parent);
		keymapWrapper = new KeymapWrapper(SourcePane.DEFAULT_KEYMAP, k);

		String prefix = getPrefix();
		Action[] actions = getActions();
		// Look-and-feel bindings under "EditorPane.keyBindings" load first when present, then the
		// three SourceViewKeymaps tables.
		Object o = UIManager.get(prefix + ".keyBindings");
		if (o != null && o instanceof JTextComponent.KeyBinding[])
		    {
			JTextComponent.KeyBinding[] binds = (JTextComponent.KeyBinding[]) o;
			JTextComponent.loadKeymap(keymapWrapper, binds, actions);
		    }

		JTextComponent.loadKeymap(keymapWrapper,
					  SourceViewKeymaps.wordKeyBindings, actions);
		JTextComponent.loadKeymap(keymapWrapper,
					  SourceViewKeymaps.fullKeyBindings, actions);
		JTextComponent.loadKeymap(keymapWrapper,
					  SourceViewKeymaps.basicKeyBindings, actions);
		keymapWrapper.setDefaultAction(new DefaultEditorKit.DefaultKeyTypedAction());
		if (SourceViewKeymaps.noFilters.length > 0)
		    keymapWrapper.loadFilters(SourceViewKeymaps.noFilters, actions);
		keymapWrapper.addActions(getActions());
	    }
	catch (Throwable ex)
	    {
		// A failure is only printed, which can leave keymapWrapper null or partly loaded.
		ex.printStackTrace();
	    }
    }

    public static ComponentUI createUI(JComponent c)
    {
        return new SourcePaneUI();
    }

    public static Action[] getActions()
    {
        return editorKit.getActions();
    }

    protected void installKeyboardActions()
    {
        // The per-component keymap is replaced by the shared one, so bindings added to it reach
        // every pane.
        getComponent().setKeymap(createKeymap());
    }

    protected Keymap createKeymap()
    {
	return keymapWrapper;
    }

    protected static String getPrefix() { return "EditorPane"; }

}
