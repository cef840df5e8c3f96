package com.zalbenix.csseditor.panel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.share.css.CSS2Property;

import java.awt.Font;

import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * Generic Panel that represents a Single property in the CSS and can contain different
 * type of sub components (listed in the class' "Constraints")
 */
public class DefaultSimplePanel extends StyleTab {

	/**
	 * the simple system Font
	 */
	protected final static Font systemFont = new Font("System", Font.PLAIN, 10);


	/**
	 * Named constraints in the panels
	 */
	public final static short comboBox = 0;
		/**
		 * Type codes 0 to 12 are dispatched by GeneratedSimplePanel.update, so each value must
		 * stay distinct.
		 */
		public final static short slider = 1;
		public final static short grouppedRadio = 2;
		public final static short grouppedButton = 3;
		public final static short grouppedCheckBox = 4;
		public final static short button = 5;
		public final static short checkBox = 6;
		public final static short radio = 7;
		public final static short imageChooser = 8;
		public final static short text = 9;
		public final static short customize = 10;
		public final static short colorChooser = 11;
		public final static short urlChooser = 12;

	/**
	 * defines whcih type of component is contained in the "DefaultSimplePanel"
	 */
	public int panelType = comboBox;

	/**
	 * This is returned as stored; no code here interprets it.
	 */
	public int tabbedPanel =0;	

	public void setTabbedPane(int panel){
		tabbedPanel = panel;
	}

	public int getTabbedPane(){
		return tabbedPanel;
	}


	public DefaultSimplePanel(){
		super();
	}

	/**
	 * owner is left unset, and isPropertiesDefined dereferences it.
	 */
	public DefaultSimplePanel(String id){
		this.panelId=id;
	}

	public DefaultSimplePanel(CSSEditor owner,String id){
		this.panelId=id;
		this.owner=owner;
	}


	/**
	 * sets which type of component is contained in the "DefaultSimplePanel"
	 */
	public void setPanelType(int type){
		panelType=type;
	}

	/**
	 * returns  which type of component is contained in the "DefaultSimplePanel"
	 */
	public int getPanelType(){
		return panelType;
	}


	/**
	 * updates datas in the panel (to be implemented in childs)
	 */
	public void update() {}


	/**
	 * change language in the panel (to be implemented in childs)
	 */
	public void changeLocale() {
	}


	/**
	 * gets panel's name
	 */
	public String getName() {
		// The name doubles as the CSS property name looked up in isPropertiesDefined, and as the
		// key prefix for sub-components in GeneratedSimplePanel.
		return panelId;
	}


	/**
	 * sets panel's name
	 */

	public void setName(String name) {
		 panelId=name;
	}

	/**
	 * unloads all panel's internal data
	 * return false is something wrong happenned;
	 */
	public boolean unload(){
		// Nothing is held here, so unload always reports success.
		return true;
	}


	/**
	 * checks if the panel's property is defined in the Current declaration
	 * of the edited {@link EditableStyleSheet}
	 */
	public boolean isPropertiesDefined(){

		CSSStyleDeclaration style = owner.getCurrentDeclaration();
		EditableStyleSheet css = owner.getCSS();
		if (css != null && style != null) {
			CSS2Property prop = CssValueProcessor.getProperty(getName());
			// An empty string means the property is not set in the current declaration.
			return !css.getAttributeAsString(prop,style).equals("");
		}

		return false;
	}

	/**
	 * enables or disables panel
	 */
	public void setEnabled(boolean enabled) {}

	
	/**
	 * removes all sub Panels from this Panel (to be implemented in childs)
	 */
	public void flush(){}
	

	
}
