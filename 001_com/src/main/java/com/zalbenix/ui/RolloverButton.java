package com.zalbenix.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button whose border is painted only while the pointer is over it, when rollover is enabled.
 */
public class RolloverButton extends JButton
{
	public RolloverButton()
	{
		super();
	}
	public RolloverButton(Icon icon)
	{
		super(icon);
	}
	public RolloverButton(String text)
	{
		super(text);
	}
	public RolloverButton(String str, Icon icon)
	{
		super(str, icon);
	}
	
	public void setRolloverEnabled(boolean b)
	{
		// Adding or removing only on a real change keeps the listener from being registered twice.
		// The listener is created here because the look and feel may call this during construction.
		if ( rolloverListener == null )
			rolloverListener = new RLListener();
		if ( b != isRolloverEnabled() )
		{
			if ( b )
				addMouseListener(rolloverListener);
			else
				removeMouseListener(rolloverListener);
		}
		super.setRolloverEnabled(b);	
	}
	private MouseListener rolloverListener;
	
	private class RLListener extends MouseAdapter	
	{
		private final RolloverButton button=RolloverButton.this;
		public void mouseEntered(MouseEvent e)
		{
			if ( ! button.isBorderPainted() )
				button.setBorderPainted(true);
		}
		public void mouseExited(MouseEvent e)
		{
			if ( button.isBorderPainted() )
				button.setBorderPainted(false);
		}
	}
}
