/*
 * Builds a menu of radio items, one per look and feel that can run on this platform, and switches
 * the UI when an item is chosen. populateMenu walks the installed look and feel list. After that
 * it adds the system look and feel on a Mac, and the GTK one, when either is missing from that
 * list but still loads and reports support. Each item carries a ChangeLAFAction, which calls the
 * optional listener before and after changeLookAndFeel. All items share one ButtonGroup, which
 * updateMenuSelection scans to tick the entry for the look and feel actually in force.
 */
package com.zalbenix.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class LookAndFeelMenu 
{
	/**
	 * Shared by every item populateMenu creates, so at most one of them shows as selected at a
	 * time.
	 */
	ButtonGroup lookAndFeelGroup = new ButtonGroup();
	
	public void populateMenu(JMenu menu, Component component, UILafActionListener uiLafActionListener )
	{
		UIManager.LookAndFeelInfo[] lfs = UIManager.getInstalledLookAndFeels();
			
		// Kept only when the OS name contains Mac; on other systems it is nulled, so no extra
		// system entry is considered after the loop.
		String macClass = UIManager.getSystemLookAndFeelClassName();
		if ( System.getProperty("os.name").indexOf("Mac") ==-1)
			macClass = null;
		String gtkClass = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
		for (int i = 0; i < lfs.length; i++) 
		{
			// system look and feel should be in here...
			if ( macClass != null )
			{
				// Finding the class in the installed list clears it, so the same look and feel is
				// not added a second time after the loop.
				if ( lfs[i].getClassName().equals(macClass) )
					macClass = null;
			}
			if ( lfs[i].getClassName().equals(gtkClass) )
				gtkClass = null;
			// Support is decided by creating an instance, so a class that fails to load or
			// instantiate is left out of the menu.
			if ( isLookAndFeelSupported(lfs[i].getClassName() ))
			{
				AbstractAction action = createAction(lfs[i].getClassName(), component, uiLafActionListener);
				JRadioButtonMenuItem item = new JRadioButtonMenuItem();
				item.setAction(action);
				item.setText(lfs[i].getName());
				lookAndFeelGroup.add(item);
				menu.add(item);
			}
		}
		// didn't see system look and feel, but it exists on this platform, add it
		if ( macClass != null && isLookAndFeelSupported(macClass) )
		{
			AbstractAction action = createAction(macClass, component, uiLafActionListener);
			JRadioButtonMenuItem item = new JRadioButtonMenuItem();
			item.setAction(action);
			item.setText("Macintosh");
			lookAndFeelGroup.add(item);
			menu.add(item);
		}
		
		if ( gtkClass != null && isLookAndFeelSupported(gtkClass) )
		{
			AbstractAction action = createAction(gtkClass, component, uiLafActionListener);
			JRadioButtonMenuItem item = new JRadioButtonMenuItem();
			item.setAction(action);
			item.setText("GTK+");
			lookAndFeelGroup.add(item);
			menu.add(item);
		}
	}
	
	public AbstractAction createAction(String className, Component component, UILafActionListener uiLafActionListener)
	{
		return new ChangeLAFAction(component,uiLafActionListener,className);	
	}
		
	public class ChangeLAFAction extends AbstractAction
	{
		Component component;
		UILafActionListener listener;
		String className;
	
		public ChangeLAFAction(Component component,UILafActionListener listener, String className)
		{
			super(className);
			this.component = component;
			this.listener=listener;
			this.className = className;
		}
		
		/**
		 * The listener, when present, is told before and after the switch even if
		 * changeLookAndFeel fails, because that method catches every exception and only prints it.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			if (listener != null)
				listener.beforeLAFAction();
			changeLookAndFeel(className, component);
			if ( listener != null )
				listener.afterLAFAction();
		}
	}
	/**
	 * Change look and feel, try to handle failures gracefully.
	 * @param className String return value from LookAndFeelInfo.getClassName()
	 * @param component
	 */
	public static void changeLookAndFeel(String className, Component component)
	{
		try
		{
			UIManager.setLookAndFeel(className);
			// Without this walk over the tree under component, widgets that already exist would
			// keep their old UI delegates.
			SwingUtilities.updateComponentTreeUI(component);
			
		}
		catch (UnsupportedLookAndFeelException lfe)
		{
			System.err.println("Unsupported LookAndFeel: " + className );
			try
			{
				// The fallback to the cross-platform look and feel happens only for
				// UnsupportedLookAndFeelException; other failures, such as a class that cannot be
				// found, are printed by the last catch.
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				SwingUtilities.updateComponentTreeUI(component);
			}
			catch (Exception e)
			{
				System.err.println("Could not load LookAndFeel: " + e);
				e.printStackTrace();
			}
		}
		catch ( Exception e )
		{
			System.err.println("Could not load LookAndFeel: " + className );
			e.printStackTrace();
		}
	}

	/**
	 * Try to figure out if this look and feel is supported on this platform
	 * @param className String return value from LookAndFeelInfo.getClassName();
	 * @return boolean if supported
	 */
	public static boolean isLookAndFeelSupported(String className)
	{
		try
		{
			// Loads and instantiates the class only to ask it; any exception, including a class
			// that is not a LookAndFeel, yields false.
			return ((LookAndFeel)(Class.forName(className).newInstance())).isSupportedLookAndFeel();
		}
		catch (Exception e )
		{
			return false;
		}
	}
	
	/**
	 * Make sure that the item that is selected matches the current look and feel.
	 */
	public void updateMenuSelection() 
	{
		try 
		{
			// Compared by exact class name against the className of each item's action; if no item
			// matches, the current selection is left unchanged.
			String currentLAF = UIManager.getLookAndFeel().getClass().getName();
			for (Enumeration enumeration = lookAndFeelGroup.getElements(); enumeration.hasMoreElements(); ) 
			{
				AbstractButton button = (AbstractButton) enumeration.nextElement();
				ChangeLAFAction changeLAFAction = (ChangeLAFAction) button.getAction();
				if (currentLAF.equals( changeLAFAction.className )) 
				{
					lookAndFeelGroup.setSelected(button.getModel(), true);
					return;
				}
			}
		} 
		catch (Exception e) 
		{
			System.err.println("Exception in LookAndFeelChangeSupport.updateMenu: " + e );
		}
	}
}
