/*
 * Refreshes the Swing controls of one CSS property from the owning editor's current declaration
 * and stylesheet. Sub-components sit in a name-keyed table; update() picks a refresh routine from
 * the panel type, and each routine finds its controls by the panel name, or the name plus a suffix
 * such as "Sign", "Unit", "Slider", "Combo", "Color", "inherit", "none" or "image_field". It then
 * reads the property's value through CssValueProcessor and EditableStyleSheet and sets selection,
 * text, colour or slider position. The controls must be registered under those names and the owner
 * set before update() runs.
 */
package com.zalbenix.csseditor.panel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.Checkable;
import com.zalbenix.csseditor.utils.MorphonValues;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.css.Unit;
import com.zalbenix.share.css.Value;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * Alternative to {@link DefaultSimplePanel}, allows to create sub-components and sub-panels
 * from Specialised ones in child classes
 *
 */
public class GeneratedSimplePanel extends DefaultSimplePanel {

	/**
	 * all contained JComponents stored in a simple Hastable
	 */
	private Hashtable componentMap = new Hashtable();
	

	
	/**
	 * returns a Simple GeneratedPanel
	 */
	public GeneratedSimplePanel() {
		super();
	}


	/**
	 * returns a Simple GeneratedPanel
	 */
	public GeneratedSimplePanel(String panelId) {
		this.panelId=panelId;
	}

	/**
	 * returns a Simple GeneratedPanel
	 */
	public GeneratedSimplePanel(CSSEditor owner,String panelId) {
		// The owner is read by every update routine, for its mode, current declaration and
		// stylesheet.
		this.panelId=panelId;
		this.owner=owner;
	}



	
	/**
			   ***************************************
			   * 		Internal ComponentMap		 *
			   ***************************************
		**/
	
	
	/**
	 * adds a sub Component
	 */
	public void addComponent(String name,JComponent comp){
		// A second component added under the same name replaces the first; a null name or
		// component makes the Hashtable throw.
		componentMap.put(name,comp);
	}
	
	/**
	 * removes a sub Component
	 */
	public void removeComponent(String name){
		componentMap.remove(name);
	}
	
	
	/**
	 * returns  a sub Component by name
	 */
	public JComponent getComponent(String name){
		// Returns null for a name that was never registered, which the update routines check only
		// for optional controls.
		return (JComponent) componentMap.get(name);
	}
	
	
	/**
	 * returns the full internal hashtable of Components
	 */
	public Hashtable getComponent(){
		return componentMap;
	}
	
	
	

	
	/**
			   ***************************************
			   * 		update the subComponents	 *
			   ***************************************
		**/
	
	/**
	 * updates datas in the panel (internal Components)
	 */
	public void update() {
		
		// Panel types not named here, such as customize, make update() do nothing.
		if((getPanelType()==comboBox)||(getPanelType()==colorChooser)||(getPanelType()==urlChooser)){
			updateCombo();
		}else if((getPanelType()==radio)||(getPanelType()==grouppedRadio)||(getPanelType()==button)||(getPanelType()==grouppedButton)||(getPanelType()==checkBox)||(getPanelType()==grouppedCheckBox)){
			updateRadio();
		}else if (getPanelType()==slider) {
			updateSlider();
		}else if (getPanelType()==text) {
			updateText();
		}else if (getPanelType()==imageChooser) {
				updateImage();
		}
	}

