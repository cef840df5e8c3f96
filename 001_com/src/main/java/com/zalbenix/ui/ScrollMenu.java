/*
 * Makes a menu show at most maxVisible items at a time, with an up arrow item as the first menu
 * component and a down arrow item as the last. Regular items are inserted between the arrows, and
 * those beyond the window start hidden. scrollUp and scrollDown shift the window by one item,
 * hiding one item and showing another, while scrollOffset records how many items lie above the
 * window. An arrow scrolls when activated, and also repeatedly while the pointer rests on it,
 * through a timer. When an arrow becomes armed, selection moves onto the nearest visible item.
 * MenuKeyNavigator uses isRegularIndex and scrollToIndex to keep keyboard selection in view.
 */
package com.zalbenix.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

/**
 * Add scrolling to menu.
 */
public class ScrollMenu extends JMenu
{
	/**
	 * Zero or below turns scrolling off: no arrows are created and add behaves like a plain JMenu.
	 */
	int maxVisible = -1;
	/**
	 * Count of regular items hidden above the window; visible items sit at component indices
	 * scrollOffset+1 through scrollOffset+maxVisible.
	 */
	int scrollOffset = 0;
	boolean scrolling = false;
	ScrollMenuItem upItem, downItem;
	
    public ScrollMenu() {
    	this(null,false,-1);
    }

    public ScrollMenu(String s) {
    	this(s,false,-1);
    }

    public ScrollMenu(String s, boolean b) {
    	this(s,b,-1);
    }

	public ScrollMenu(String s, boolean b,int maxVisible) 
	{
		super(s,b);
		this.maxVisible = maxVisible;
		if ( maxVisible > 0 )
			initScrollItems();
	}

	/**
	 * Deletes index 1, just after the up arrow, once per regular item, so both arrows stay in
	 * place; three items give three removals.
	 */
	public void removeAll() 
	{
		if ( scrolling )
		{
			for ( int i = 0,end=itemCount(); i < end; i++ )
				remove(1);
			scrollOffset = 0;
		}
		else
			super.removeAll();
	}
	
	public JMenuItem add(JMenuItem item)
	{
		if ( maxVisible <= 0 ) 
			return super.add(item);
		// Arrows are appended, while a regular item goes at itemCount()+1, just before the down
		// arrow: with components up, A, B, down, a new item lands at index 3.
		if ( item instanceof ScrollMenuItem)
			super.add(item);
		else
			super.add(item,itemCount()+1);
		if ( itemCount() > maxVisible )
		{
			item.setVisible(false);
			if ( upItem != null )
				upItem.setVisible(true);
			if ( downItem != null )
				downItem.setVisible(true);
		}
		updateScrollItems();
		return item;
	}
	/**
	 * Number of menu items, not counting the scroll arrows.
	 * @return
	 */
	protected int itemCount()
	{
		if ( scrolling )
			return getMenuComponentCount() - 2;
		else
			return getMenuComponentCount();
	}
	
	protected boolean isRegularIndex( int index )
	{		
		// Index counts menu components, so while scrolling 0 and the last index are the arrows and
		// are refused as keyboard targets.
		if ( index == 0 )
			return ! scrolling;
		else if ( index == getMenuComponentCount() - 1 )
			return ! scrolling;
		else
			return true;
	}
	
	
	/** Call before using selected path in
	 * scroll swapping.
	 */
	private void syncSelectedPath()
	{
		// if keyboard was used, the selected path might not point to this
		// menu.
		MenuSelectionManager msm = MenuSelectionManager.defaultManager();
		MenuElement [] elems= msm.getSelectedPath();
		// Cuts the shared selected path right after this menu's popup, dropping anything deeper;
		// an empty path or one without the popup is left alone.
		if ( elems.length == 0 ) 
			return;
		int index = 0;
		for ( JPopupMenu menu = getPopupMenu(); index < elems.length; index++ )
			if ( elems[index] == menu )
				break;
		if ( index == elems.length )
			return;
		MenuElement [] newpath = new MenuElement [index+1];
		try
		{
			System.arraycopy(elems,0,newpath,0,index+1);
		}
		catch (Exception e )
		{
			e.printStackTrace();
		}
		msm.setSelectedPath(newpath);
	}

	protected void updateScrollItems()
	{
		if ( upItem != null )
			upItem.setEnabled(scrollOffset != 0);
		// The down arrow turns off once the window's last slot is the last regular item, for
		// example maxVisible 5 with offset 3 and 8 items.
		if ( downItem != null )
			downItem.setEnabled(scrollOffset + maxVisible != itemCount());
	}
	
	protected void scrollUp()
	{
		syncSelectedPath();
		if ( ! scrolling )
			return;
		if ( scrollOffset == 0 ) 
			return;
		// Example with maxVisible 5: offset 3 becomes 2, component 8 is hidden and component 3
		// shown, leaving components 3 through 7 visible.
		scrollOffset--;
		// there's room for one up and one down arrow.
		updateScrollItems();
		((JComponent)getMenuComponent(scrollOffset + maxVisible+1 )).setVisible(false);
		((JComponent)getMenuComponent(scrollOffset +1)).setVisible(true);
	}
	
