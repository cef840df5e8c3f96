/*
 * Builds Swing menus that list the elements that can be inserted relative to a given XML element,
 * grouped under five submenus: in, before, after, replace and inline. There are two menu shapes.
 * getPopupMenu keeps a cached popup that getInsertableList fills right away. getMenuItem builds a
 * fresh menu that getInsertableListMI fills lazily, on the first selection. Both fill through the
 * two fillInsertMenu overloads, which sort each item list, pass every action through getFiltered
 * so it can be hidden or colored, and attach a listener or the entity dialog to it. Locale and
 * look-and-feel changes drop the cached popup so it is rebuilt, and the editor context passed to
 * each builder call is kept for applyForEntity.
 */
package com.zalbenix.text.dialogs;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditAction;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorContext;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NamedItemList;
import com.zalbenix.text.NamedValue;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.dialogs.filter.ElementInfo;
import com.zalbenix.text.dialogs.filter.ElementStyler;
import com.zalbenix.text.dialogs.filter.ElementsContext;
import com.zalbenix.text.dialogs.filter.Filter;
import com.zalbenix.text.dialogs.filter.FilterContextSource;
import com.zalbenix.ui.AutoEnableMenu;
import com.zalbenix.ui.FittingPopupMenu;
import com.zalbenix.ui.ItemSelectionHandler;
import com.zalbenix.ui.MenuItemContainer;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.utils.SortedListModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds a menu for element insertion.
 * 
 */
