package com.zalbenix.text.actions;

import com.zalbenix.text.EditorContext;

import javax.swing.Action;

/**
 * An editor action whose enabled state and tooltip follow the editor it acts on.
 */
public interface CustomAction extends Action
{
  public boolean isEnabledFor(EditorContext editor);

  public void fireTooltipChange();
}
