/*
 * Base for editor actions that find their target through the active TextEditorKit rather than the
 * event source. Both lookups return null when no kit is active. By default every action is enabled
 * for any editor and has a null label.
 */
package com.zalbenix.text.actions;

import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.EditorContext;
import com.zalbenix.text.TextEditorKit;
import com.zalbenix.ui.Labeled;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

/**
 *  EditorActions<ul>
 *  <li>extend javax.swing.text.TextAction
 *  <li>implement Labeled
 *  </ul>
 */
public abstract class EditorAction
  extends TextAction
  implements Labeled, CustomAction
{
  public EditorAction(String name)
  {
    super(name);
  }

  /**
   * return the editor view involved in firing the action
   */
  protected AbstractXMLEditorPane getEditorView(ActionEvent e)
  {
    TextEditorKit kit = TextEditorKit.getActiveKit();
    return (kit != null ? kit.getEditorContainer() : null);
  }

  /**
   * return the editor involved in firing the action
   */
  protected EditorContext getTextEditor(ActionEvent e)
  {
    return getCurrentTextEditor();
  }

  protected EditorContext getCurrentTextEditor()
  {
    TextEditorKit kit = TextEditorKit.getActiveKit();
    return (kit != null ? kit.getViewContainer() : null);
  }

  public boolean isEnabledFor(EditorContext editor)
  {
    return true;
  }

  public void fireTooltipChange()
  {
    // The old and new values differ, so the change event always fires and listeners can refresh
    // the tooltip.
    this.firePropertyChange("updatetooltiptext",
      Boolean.FALSE, Boolean.TRUE);
  }

  public String getLabel()
  {
    return null;
  }

}
