/*
 * Stacks a JTabbedPane and extra components in one OverlayLayout, so that live components can sit
 * over the tab headers. addWrappedTab wraps a component in CompWrap, which serves as the tab's
 * icon and is also added to this container. Each time the tab pane paints that icon, the wrapper
 * moves itself to that spot, where it can take mouse input. The other methods pass straight
 * through to the tab pane.
 */
package com.zalbenix.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.OverlayLayout;
import javax.swing.event.ChangeListener;

/**
 * Provides tab panel that can have a component
 * be below the tabs. This allows the component
 * to consume mouse events and size to the tabbed panel.
 */
public class TabbedOverlayPane extends JComponent
{
	private JTabbedPane tabs = new JTabbedPane();
	private Hashtable wrappers = new Hashtable();
	public TabbedOverlayPane()
	{
		super();
		setLayout(new OverlayLayout(this));
		add(tabs);
	}
	
	public void addTab(String title, Component component)
	{
		tabs.addTab(title,component);
	}
	/**
	 * The wrapper becomes the tab's Icon, and the parameter named icon becomes the tab's content
	 * component.
	 */
	public void addWrappedTab(String title, JComponent component, Component icon)
	{
		CompWrap wrap = new CompWrap(component);
		tabs.addTab( title,wrap,icon);
		// index 0 puts the wrapper above the tabs
		add(wrap,0);
	}
	public void addTabChangeListener(ChangeListener listener)
	{
		tabs.addChangeListener(listener);
	}
	public void setSelectedIndex(int index)
	{
		tabs.setSelectedIndex(index);
	}
	
	public int getSelectedIndex()
	{
		return tabs.getSelectedIndex();
	}
	
	public int getTabCount()
	{
		return tabs.getTabCount();
	}
	
	public Component getSelectedComponent()
	{
		return tabs.getSelectedComponent();
	}
	public Component getComponentAt(int index)
	{
		return tabs.getComponentAt( index);
	}
	
	public void setComponentAt(int index, Component component)
	{
		tabs.setComponentAt(index,component);
	}
	
	public int indexOfComponent(Component component)
	{
		return tabs.indexOfComponent(component);
	}
	public JComponent getIconComponent(int index)
	{
		return (JComponent)tabs.getIconAt(index);
	}
	public void removeTabAt(int index)
	{
		// A wrapped tab's icon is the wrapper added by addWrappedTab, so it is removed from this
		// container before the tab itself; a tab added with addTab has no icon and skips this
		// step.
		JComponent dummy = (JComponent) tabs.getIconAt(index);
		if (dummy != null)
			remove(dummy);
		tabs.removeTabAt(index);
	}
	public void setTitleAt(int index, String title)
	{
	    tabs.setTitleAt(index,title);
	}
	private static class CompWrap extends JComponent implements Icon
	{
		JComponent content;
		Rectangle bounds = new Rectangle();
		public CompWrap( JComponent content )
		{
			this.content = content;
			setLayout(new OverlayLayout(this));
			add(content);
		}
		public int getIconWidth()
		{
			// Adds two pixels on each side, so a component 30 pixels wide reserves 34 pixels in
			// the tab header.
			return getPreferredSize().width + 4;
		}
		public int getIconHeight()
		{
			return getPreferredSize().height + 4;
		}
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			bounds.x = x+2;
			bounds.y = y+2;
			Dimension pref = getPreferredSize();
			bounds.width = pref.width;
			bounds.height = pref.height;
			// Draws nothing; it only places the wrapper at the icon position, inset by 2 pixels,
			// at its preferred size.
			setBounds(bounds);
		}
	}
}
