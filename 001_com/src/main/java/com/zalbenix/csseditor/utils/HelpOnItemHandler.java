package com.zalbenix.csseditor.utils;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.StyleTab;
import com.zalbenix.ui.HelpDispatcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;

import javax.help.HelpBroker;
import javax.help.plaf.basic.BasicCursorFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
* HelpOnItemHandler displays help on a selected widget
* of the editor.
*
*/
public class HelpOnItemHandler extends HelpDispatcher
{

	private CSSEditor editor;

	/**
	* HelpOnItemHandler fires on the selected component.
	* @param helpBroker a HelpBroker instance.
	* @param window - a Window containing tracked GUI components.
	*/
	public HelpOnItemHandler(HelpBroker helpBroker, CSSEditor window)
	{
		super(helpBroker, window);

		editor = window;
	}


	/**
	* Shows the help page for the tracked component
	*/
	public void showHelpFor(TrackedObject trackedObject)
	{
	// Nothing is shown without a broker or a tracked object.
	if (helpBroker == null || trackedObject == null)
			return;

		String id = null;

		Object key = trackedObject.getObject();

		// table?
		if( key instanceof JTable)
		{
			JTable table = (JTable)key;
			Container cont = table.getParent();
			// Adds up the y positions of the table and its parents, stopping below the top-level
			// container. Subtracting that sum from the tracked y gives the position inside the
			// table.
			int offset = table.getY();

			// get container offsets
			while( cont != null && cont.getParent() != null)
			{
				offset += cont.getLocation().y;

				cont = cont.getParent();
			}

			offset = trackedObject.getY() - offset;
			int selectedRow = -1;

			/*
			* TODO: Check also columns to find index corresponding
			* to-be-displayed ID. For now, it is assumed that the
			* desired ID is at [selectedRow,1]
			*/

			// find a selected row
			for( int i = 0; i < table.getRowCount(); i++)
			{
				// Only column 1 is used. The row is found by y position alone, and column 1 must
				// hold a String help id.
				Rectangle rect = table.getCellRect(i, 1, true /* fuzzy, y only*/);

				// The comparisons are strict, so a point exactly on a row border matches no row.
				if( rect.y < offset && offset < rect.y+rect.height)
				{
					selectedRow = i;

					i = table.getRowCount(); // break;
				}
			}

			// matching row?
			if( selectedRow != -1)
			{
				id = (String)table.getValueAt(selectedRow, 1);
			}
		}

		// JPanel?
		else if( key instanceof JPanel)
		{
			JPanel panel = (JPanel)key;
			Border border = panel.getBorder();

			// check border
			if( border instanceof TitledBorder)
			{
				TitledBorder titled = (TitledBorder)border;

				// The title is trimmed and lowercased: " Font " gives "font".
				id = titled.getTitle().trim().toLowerCase();
			}
		}
		else if( key instanceof MetalComboBoxButton)
		{
			// The arrow button of a combo box takes its help id from the name of its owning combo
			// box.
			MetalComboBoxButton berliner = (MetalComboBoxButton)key;
			JComboBox comboBox = berliner.getComboBox();

			id = comboBox.getName();
		}

		// some other component?
		else if( key instanceof JComponent)
		{
			JComponent comonent = (JComponent)key;

			// dispatch to this ID
			id = comonent.getName();
		}

		// With no id, climb the parents to the nearest StyleTab. key ends up null if none is
		// found.
		if( id == null)
		{
			// climb up to search for a tab component
			while( !(key instanceof StyleTab) && key != null)
			{
				if( key instanceof Component)
				{
					Component subcmp = (Component)key;

					key = subcmp.getParent();
				}
				else
				{
					// stop climbing up
					key = null;
				}
			}
		}

		// If id is null here, key is a StyleTab, which the cast below relies on.
		if( key != null)
		{
			try
			{
				if( id != null)
				{
					helpBroker.setCurrentID(id);
				}
				else
				{
					// note the cast:
					helpBroker.setCurrentID(((StyleTab)key).getId());
				}

				helpBroker.setDisplayed(true);
			}

			// show notify
			catch( Exception e)
			{
				JOptionPane.showMessageDialog(
				editor,
				CssEditorResources.getResourceString("HELPID_MESSAGE"),
				CssEditorResources.getResourceString("HELPID_TITLE"),
				JOptionPane.INFORMATION_MESSAGE
				);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(
				editor,
				CssEditorResources.getResourceString("HELPID_MESSAGE"),
				CssEditorResources.getResourceString("HELPID_TITLE"),
				JOptionPane.INFORMATION_MESSAGE
			);
		}
	}

	/**
	* activateHelpMode - enables help-on-item mode, show
	* cursor-related help
	*/
	public void activateHelpMode()
	{
		// is set in UIManager?
		Cursor cursor = (Cursor)UIManager.get("HelpOnItemCursor");

		// Cursor lookup order: UIManager, then JavaHelp, then the hand cursor.
		if( cursor == null)
		{
			// try to get the JavaHelp cursor if found
			cursor = // returns [null] if not found
			BasicCursorFactory.getOnItemCursor();

			if( cursor == null)
			{
				// show item selection via predefined cursor..
				cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			}
		}

		if( cursor != null)
		{
			setHelpCursor(editor, cursor);
		}

		TrackedObject trackedObject = pollTrackedObject();

		showHelp(trackedObject);

		// restore cursor(s)
		if( cursor != null)
		{
			// The cursors are restored only after the help for the polled object has been shown.
			restoreCursors(editor);
		}
	}
}