public class InsertableElementMenuBuilder implements LocaleListener,
		UILafActionListener {

	public InsertableElementMenuBuilder(PropertiesSource props,
			ResourcesSource rs) {
		resources = rs;
		// The 0 here is the fallback value passed to the property lookup; the result caps the
		// visible items of the group and inline submenus.
		maxItems = props.getPropertyAsInt("scrollablemenu.maximum.numberof.items", 0);
	}

	protected String getResourceString(String key) {
		// Without a resource source the key itself becomes the label, so menus still show text.
		return (resources == null) ? key : resources.getResourceAsString(key);
	}

	/**
	 * Implement the LocaleListener interface.
	 */
	public void localeChanged(LocaleEvent e) {
		// Dropping the cached popup makes the next getPopupMenu rebuild it with labels looked up
		// in the new locale.
		if (popupMenu != null) {
			clearPopupMenu();
			popupMenu = null;
		}
	}

	private void clearPopupMenu() {
		// Each direct child is cast to JMenu, which holds because getPopupMenu adds only
		// AutoEnableMenu children.
		int count = popupMenu.getComponentCount();
		for (int i = 0; i < count; i++) {
			clearMenu((JMenu) popupMenu.getComponent(i));
		}

	}

	/**
	 * Recurses through nested submenus and strips the listeners from action items so that
	 * discarded items no longer reference their actions. It then removes the menu's items, but
	 * only while the menu is enabled.
	 */
	private void clearMenu(JMenu m) {
		int count = m.getItemCount();
		for (int i = 0; i < count; i++) {
			JMenuItem item = m.getItem(i);
			if (item instanceof JMenu) {
				clearMenu((JMenu) item);
			} else if (item instanceof com.zalbenix.ui.ActionMenuItem) {
				com.zalbenix.ui.ActionMenuItem amI = (com.zalbenix.ui.ActionMenuItem) item;
				amI.removeActionListeners();
			}
		}
		// Failures during removal are printed and swallowed, so clearing never aborts the caller.
		try {
			if (m.isEnabled())
				m.removeAll();
		} catch (Throwable e) {
			System.out
					.println("exception trying to removall on menu (NON FATAL!)"
							+ m.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new menu on every call after clearing the previous one. The child order in,
	 * before, after, replace, inline must stay fixed because getInsertableListMI addresses the
	 * submenus by index 0 to 4.
	 */
	protected com.zalbenix.ui.AutoEnableMenu getMenuItem() {
		if (menuItem != null) {
			clearMenu(menuItem);
		}
		menuItem = new com.zalbenix.ui.AutoEnableMenu(
				getResourceString("xmldocument.menutitle"));

		AutoEnableMenu inMenu = new com.zalbenix.ui.AutoEnableMenu(
				getResourceString("xmldocument.menuin"));
		menuItem.add(inMenu);

		AutoEnableMenu beforeMenu = new com.zalbenix.ui.AutoEnableMenu(
				getResourceString("xmldocument.menubefore"));
		menuItem.add(beforeMenu);

		AutoEnableMenu afterMenu = new com.zalbenix.ui.AutoEnableMenu(
				getResourceString("xmldocument.menuafter"));
		menuItem.add(afterMenu);

		AutoEnableMenu replaceMenu = new com.zalbenix.ui.AutoEnableMenu(
				getResourceString("xmldocument.menureplace"));
		menuItem.add(replaceMenu);

		// Only the inline submenu receives the maxItems limit here.
		AutoEnableMenu inlineMenu = new com.zalbenix.ui.AutoEnableMenu(
				getResourceString("xmldocument.menuinline"), false, maxItems);
		menuItem.add(inlineMenu);

		return menuItem;
	}

	/**
	 * Unlike getMenuItem, this reuses the cached popup and only clears its entries. The five
	 * submenus are created on the first call, or after a locale or look-and-feel change has set
	 * the cache to null.
	 */
	protected FittingPopupMenu getPopupMenu() {
		if (popupMenu != null) {
			clearPopupMenu();
		}
		if (popupMenu == null) {
			popupMenu = new FittingPopupMenu(
					getResourceString("xmldocument.menutitle"));

			AutoEnableMenu inMenu = new com.zalbenix.ui.AutoEnableMenu(
					getResourceString("xmldocument.menuin"));
			popupMenu.add(inMenu);

			AutoEnableMenu beforeMenu = new com.zalbenix.ui.AutoEnableMenu(
					getResourceString("xmldocument.menubefore"));
			popupMenu.add(beforeMenu);

			AutoEnableMenu afterMenu = new com.zalbenix.ui.AutoEnableMenu(
					getResourceString("xmldocument.menuafter"));
			popupMenu.add(afterMenu);

			AutoEnableMenu replaceMenu = new com.zalbenix.ui.AutoEnableMenu(
					getResourceString("xmldocument.menureplace"));
			popupMenu.add(replaceMenu);

			AutoEnableMenu inlineMenu = new com.zalbenix.ui.AutoEnableMenu(
					getResourceString("xmldocument.menuinline"), false,
					maxItems);
			popupMenu.add(inlineMenu);
		}
		return popupMenu;
	}

	/**
	 * Fill the popup-menu with insertable elements.
	 */
	public FittingPopupMenu getInsertableList(EditorContext context,
			XmlElement element, boolean insidePre, int selectionStart,
			int selectionEnd) {
		System.err.println("getInsertableList " + element.getTagName() + ", "
				+ selectionStart + ", " + selectionEnd);
		// Stores the context so that applyForEntity, which runs later from a menu click, can
		// install the entity dialog on it.
		setXMLEditingPane(context);
		EditorDocument doc = (EditorDocument) element.getDocument();
		FittingPopupMenu menu = getPopupMenu();
		// With a non-empty selection the in, before, after and replace submenus are not filled
		// here, and are disabled instead.
		if (selectionStart != selectionEnd) {
			// a selection exists: disable the in, before, after and replace menus
			for (int i = 0; i < 4; i++) {
				// Relies on the first four popup children being the in, before, after and replace
				// submenus, in that order.
				JMenu holder = (JMenu) menu.getComponent(i);
				holder.setEnabled(false);
			}
		} else {
			// The returned array is read by position: entries 0, 1 and 2 feed in, before and
			// after, entry 4 feeds replace, and entry 3 is not used here. Each entry is a Vector
			// of NamedValue groups.
			Vector[] lists = doc.getElementLists(element);
			{// create(in), before(in), after, cutinto
				fillInsertMenu(lists[0], (// create
						JMenu) menu.getComponent(0), ElementsContext.Position.IN);
				fillInsertMenu(lists[1], (// before
						JMenu) menu.getComponent(1), ElementsContext.Position.BEFORE);
				fillInsertMenu(lists[2], (// after
						JMenu) menu.getComponent(2), ElementsContext.Position.AFTER);
				fillInsertMenu(lists[4], (// cutinto
						// (in)
						JMenu) menu.getComponent(3), ElementsContext.Position.REPLACE);
			}
		}
		// Inside a pre block, inline insertion is switched off instead of being filled.
		if (insidePre) {
			JMenu holder = (JMenu) menu.getComponent(4);
			holder.setEnabled(false);
		} else {

			// getNodeAt receives the start and the length; for example, a selection from 10 to 15
			// passes 10 and 5, and an empty selection passes a length of 0.
			fillInsertMenu(doc.getNodeAt(selectionStart, selectionEnd
					- selectionStart), (// inline
			JMenu) menu.getComponent(4),
					ElementsContext.Position.INLINE);
		}
		// Packing resizes the popup to fit the items just added.
		menu.pack();
		return menu;
	}

	/**
	 * A null element yields a disabled menu with no listener. Otherwise the listener fills all
	 * five submenus the first time an item is selected, and ignores later selections.
	 */
	public JMenuItem getInsertableListMI(EditorContext context,
			final XmlElement element, final int selectionStart,
			final int selectionEnd) {
		setXMLEditingPane(context);
		final AutoEnableMenu menuItem = getMenuItem();
		if (element == null) {
			menuItem.setEnabled(false);
		} else {
			menuItem.addListener(new ItemSelectionHandler() {
				// Each call to getMenuItem gives a new menu and a new listener, so this flag makes
				// filling happen once per menu built.
				private boolean handled = false;

				public void itemSelected(MenuItemContainer container) {

					if (handled) {
						return;
					}
					handled = true;

					EditorDocument doc = (EditorDocument) element
							.getDocument();
					Vector[] lists = doc.getElementLists(element);
					{// create(in), before(in), after, cutinto
						fillInsertMenu(lists[0], (// create
								JMenu) menuItem.getItem(0),
								ElementsContext.Position.IN);
						fillInsertMenu(lists[1], (// before
								JMenu) menuItem.getItem(1),
								ElementsContext.Position.BEFORE);
						fillInsertMenu(lists[2], (// after
								JMenu) menuItem.getItem(2),
								ElementsContext.Position.AFTER);
						fillInsertMenu(lists[4], (// cutinto
								// (in)
								JMenu) menuItem.getItem(3),
								ElementsContext.Position.REPLACE);

						// Inline insertion is offered only for EditableElement instances; any
						// other element gets a disabled inline submenu.
						if (element instanceof EditableElement) {
							fillInsertMenu(doc.getNodeAt(selectionStart,
									selectionEnd - selectionStart),// inline
									(JMenu) menuItem.getItem(4),
									ElementsContext.Position.INLINE);
						} else {
							JMenu holder = (JMenu) menuItem.getItem(4);
							holder.setEnabled(false);
						}

					}
				}
			});
		}
		return menuItem;
	}

	/**
	 * Adds one submenu per NamedValue group and fills it from that group's value, and the submenu
	 * is enabled only if some item survived filtering. A disabled, empty submenu still counts
	 * toward the holder's item count: two groups that are both filtered empty leave the holder
	 * enabled with two disabled entries, while zero groups disable and empty the holder.
	 */
	protected void fillInsertMenu(Vector namedValues, JMenu holder,
			ElementsContext.Position position) {
		for (int i = 0; i < namedValues.size(); i++) {
			NamedValue namedValue = (NamedValue) namedValues.elementAt(i);
			AutoEnableMenu submenu = new com.zalbenix.ui.AutoEnableMenu(
					namedValue.getName(), false, maxItems);

			fillInsertMenu(namedValue.getValue(), submenu, position);
			submenu.setEnabled(submenu.getItemCount() > 0);

			holder.add(submenu);
		}
		if (holder.getItemCount() == 0) {
			holder.setEnabled(false);
			holder.removeAll();
		} else {
			holder.setEnabled(true);
		}
	}

	protected javax.swing.ImageIcon loadIcon(String name) {
		javax.swing.ImageIcon icon = null;
		if (name != null) {
			try {
				// The icon path is resolved relative to this class; if the name is null, or
				// building the icon throws, the method returns null after printing a message.
				java.net.URL url = getClass().getResource(name);
				icon = new javax.swing.ImageIcon(url);
			} catch (Exception e) {
				System.err.println(name + " not found");
			}
		}
		return icon;
	}

	/**
	 * Adds the filtered items of a NamedItemList to a menu.
	 */
	protected void fillInsertMenu(NamedItemList observableList, JMenu holder,
			ElementsContext.Position position) {
		// Items are copied into a SortedListModel so that entries appear in its sort order rather
		// than in list order.
		SortedListModel elements = new SortedListModel();
		for (int i = 0; i < observableList.getCount(); i++) {
			elements.addElement(observableList.getItem(i));
		}

		// ElementStyler receives this context, which carries the insertion position and the list's
		// name, to decide whether each action is hidden or colored.
		ContextSource ctx = new ContextSource();
		ctx.position = position;
		ctx.text = observableList.getName();
		for (int i = 0; i < elements.size(); i++) {
			final EditAction elementAtI = (EditAction) elements.getElementAt(i);
			ElementInfoContainer filtered = getFiltered(ctx, elementAtI);
			if (filtered != null) {
				com.zalbenix.ui.ActionMenuItem item = new com.zalbenix.ui.ActionMenuItem(
						elementAtI.toString());

				if (filtered.color != null) {
					item.setForeground(filtered.color);
				}

				// Listener actions are attached directly, and invalid ones get the invalid icon.
				// Entity actions open the entity dialog when clicked. Any other case, including a
				// listener action with a null listener, still gets a menu item but no listener,
				// and is logged.
				if (elementAtI.getActionType() == EditAction.ACTIONLISTENER
						&& elementAtI.getActionListener() != null) {
					item.addActionListener(elementAtI.getActionListener());
					if (!elementAtI.getValid()) {
						item.setIcon(invalidIcon);
					}
				} else if (elementAtI.getActionType() == EditAction.ENTITYACTION) {
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							applyForEntity(elementAtI);
						}
					});
				} else {
					System.err
							.println("InsertableElementPopupMenu no action taken "
									+ elementAtI);
				}

				holder.add(item);
			}
		}
		// Empties the temporary model once its items have been turned into menu entries.
		elements.removeAllElements();
	}

	/**
	 * Creates a popup menu with the filtered inline items that can be created
	 * for the given range.
	 */
	public FittingPopupMenu getCreatableInlineList(EditorContext context,
			XmlElement element, int selectionStart, int selectionEnd) {
		// A new popup is built on every call rather than cached. Unlike fillInsertMenu, this
		// method adds each item before styling it and never sets the invalid icon, and it passes
		// selectionEnd to getNodeAt exactly as given.
		final FittingPopupMenu popUpMenu = new FittingPopupMenu(
				getResourceString("xmldocument.menutitle"));
		final NamedItemList itemList = ((EditorDocument) element.getDocument())
				.getNodeAt(selectionStart, selectionEnd);
		SortedListModel elements = new SortedListModel();
		for (int i = 0; i < itemList.getCount(); i++) {
			elements.addElement(itemList.getItem(i));
		}

		ContextSource ctx = new ContextSource();
		ctx.position = ElementsContext.Position.INLINE;
		ctx.text = itemList.getName();
		for (int i = 0; i < elements.size(); i++) {
			final EditAction editAction = (EditAction) elements.elementAt(i);
			ElementInfoContainer filtered = getFiltered(ctx, editAction);
			if (filtered != null) {
				com.zalbenix.ui.ActionMenuItem item = new com.zalbenix.ui.ActionMenuItem(
						editAction.toString());
				popUpMenu.add(item);
				if (filtered.color != null) {
					item.setForeground(filtered.color);
				}
				if (editAction.getActionType() == EditAction.ACTIONLISTENER
						&& editAction.getActionListener() != null) {
					item.addActionListener(editAction.getActionListener());
				} else if (editAction.getActionType() == EditAction.ENTITYACTION) {
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							applyForEntity(editAction);
						}
					});
				} else {
					System.err
							.println("InsertableElementPopupMenu.getCreatableInlineList no action taken");
				}
			}
		}
		elements.removeAllElements();
		return popUpMenu;
	}

	public void beforeLAFAction() {
	}

	/**
	 * Dropping the cached popup makes the next getPopupMenu create its components under the new
	 * look and feel.
	 */
	public void afterLAFAction() {
		if (popupMenu != null) {
			clearPopupMenu();
			popupMenu = null;
		}
	}

	protected EditorContext getXMLEditingPane() {
		return xmlEditingPane;
	}

	protected void setXMLEditingPane(EditorContext xmlEditingPane) {
		this.xmlEditingPane = xmlEditingPane;
	}

	/**
	 * Points the dialog at the action's element, index and position so the chosen entity goes
	 * there, and offers the entities from that element's document. The dialog works on the context
	 * stored by the most recent builder call.
	 */
	protected void applyForEntity(com.zalbenix.text.EditAction elementAtI) {
		InsertEntityDialog dlg = new InsertEntityDialog(null, true, resources);
		dlg.install(this.getXMLEditingPane());
		XmlElement element = elementAtI.getElement();
		dlg.addEntities(element.getDocument2().getEntityStore());

		dlg.setInsertIntoElement(element);
		dlg.setInsertIntoIndex(elementAtI.getIndex());
		dlg.setInsertIntoPosition(elementAtI.getPosition());
		dlg.show();
	}

	/** The menu popped up from the editor-pane. */
	private FittingPopupMenu popupMenu;

	/** The insert menu used as a menu item. */
	private com.zalbenix.ui.AutoEnableMenu menuItem;

	private java.util.Hashtable<Object, Object> entries = new java.util.Hashtable<Object, Object>();

	/**
	 * Field initializers run before the constructor body, so this is loaded once per builder and
	 * is null if the resource cannot be loaded.
	 */
	ImageIcon invalidIcon = loadIcon("/images/invalid-element.gif");

	ResourcesSource resources;

	int maxItems;
	/**
	 * Replaced by every builder call; it is read only through getXMLEditingPane.
	 */
	EditorContext xmlEditingPane;

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Filter getFilter() {
		return filter;
	}

	/**
	 * Read at styling time through ContextSource.getFilter2; it stays null until setFilter is
	 * called.
	 */
	Filter filter;

	/**
	 * This is an inner class, so getFilter2 returns the builder's filter at the moment of the call
	 * rather than a copy taken when the context was made.
	 */
	class ContextSource implements FilterContextSource {
		public String getElementName() {
			return text;
		}

		public ElementsContext.Position getPosition() {
			return position;
		}

		public Filter getFilter2() {
			return filter;
		}

		String text;

		ElementsContext.Position position;
	}

	/**
	 * Pairs an action with the optional foreground color chosen by the styler; a null color leaves
	 * the item's default color.
	 */
	public static class ElementInfoContainer implements
			com.zalbenix.utils.Comparable {
		ElementInfoContainer(EditAction element) {
			this.element = element;
		}

		public int compareTo2(
				com.zalbenix.utils.Comparable other) {
			// A null action or a null argument yields 1, which places this entry after the other
			// in ascending order.
			if (element == null || other == null) {
				return 1;
			}

			// Against another container it compares the two actions' strings; against any other
			// Comparable it uses that object's toString.
			String otherName = other instanceof ElementInfoContainer ? ((ElementInfoContainer) other).element
					.toString() : other.toString();

			return element.toString().compareTo(otherName);
		}

		public String toString() {
			return element != null ? element.toString() : "";
		}

		EditAction element;

		Color color;

	}

	protected ElementInfoContainer getFiltered(ContextSource context,
			EditAction action) {
		// A hidden result returns null, and callers then skip the action. Otherwise a container is
		// returned, carrying the styler's color only when the result is colored.
		ElementInfo ei = ElementStyler.forElement(action, context);
		if (ei.isHidden()) {
			return null;
		}
		if (ei.isColored()) {
			ElementInfoContainer eic = new ElementInfoContainer(action);
			eic.color = ei.getColor();
			return eic;
		}
		return new ElementInfoContainer(action);
	}

}