	protected void scrollDown()
	{
		syncSelectedPath();
		if ( ! scrolling )
			return;
		if ( scrollOffset + maxVisible == itemCount() )
			return;
		// Example with maxVisible 5: offset 2 becomes 3, component 3 is hidden and component 8
		// shown, leaving components 4 through 8 visible.
		scrollOffset++;
		updateScrollItems();
		((JComponent)getMenuComponent(scrollOffset -1 +1 )).setVisible(false);
		((JComponent)getMenuComponent(scrollOffset + maxVisible -1 + 1)).setVisible(true);
	}
	/**
	 * Scroll to see this index item 
	 * @param index int index starting at 0 where 0
	 * is the first item. 
	 */
	protected void scrollToIndex( int index )
	{
		if ( ! scrolling )
			return;
		if ( index == 0 || index == getMenuComponentCount() - 1 )
			return;
		// Steps one item at a time until index lies in scrollOffset+1 to scrollOffset+maxVisible;
		// index 2 at offset 3 scrolls up twice, to offset 1.
		while ( index - 1 < scrollOffset )
			scrollUp();
		while ( index > scrollOffset + maxVisible )
			scrollDown();
	}

	protected void initScrollItems()
	{
		
		upItem = new ScrollMenuItem(true);
		upItem.addActionListener(new ActionListener()		{
			private final ScrollMenu owner=ScrollMenu.this;
			public void actionPerformed(ActionEvent ae) 	
			{
				owner.scrollUp();
			}
		});
		upItem.addMouseListener(new ClickListener(upItem)
		{
			private final ScrollMenu owner=ScrollMenu.this;
			public void onClick(MouseEvent e )
			{
				owner.scrollUp();
			}
		});
		add(upItem);
		
		downItem = new ScrollMenuItem(false);
		downItem.addActionListener(new ActionListener()		{
			private final ScrollMenu owner=ScrollMenu.this;
			public void actionPerformed(ActionEvent ae) 	
			{
				owner.scrollDown();
			}
		});
		downItem.addMouseListener(new ClickListener(downItem)
		{
			private final ScrollMenu owner=ScrollMenu.this;
			public void onClick(MouseEvent e )
			{
				owner.scrollDown();
			}
		});
		add(downItem);
		
		ScrollMenuItemListener smil = new ScrollMenuItemListener();
		upItem.addChangeListener(smil);
		downItem.addChangeListener(smil);
		
		// Set only after both arrows are added, so their own add calls are plain appends and
		// itemCount does not yet subtract them.
		scrolling = true;
	}

	
	/**
	 * Every method is empty, so a MouseInputListener given to an arrow item through
	 * ScrollMenuItem.addMouseListener gets no events. Other mouse listeners, such as
	 * ClickListener, are attached unchanged.
	 */
	protected static class MouseInputHandler implements MouseInputListener {
		    MouseInputListener delegate;

    	MouseInputHandler(MouseInputListener delegate) {
    		this.delegate = delegate;
    	}

    	public void mouseClicked(MouseEvent e) {
    	}
    	
    	public void mouseDragged(MouseEvent e) {
    	}

    	public void mouseMoved(MouseEvent e) {
    	}

    	public void mousePressed(MouseEvent e) {
    	}
    	
    	public void mouseReleased(MouseEvent e) {
    	}
    	
    	public void mouseEntered(MouseEvent e) {
    	}
    	
    	public void mouseExited(MouseEvent e) {
    	}


 	}

	/**
	 * Paints a filled triangle of the given size and color; direction 0 points up, 1 points down,
	 * and any other value paints nothing.
	 */
	public static class ArrowIcon implements Icon
	{
		int width=11;
		int height=11;
		// 0 is up, 1 is down
		int direction = 0;
		Color color = Color.black;
		
		public ArrowIcon(int direction, int width, int height, Color color)
		{
			this.width = width;
			this.height = height;
			this.direction = direction;
			this.color = color;
		}
		
		public int getIconWidth()
		{
			return width;
		}
		
