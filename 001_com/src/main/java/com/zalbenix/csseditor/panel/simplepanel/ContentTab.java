/*
 * Content panel variant whose dialog adds quote and counter tabs and shows the function tab only
 * when the owner's mode is 256. It loads values only for rules whose selector text contains
 * :before or :after; for any other rule the list is emptied and the panel disabled.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.ContentDialog;
import com.zalbenix.csseditor.utils.CssEditorResources;

import javax.swing.JTabbedPane;

import org.w3c.dom.css.CSSStyleRule;

public class ContentTab extends ContentSimplePanel {

	public ContentTab(CSSEditor owner, String property) {
		super(owner,property);
	}

	protected ContentDialog createDialog() {
		return new ExtendedContentItemDialog(owner);
	}
	
	public class ExtendedContentItemDialog extends ContentDialog {
		
		public ExtendedContentItemDialog(CSSEditor owner) {
			super(owner);
		}
		
		/**
		 * Tab order is string, attr, URI, function (mode 256 only), quotes, counter, so later
		 * indexes shift by one when the function tab is absent.
		 */
		protected void createTabs(JTabbedPane tabbed) {
			tabbed.addTab(CssEditorResources.getResourceString("CONTENT_STRING_BTT"), createStringPane());
			tabbed.addTab(CssEditorResources.getResourceString("CONTENT_ATTR_BTT"), createAttrPane());
			tabbed.addTab(CssEditorResources.getResourceString("CONTENT_URI_BTT"), createURIPane());
			if (owner.getMode() == 256) {
				tabbed.addTab(CssEditorResources.getResourceString("CONTENT_FUNCTION_BTT"), createFunctionPane());
			}
			tabbed.addTab(CssEditorResources.getResourceString("CONTENT_QUOTES_BTT"), createQuotePane());
			tabbed.addTab(CssEditorResources.getResourceString("CONTENT_COUNTER_BTT"), createCounterPane());
		}
		
		/**
		 * With mode 256, tabs 0 to 5 map to types 0, 2, 1, 3, 4, 5. Without it the function tab is
		 * absent, so tabs 3 and 4 map to types 4 and 5. Any other index gives -1.
		 */
		protected int getSelectedItemType(JTabbedPane tabbed) {
			if (owner.getMode() == 256) {
				switch (tabbed.getSelectedIndex()) {
				case 0: return 0;
				case 1: return 2;
				case 2: return 1;
				case 3: return 3;
				case 4: return 4;
				case 5: return 5;
				default: return -1;
				}
			} else {
				switch (tabbed.getSelectedIndex()) {
				case 0: return 0;
				case 1: return 2;
				case 2: return 1;
				case 3: return 4;
				case 4: return 5;
				default: return -1;
				}
			}
		}
		
		/**
		 * Types 5 and 6 both select the counter tab. Without mode 256, type 3 has no tab and
		 * leaves the selection as it was.
		 */
		protected void setSelectedItemType(JTabbedPane tabbed, int type) {
			if (owner.getMode() == 256) {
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
				case 4:
					tabbed.setSelectedIndex(4);
					break;
				case 5:
				case 6:
					tabbed.setSelectedIndex(5);
					break;
				default:
				}
			} else {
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
				case 4:
					tabbed.setSelectedIndex(3);
					break;
				case 5:
				case 6:
					tabbed.setSelectedIndex(4);
					break;
				default:
				}
			}
		}
	}
	
	/**
	 * A plain substring test on the selector text, so "p, a:before" counts as well as "a:before".
	 */
	private boolean hasPseudoSelector(CSSStyleRule rule) {
		String selector = rule.getSelectorText();
		if (selector.indexOf(":before") != -1 || selector.indexOf(":after") != -1) return true;
		return false;
	}
	
	public void update() {
		if (owner.getCurrentDeclaration() == null || owner.getCSS() == null) return;
		// The declaration's parent rule is cast to CSSStyleRule, so the declaration must belong to
		// a style rule.
		if (!hasPseudoSelector((CSSStyleRule) owner.getCurrentDeclaration().getParentRule())) {
			setEnabled(false);
			clearList();
		} else {
			super.update();
		}
	}
}
