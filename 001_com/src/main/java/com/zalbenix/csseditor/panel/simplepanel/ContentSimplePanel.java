/*
 * Edits a content-style property as an ordered list of ContentItem entries shown in a JListPanel.
 * New and edited entries come from a ContentDialog built by createDialog, which subclasses
 * override to offer other tabs. commitValue joins every item's CSS text with spaces and stores it
 * on the current declaration, or removes the property when the list is empty. update reads the
 * stored value back, parsing each part into an item.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.ContentDialog;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JTabbedPane;

public class ContentSimplePanel extends DefaultSimplePanel {
	
	JListPanel list;
		
	public ContentSimplePanel(CSSEditor owner, String property) {
		super(owner, property);
		setLayout(new BorderLayout());
		list = createListPanel(property);
		add(list, BorderLayout.CENTER);
	}

	/**
	 * Overridable factory; ContentTab returns a dialog with more tabs.
	 */
	protected ContentDialog createDialog() {
		return new TreeContentItemDialog(owner);
	}
		
	protected JListPanel createListPanel(String property) {
		JListPanel list = new JListPanel(owner, property) {
			// Returns a one-element array holding the dialog's result, or null when the dialog
			// gives none.
			protected Object[] promptNewValues() {
				ContentDialog dialog = createDialog();
				dialog.show();
				ContentItem item = dialog.getResult();
				if (item == null) {
					return null;
				} else {
					return new Object[] { item };
				}
			}
			// Only ContentItem entries can be edited; the dialog opens preloaded with the existing
			// item.
			protected Object[] promptEditValue(Object value) {
				if (!(value instanceof ContentItem)) {
					return null;
				}
				ContentDialog dialog = createDialog();
				dialog.setValue((ContentItem) value);
				dialog.show();
				ContentItem item = dialog.getResult();
				if (item == null) {
					return null;
				} else {
					return new Object[] { item };
				}
			}
			// Any exception while building or storing the value turns the list red, and a later
			// successful commit turns it white again. The stylesheet is only written while
			// owner.isNotUpdate() is true.
			protected void commitValue() {
				try {
					CSS2Property p = CssValueProcessor.getProperty(this.getName());
					String value = getValueString();
					if (owner.isNotUpdate())
					{
						if (value.length() == 0) {
							owner.getCSS().removeAttribute(p, owner.getCurrentDeclaration());
						} else {
							owner.getCSS().setAttribute(p, value, owner.getCurrentDeclaration());
						}
					}
				} catch (Exception ex) {
					getList().setBackground(Color.red);
					getList().repaint();
					return;
				}
				getList().setBackground(Color.white);
			}
		};
		list.getList().setCellRenderer(new ContentItem.ContentItemContainerRenderer(list.getList()));
		return list;
	}
	
	/**
	 * Joins items in list order with single spaces: two items give their two toCss texts separated
	 * by one space, and an empty list gives the empty string.
	 */
	protected String getValueString() {
		StringBuffer result = new StringBuffer();
		DefaultListModel listModel = list.getDLM();
		for (int i=0; i<listModel.size(); i++) {
			if (i>0) {
				result.append(" ");
			}
			result.append(((ContentItem)listModel.getElementAt(i)).toCss());
		}
		return result.toString();
	}
	
	/**
	 * Each element of the stored value's vector becomes one ContentItem via parseItem, in order; a
	 * missing value leaves the list cleared.
	 */
	public void update() {
		if (owner.getCurrentDeclaration() == null || owner.getCSS() == null) return;
		clearList();
		CSS2Property property = CssValueProcessor.getProperty(getName());
		Value value = owner.getCSS().getAttribute(property, owner.getCurrentDeclaration());
		if (value == null || value.getValueAsVector() == null) {
			return;
		}
		Vector v = value.getValueAsVector();
		DefaultListModel listModel = list.getDLM();
		Object firstElement  = v.elementAt(0);
		for(int i = 0; i < v.size(); i++) {
			Object o  = v.elementAt(i);
			ContentItem ci = new ContentItem();
			ContentItem.parseItem(o,ci);
			listModel.addElement(ci);
		}
	}
		
	protected void clearList() {
		list.getDLM().removeAllElements();
	}
	
	public void setEnabled(boolean value) {
		list.setEnabled(value);
	}
	
	public void changeLocale() {
		list.changeLocale();
	}

	public class TreeContentItemDialog extends ContentDialog {
		
		public TreeContentItemDialog(CSSEditor owner) {
			super(owner);
		}
		
		/**
		 * Four tabs in the order string, attr, URI, function; the item type numbers don't follow
		 * this order.
		 */
		protected void createTabs(JTabbedPane tabbed) {
			tabbed.addTab(CssEditorResources.getResourceString("CONTENT_STRING_BTT"), createStringPane());
			tabbed.addTab(CssEditorResources.getResourceString("CONTENT_ATTR_BTT"), createAttrPane());
			tabbed.addTab(CssEditorResources.getResourceString("CONTENT_URI_BTT"), createURIPane());
			tabbed.addTab(CssEditorResources.getResourceString("CONTENT_FUNCTION_BTT"), createFunctionPane());
		}
		
		/**
		 * Maps tab index to item type: attr (tab 1) is type 2 and URI (tab 2) is type 1, while
		 * string and function keep 0 and 3; any other index gives -1.
		 */
		protected int getSelectedItemType(JTabbedPane tabbed) {
			switch (tabbed.getSelectedIndex()) {
			case 0: return 0;
			case 1: return 2;
			case 2: return 1;
			case 3: return 3;
			default: return -1;
			}
		}
		
		/**
		 * Inverse of getSelectedItemType; an unknown type leaves the selection unchanged.
		 */
		protected void setSelectedItemType(JTabbedPane tabbed, int type) {
			switch (type) {
			case 0:
				tabbed.setSelectedIndex(0);
				break;
			case 1:
				tabbed.setSelectedIndex(2);
				break;
			case 2:
				tabbed.setSelectedIndex(1);
				break;
			case 3:
				tabbed.setSelectedIndex(3);
				break;
			default:
			}
		}
	}
}