	/**
	 * changes and updates the combo Boxes
	 */
	private void updateCombo(){
		
		MorphonValues morphon = MorphonValues.getInstance();
		String values[] = morphon.getValues(getName(),owner.getMode());
	
		JComboBox box = (JComboBox) getComponent(getName());
		box.removeAllItems();
		// Item 0 is a blank meaning "not set". A colorChooser then holds CHOOSE at 1, "#" at 2 and
		// "rgb()" at 3; a urlChooser holds a second blank at 1 and CHOOSE at 2, before the
		// property's known values.
		box.addItem(" ");
		box.setEditable(false);

		if (getPanelType()==colorChooser){
			box.addItem(CssEditorResources.getResourceString("CHOOSE"));
			box.addItem("#");
			box.addItem("rgb()");
		}

		if (getPanelType()==urlChooser){
			box.addItem(" ");
			box.addItem(CssEditorResources.getResourceString("CHOOSE"));
		}

		// The optional colour swatch is reset to gray, so it stays gray when no colour is found
		// below.
		JComponent c= getComponent(getName()+"Color");
		if (c!=null) c.setBackground(Color.gray);

		for(int i=0;i<values.length;i++){
			box.addItem(values[i]);
		}

		CSSStyleDeclaration style = owner.getCurrentDeclaration();
		EditableStyleSheet css = owner.getCSS();

		if (css != null && style != null) {
			CSS2Property prop = CssValueProcessor.getProperty(getName());
			String value = css.getAttributeAsString(prop,style);

			if (value != null && !value.equals("")) {
				// An rgb value takes the "rgb()" slot: "rgb(255,0,0)" replaces index 3, is
				// selected, and the box becomes editable so the user can change it.
				if(value.indexOf("rgb")!=-1){
					box.removeItemAt(3);
					box.insertItemAt(value,3);
					box.setSelectedIndex(3);
					box.setEditable(true);
					Value val = css.getAttribute(prop,style);
					if(val==null)return;
					Color color = val.getValueAsColor();
					if(color!=null){
						c.setBackground(color);
					}
				}
				else if(value.indexOf("#")==0){
					// A value starting with "#" takes the "#" slot at index 2 in the same way.
					box.removeItemAt(2);
					box.insertItemAt(value,2);
					box.setSelectedIndex(2);
					box.setEditable(true);
					Value val = css.getAttribute(prop,style);
					if(val==null)return;
					Color color = val.getValueAsColor();
					if(color!=null){
						c.setBackground(color);
					}
					}
				else if(value.indexOf("url(")!=-1){
						// A url( value replaces index 1, the slot that precedes CHOOSE in the url
						// layout.
						box.removeItemAt(1);
						box.insertItemAt(value,1);
						box.setSelectedIndex(1);
						box.setEditable(true);
				}else {
					if (getPanelType()==urlChooser){
						box.removeItemAt(1);
						box.insertItemAt(value,1);
						box.setSelectedIndex(1);
						box.setEditable(true);
					}
					else{
						// A keyword is selected only if it is already among the items, because a
						// non-editable JComboBox ignores unknown items.
						box.setSelectedItem(value);
						if(c!=null)c.setBackground(CSSColor.getColor(value));
						}
					}
			}else{
				// An unset property selects the blank entry.
				box.setSelectedIndex(0);
				if(c!=null)c.setBackground(CSSColor.getColor(value));

			}
		}
	}

	/**
	 * changes and updates the text Fields
	 */
	private void updateText() {
		
		JTextField field = (JTextField) getComponent(getName());
		// The field is cleared first so that text from the previously shown declaration does not
		// remain when this property is unset.
		field.setText("");

		CSSStyleDeclaration style = owner.getCurrentDeclaration();
		EditableStyleSheet css = owner.getCSS();
		if (css != null && style != null) {
			CSS2Property prop = CssValueProcessor.getProperty(getName());

			String value = css.getAttributeAsString(prop,style);
			if (value != null && !value.equals(""))
				((JTextField) getComponent(getName())).setText(value);
		}
	}

	/**
	 * changes and updates the radio buttons lists
	 */
	private void updateRadio() {

		CSSStyleDeclaration style = owner.getCurrentDeclaration();
		EditableStyleSheet css = owner.getCSS();
		if (css != null && style != null) {
			CSS2Property prop = CssValueProcessor.getProperty(getName());
			String value = css.getAttributeAsString(prop,style);
			for (Enumeration e = componentMap.elements() ; e.hasMoreElements() ;) {
				// Every registered component is cast to Checkable, so only Checkable controls may
				// be added to a panel of these types.
				Checkable but = (Checkable)e.nextElement();
				// The value is split on whitespace so that multi-keyword values can check several
				// buttons. For "underline overline", a button whose action command is "overline"
				// is cleared on the first token and checked on the second, which ends its loop.
				StringTokenizer tok = new StringTokenizer(value);
				if (value != null && !value.equals("")) {
					boolean selected = false;
					while (tok.hasMoreElements() && !selected) {
						String val = (String)tok.nextElement();
						if (val.equals(but.getActionCommand())) {
							but.setSelected(true);
							but.setChecked(true);
							selected = true;
						}
						if (!selected) {
							but.setSelected(false);
							but.setChecked(false);
						}
					}
				} else {
					// With no value, the control registered under the panel's own name is
					// selected, and each iterated control is cleared.
					JRadioButton button = (JRadioButton) getComponent(getName());
					if (button != null) button.setSelected(true);
						but.setSelected(false);
						but.setChecked(false);
				}
			}
		}
	}


	/**
	 * changes and updates the slider and its combo boxes
	 */

