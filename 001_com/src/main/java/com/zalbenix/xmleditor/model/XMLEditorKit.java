package com.zalbenix.xmleditor.model;

import com.zalbenix.text.TextEditorKit;
import com.zalbenix.text.views.TextViewDrawing;
import com.zalbenix.xmleditor.model.actions.EditorKitActions;
import com.zalbenix.xmleditor.views.PluginPseudoViewFactory;

import javax.swing.Action;
import javax.swing.text.TextAction;
import javax.swing.text.ViewFactory;

/**
 * Editor kit that adds the XML editor actions and its own view factory.
 */
public class XMLEditorKit extends TextEditorKit
{
    /**
     * Runs once when the class loads, before any kit is created.
     */
    static
    {
        TextViewDrawing.applyHost(new PluginPseudoViewFactory());
    }

    /**
     * Each kit has its own view factory instance.
     */
    private PluginEditorKit viewFactory = new PluginEditorKit();

    /**
     * Return the editor view factory to be used with the
     * document.
     */
    public ViewFactory getViewFactory()
    {
        return viewFactory;
    }

    /**
     * Registers the target with the editor actions when it is an
     * editing pane.
     *
     * @param target the target object being activated
     */
    public void setTargets(Object target)
    {
        super.setTargets(target);
        // Only editing panes are handed to the shared EditorKitActions instance; other targets get
        // just the inherited handling.
        if (target instanceof TextEditorComponent)
        {
            TextEditorComponent editor = (TextEditorComponent) target;
            // Prepare action singleton to handle the text pane
            EditorKitActions actions = EditorKitActions.getInstance();
            actions.setEditor(editor);
        }
    }

    /**
     * Unregisters the target from the editor actions when it is an
     * editing pane.
     *
     * @param target the target object being deactivated
     */
    protected void clearTargets(Object target)
    {
        super.clearTargets(target);
        if (target instanceof TextEditorComponent)
        {
            TextEditorComponent editor = (TextEditorComponent) target;
            EditorKitActions actions = EditorKitActions.getInstance();
            actions.clearEditor(editor);
        }
    }

    /**
     * Fetch the commands list for the editor.  This is
     * the list of commands supported by the plugged-in
     * editor kit augmented with the editor actions
     *
     * @return the list
     */
    public Action[] getActions()
    {
        // With TextAction.augmentList, an editor action with the same name as an inherited action
        // replaces it.
        return TextAction.augmentList(super.getActions(),
                EditorKitActions.getActions());
    }
}
