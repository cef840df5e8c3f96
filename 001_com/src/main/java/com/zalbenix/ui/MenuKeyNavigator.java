package com.zalbenix.ui;

import com.zalbenix.utils.JdkVersion;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * Watches key presses to move, open and activate items in whichever Swing menu is currently
 * selected. The menu state is always re-read from the shared MenuSelectionManager, never kept here
 * between events.
 */
public class MenuKeyNavigator extends KeyAdapter
{
	Component component;
	CycleFocusManager owner;
	MenuElement [] selectedPath,subElements;
	int selectedIndex;
	
	/**
	 * Listens on a CycleFocusManager; this leaves component null, so uninstall detaches from
	 * owner.
	 */
	public MenuKeyNavigator(CycleFocusManager owner)
	{
		owner.addKeyListener(this);
		this.owner = owner;
	}
	
	/**
	 * Listens on a plain component; this leaves owner null.
	 */
	public MenuKeyNavigator(Component comp)
	{
		this.component = comp;
		comp.addKeyListener(this);
	}
	
	/**
	 * Stop being responsible for the menu and be gone.
	 */
	public void uninstall()
	{
		// Each constructor sets only one of component and owner, so at most one branch applies.
		if ( component != null )
		{
			component.removeKeyListener(this);
			component = null;
		}
		else if (owner != null )
		{
			owner.removeKeyListener(this);
			owner = null;
		}
	}
	/**
	 * Set the current menu state, avoids us having to manage it. 
	 */
	protected void refreshSelectedPath()
	{
		selectedPath  = MenuSelectionManager.defaultManager().getSelectedPath();
		if ( selectedPath == null || selectedPath.length < 2 )
		{
			subElements = null;
			return;
		}
		// The item's siblings are the children of the second-to-last path element, usually the
		// open popup. When the last element is not among them, the loop leaves selectedIndex equal
		// to subElements.length.
		subElements = selectedPath[selectedPath.length - 2].getSubElements();
		for ( selectedIndex = 0; selectedIndex < subElements.length; selectedIndex++ )
			if ( subElements[selectedIndex] == selectedPath[selectedPath.length - 1] )
				break;		
	}
	
	/**
	 * Handle up, down, enter etc.
	 */
	public void keyPressed(KeyEvent e)
	{
		if ( e.isConsumed() )
			return;
			
		// Re-read every time because mouse or other listeners may have changed the selection since
		// the last key.
		refreshSelectedPath();
		if (subElements == null || subElements.length == 0)
			return;
		JdkVersion.atLeastJdk14();
		e.getKeyChar();
				
		if ( e.getKeyCode() == KeyEvent.VK_UP )
		{
			// Wraps around. With 4 items, up from 0 goes to 3 and down from 3 goes to 0.
			if (selectedIndex == 0)
				selectedIndex = subElements.length - 1;
			else
				selectedIndex--;
			selectIndex(selectedPath,subElements,selectedIndex);
			e.consume();
		}
		else if ( e.getKeyCode() == KeyEvent.VK_DOWN )
		{
			if ( selectedIndex >= subElements.length - 1 )
				selectedIndex = 0;
			else
				selectedIndex++;
			selectIndex(selectedPath,subElements,selectedIndex);
			e.consume();
		}
		else if ( e.getKeyCode() == KeyEvent.VK_ESCAPE )
		{
			// Closes every open level of the menu, not just the innermost.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			e.consume();
		}
		else if ( e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)
		{
			activateSelected(selectedPath);
			e.consume();
		}
		// Unless the consumer says otherwise, make the 
		// key event available to other listeners.
	}
	
	/**
	 * Select an item by the typed character.
	 */
	public void keyTyped(KeyEvent e)
	{
		selectByTypedChar(e);
	}
	