		public int getIconHeight()
		{
			return height;
		}
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
		    switch (direction)
			{
				case 0: 
					paintUpArrow(g,x,y);
					break;
				case 1: 
					paintDownArrow(g,x,y);
					break;
				default:

			}
		}
		/**
		 * The base runs along the top from x to x+width and the tip is at the bottom middle; with
		 * width 9 the tip sits at x+4 by integer division.
		 */
		private void paintDownArrow(Graphics g, int x, int y)
		{
			int [] xx = new int[3];
			int [] yy = new int[3];
			xx[0] = x;
			yy[0] = y;
			xx[1] = x + width/2;
			yy[1] = y+ height;
			xx[2] = x + width;
			yy[2] = y;
			g.setColor(color);
			g.fillPolygon(xx,yy,xx.length);
		}
 		private void paintUpArrow(Graphics g, int x, int y)
		{
			int [] xx = new int[3];
			int [] yy = new int[3];
			xx[0] = x;
			yy[0] = y + height;
			xx[1] = x + width/2;
			yy[1] = y;
			xx[2] = x + width;
			yy[2] = y + height;
			g.setColor(color);
			g.fillPolygon(xx,yy,xx.length);


		}
	}
	
	/**
	 * Arrow items start hidden and appear only once add finds more regular items than maxVisible;
	 * the disabled icon shows after updateScrollItems turns the arrow off.
	 */
	static class ScrollMenuItem extends JMenuItem
	{
		boolean up = true;
		
		ScrollMenuItem(boolean up)
		{
			this.up = up;
			setVisible(false);
			if ( up )
				setIcon(new ArrowIcon(0,9,5,SystemColor.menuText));
			else
				setIcon(new ArrowIcon(1,9,5,SystemColor.menuText));
			if ( up )
				setDisabledIcon(new ArrowIcon(0,9,5,SystemColor.textInactiveText));
			else
				setDisabledIcon(new ArrowIcon(1,9,5,SystemColor.textInactiveText));

		}
		public void addMouseListener(MouseListener listener) 
		{
			if ( listener instanceof MouseInputListener )
			{
				super.addMouseListener( new MouseInputHandler((MouseInputListener)listener) );
			}
			else
				super.addMouseListener(listener);
        }
	}
	static class ClickListener extends MouseAdapter implements ActionListener
	{
		ScrollMenuItem item;
		final Timer timer;
		MouseEvent lastEvent;
		
		ClickListener(ScrollMenuItem item)
		{
			this.item = item;
			// Hovering waits 300 ms before the first scroll step, then repeats every 60 ms until
			// mouseExited stops the timer.
			timer = new Timer(60,this);
			timer.setInitialDelay(300);
		}
		
		public void mousePressed(MouseEvent e)
		{
		}

		public void mouseReleased(MouseEvent e)
		{
		}

		// scrolling repeats while the mouse stays over the item
		public void mouseEntered(MouseEvent e)
		{
			lastEvent = e;
			timer.start();

		}
		public void mouseExited(MouseEvent e)
		{
			timer.stop();
		}
		
		protected MouseEvent getEvent()
		{
			return lastEvent;
		}
		
		public void onClick(MouseEvent e) { }
		
		public void actionPerformed(ActionEvent ae)
		{
			if ( item.isEnabled() )
				onClick(getEvent());		
		}
	}

	class ScrollMenuItemListener implements ChangeListener
	{
		//		this gets called for arm, press and release.
		// changes the selected item in the MenuSelectionManager.
		public void stateChanged(ChangeEvent ce)
		{
			
			// Reacts only to the two arrows; whenever one is armed or selected, selection is
			// handed to the nearest visible item.
			if ( ce.getSource() == upItem || ce.getSource() == downItem )
			{
				ScrollMenuItem smi = (ScrollMenuItem) ce.getSource();
				if ( smi == upItem )
					smi = upItem;
				else 
					smi = downItem;
				if ( smi.isArmed() || smi.isSelected() )
				{
					// Deferred with invokeLater, so the selected path changes only after the
					// current state change has finished being handled.
					SwingUtilities.invokeLater(new Runnable()
					{
						private final ScrollMenuItemListener listener=ScrollMenuItemListener.this;
						public void run()
						{
							ScrollMenuItemListener.getOwner(listener).moveSelectionFromScroll();
						}
					});
				}
			}
		}
		
		static ScrollMenu getOwner(ScrollMenuItemListener lis)
		{
		    return lis.owner;
		}

	    private final ScrollMenu owner=ScrollMenu.this;
	}

	/**
	 * Replace the last selected item with a new one.
	 */
	protected MenuElement [] replaceLastElement(MenuElement [] selectedPath,MenuElement newLastComponent)
	{
		selectedPath[selectedPath.length-1] = newLastComponent;
		return selectedPath;
	}

	/**
	 * If the last element of the selected path is the up or down item,
	 * select the nearest visible menu item instead.
	 */
	protected void moveSelectionFromScroll()
	{
		MenuElement [] selectedPath  = MenuSelectionManager.defaultManager().getSelectedPath();
		if ( selectedPath == null || 
				selectedPath.length < 2 )
			return;
		MenuElement selectMe = null;
		// The up arrow passes selection to the first visible item at scrollOffset+1, and the down
		// arrow to the last one at scrollOffset+maxVisible, both taken from the popup's
		// sub-elements.
		if ( selectedPath[selectedPath.length-1] == upItem )
		{
			selectMe = selectedPath[selectedPath.length-2].getSubElements()[scrollOffset+1];
		}
		else if ( selectedPath[selectedPath.length-1] == downItem )
		{
			selectMe = selectedPath[selectedPath.length-2].getSubElements()[scrollOffset+maxVisible];
		}
		if ( selectMe != null )
		{
			MenuElement [] newPath = replaceLastElement(selectedPath,selectMe);
			MenuSelectionManager.defaultManager().setSelectedPath(newPath);
		}
	}

}
