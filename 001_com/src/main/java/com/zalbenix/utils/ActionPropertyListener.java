/*
 * Keeps one Swing button in step with an Action by turning property-change events from that Action
 * into calls on the button. Menu items take the label text and the "dialog_active" selection
 * state. Other buttons take tooltips built with the action's accelerator text, and every button
 * follows "enabled".
 */
package com.zalbenix.utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;

import com.zalbenix.ui.ActionMenuItem;

public class ActionPropertyListener implements PropertyChangeListener
{

	/**
	 * Set once in the constructor and read by every event branch.
	 */
	AbstractButton button;

	public ActionPropertyListener(AbstractButton b)
	{
		button = b;
	}

	// Implementation of the PropertyChangeListener interface
	// react to bound property changes by updating the button.
	public void propertyChange(PropertyChangeEvent e)
	{
		String propertyName = e.getPropertyName();
		if (propertyName.equals("Label"))
		{
			String text = (String) e.getNewValue();
			if (button instanceof JMenuItem)
			{
				((JMenuItem) button).setText(text);
			}
		}
		else if (propertyName.equals("Tooltip"))
		{
			if (button instanceof JMenuItem)
			{
				// Menu items ignore tooltip changes here, so only non-menu buttons get the tip.
				return;
			}
			String acceltext = null;
			// The event source is cast to Action so that its "Accelerator" text can be passed
			// along with the tip.
			Action a = (Action) e.getSource();
			if (a != null)
			{
				acceltext = (String) a.getValue("Accelerator");
			}
			String tip = (String) e.getNewValue();
			MenuBuilder.setTooltip(button, tip, acceltext);
		}
		else if (propertyName.equals("enabled"))
		{
			Boolean enabledState = (Boolean) e.getNewValue();
			button.setEnabled(enabledState.booleanValue());
		}
		else if (propertyName.equals("dialog_active"))
		{
			if (button instanceof JMenuItem)
			{
				Boolean activeState = (Boolean) e.getNewValue();
				// A null state leaves the menu item's selection unchanged.
				if (activeState != null)
					((JMenuItem) button).setSelected(activeState.booleanValue());
			}
		}
		else if ("updatetooltiptext".equals(propertyName))
		{
			if (button instanceof ActionMenuItem)
			{
				((ActionMenuItem) button).updateToolTipFromAction();
			}
		}
	}
}