	/**
	 * Look for a char that matches a menu item and select it if 
	 * found.
	 * 
	 * @param e
	 */
	protected void selectByTypedChar(KeyEvent e)
	{
		if ( e.isConsumed() )
			return;
		// Lowercased so typing 'F' or 'f' both match a label starting with "File".
		char typedChar =Character.toLowerCase( e.getKeyChar() );
		if  ( ! Character.isLetterOrDigit(typedChar) )
			return;
			
		refreshSelectedPath();
		if (subElements == null || subElements.length == 0)
			return;
		
		int matchingIndex = findNextMatch(selectedIndex, typedChar);
		if ( matchingIndex != -1 )
		{
			selectIndex(selectedPath,subElements,matchingIndex);
			e.consume();
		}
	}
	
	/**
	 * Finds the first index which begins with the char typed and is after current selection
	 * returns -1 if none found.
	 * 
	 * If this is called multiple times then the selection will cycle.
	 * 
	 * If searching below current cursor fails then searching continues from top.
	 * 
	 * <P> Disabled items are ignored.
	 */
	protected int findNextMatch(int selectedIndex,  char c)
	{
		// The search starts just after the current item and then wraps to the top. The current
		// item is never re-tested, so if it is the only match the result is -1 and the selection
		// stays.
		int matchingIndex = findMatchInRange(selectedIndex + 1, subElements.length, c);
		if ( matchingIndex != -1 )
			return matchingIndex;
		else 
			return findMatchInRange( 0, selectedIndex, c);
	}
	
	/**
	 * Find the first item that starts with c starting at least at startingAt.
	 * 
	 */
	protected int findMatchInRange(int startingAt,int endingAt,char c)
	{
		for ( int i = startingAt; i < endingAt; i++ )
		{
			MenuElement el = subElements[i];
			String str = null;
			// Elements that are not JMenuItems have no label and can never match.
			if ( el instanceof JMenuItem )
			{
				str = ((JMenuItem)el).getLabel();
				// if disabled then ignore
				if ( ! ((JMenuItem)el).isEnabled() )
					continue;
			} 
			if ( str != null && str.length() > 0 && Character.toLowerCase(str.charAt(0)) == c  )
				return i;
		}
		return -1;
	}
	
	public static void activateSelected(MenuElement [] selectedPath)
	{
		if ( selectedPath.length > 0 )
		{
			MenuElement lastEl= selectedPath[selectedPath.length-1];
			// JMenu must be tested before JMenuItem because a JMenu is also a JMenuItem. Appending
			// its popup to the path opens the submenu instead of clicking it.
			if ( lastEl instanceof JMenu )
			{
				MenuElement [] newPath = new MenuElement [selectedPath.length + 1];
				System.arraycopy(selectedPath,0,newPath,0,selectedPath.length);
				newPath[selectedPath.length] = ((JMenu)lastEl).getPopupMenu();
				MenuSelectionManager.defaultManager().setSelectedPath( newPath );
			}
			else if ( lastEl instanceof JMenuItem )
			{
				// doClick closes the menu, but if armed this make keyboard selection harder.
				MenuSelectionManager.defaultManager().clearSelectedPath(); 
				((JMenuItem)lastEl).doClick(0);
				((JMenuItem)lastEl).setArmed(false);
			}
		}
	}
	
	public static void selectIndex( MenuElement [] selectedPath, MenuElement [] subElements, int index)
	{
		// In a path of the form menu, popup, item, the ScrollMenu sits third from the end. Its
		// arrow rows are refused, and the target row is scrolled into view before it is selected.
		if (  selectedPath.length >= 3 && 
		selectedPath[selectedPath.length-3] instanceof ScrollMenu )
		{
			ScrollMenu scrollMenu = (ScrollMenu)selectedPath[selectedPath.length-3];
			if ( ! scrollMenu.isRegularIndex(index))
				return;
			scrollMenu.scrollToIndex(index);
			
		}
		
		MenuElement [] newPath = replaceLastElement(selectedPath,subElements[index]);
		MenuSelectionManager.defaultManager().setSelectedPath(newPath);
	}

	/**
	 * The array is modified in place and the same array is returned.
	 */
	public static MenuElement [] replaceLastElement(MenuElement [] selectedPath,MenuElement newLastComponent)
	{
		selectedPath[selectedPath.length-1] = newLastComponent;
		return selectedPath;
	}

}