	private void updateSlider() {

		CSSStyleDeclaration style = owner.getCurrentDeclaration();
		EditableStyleSheet css = owner.getCSS();

		if (css != null && style != null) {

			JComboBox signBox =(JComboBox) getComponent(getName()+"Sign");
			JComboBox unitBox =(JComboBox) getComponent(getName()+"Unit");
			JSlider slider = (JSlider) getComponent(getName()+"Slider");
			JComboBox fullBox = (JComboBox)getComponent(getName()+"Combo");


			CSS2Property prop = CssValueProcessor.getProperty(getName());

			Value attribute= css.getAttribute(prop,style);

			if (attribute != null && !attribute.equals("")) {
				try{
					String value = attribute.toString();
				 	if(value!=null&&signBox!=null){
					// The sign box shows "-" or "+" when the text contains one; otherwise it keeps
					// its selection.
					if(value.indexOf("-")!=-1){
						signBox.setSelectedItem("-");
					}
					else if(value.indexOf("+")!=-1){
							signBox.setSelectedItem("+");
					}
					}
					// div converts the number into slider ticks: the unit's scale when a unit box
					// exists, else the integer resource "<name>Div", else 1.
					float div = 1.0F ;

					if(unitBox!=null){
							unitBox.setSelectedItem(attribute.getUnit().toString());
							div = Unit.getScale((String)unitBox.getSelectedItem());
					}else{
						String temp = CssEditorResources.getResourceString(getName()+"Div");
						if(temp==null) div =1;
						else{
							try{div = Integer.parseInt(temp);}
							catch(NumberFormatException e){div=1;}
						}
					}

					// A non-numeric name such as "auto" throws NumberFormatException here, which
					// sends control to the catch below.
					Float f = new Float(attribute.getName());
					if(f!=null){
						 // Index 1 of the full combo holds the numeric text, such as "1.5", and is
						 // selected.
						 fullBox.removeItemAt(1);
						fullBox.insertItemAt(f.toString(),1);
						fullBox.setSelectedIndex(1);
					}
					// The magnitude alone drives the slider, since the sign box shows the sign:
					// "-2" gives sign "-" and slider 2 × div.
					float floatValue = Math.abs(f.floatValue());

					float sliderVal = floatValue * div;
					// The product is truncated to an int and clamped: 1.5 with div 10 gives 15, or
					// the maximum if that is 10.
					if (sliderVal < slider.getMaximum()) { slider.setValue((int)sliderVal); }
					else { slider.setValue(slider.getMaximum()); }

				}catch(NumberFormatException ex){

					// For a keyword, unit, sign and slider reset to their first positions and the
					// full combo selects the keyword text.
					if(unitBox!=null)
						unitBox.setSelectedIndex(0);
					if(signBox!=null)
						signBox.setSelectedIndex(0);
					slider.setValue(0);
					fullBox.setSelectedItem(attribute.toString());
				}
			}else{
				// An absent attribute resets every control to its first entry and the slider to 0.
				if(signBox!=null)
				signBox.setSelectedIndex(0);
				slider.setValue(0);
				fullBox.setSelectedIndex(0);
				if(unitBox!=null) unitBox.setSelectedIndex(0);
			}
		}
	}

	/**
	 * updates the Image simplePanels if present
	 */
	private void updateImage() {

		CSSStyleDeclaration style = owner.getCurrentDeclaration();
		EditableStyleSheet css = owner.getCSS();

		if (css != null && style != null) {

			JCheckBox image = (JCheckBox) getComponent(getName());

			JTextField url = (JTextField) getComponent(getName()+"image_field");
			// The url field and image check box are reset before the value is read, so a null
			// value leaves that default state.
			url.setText("");

			image.setSelected(true);

			CSS2Property prop = CssValueProcessor.getProperty(getName());

			String value=css.getAttributeAsString(prop,style);
			if (value == null) return;
			// "inherit" and "none" each select their own check box; any other non-empty value is
			// shown as text in the url field.
			if (value.equals("inherit")) {
				JCheckBox inherit = (JCheckBox) getComponent(getName()+"inherit");
				inherit.setSelected(true);
			}
			else if (value.equals("none")) {
				JCheckBox none = (JCheckBox) getComponent(getName()+"none");
				none.setSelected(true);
			}
			else if (!value.equals("")) {
				JTextField field = (JTextField) getComponent(getName()+"image_field");
				field.setText(value);
			}
		}
	}

	
	/**
	 * enables/disables COMPONENTS (no panels)
	 */
	public void setEnabled(boolean enabled) {
		
		// Only the registered components are toggled; the panel's own enabled state is left
		// unchanged because the superclass method is not called.
		for (Enumeration e = componentMap.elements() ; e.hasMoreElements() ;) {
			JComponent c = (JComponent)e.nextElement();
			c.setEnabled(enabled);
		}
	}

	
	/**
	 * removes all sub Elements from the internal Hashtable
	 */
	public void flush(){
		// Only the name table is emptied; the components are not removed from any container that
		// holds them.
		componentMap.clear();
	}
	

	
}
