package com.zalbenix.csseditor.panel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.PanelBuilder;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.css.CSS2Property;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.TitledBorder;

import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * Generic Panel that represents a set of properties with a title ({@link StyleTab})
 * it is composed of several Sub Panels with alignement Constraints
 *
 */
public class DefaultPanel extends StyleTab{
	
	/**
	 * The Title to be displayed
	 */
	protected String title;

	/**
	 * the reference to the mainClass
	 */
	protected CSSEditor owner;

	/**
	 * the simple Layout used in this panel (Vertical or Horizontal)
	 */
	private Box simpleContainer;
	
	/**
	 * the Main Div Container that encloses this panel
	 */
	private JPanel boxPanel;

	/**
	 * the enclosing Container for the internal DefaultSimplePanel
	 */
	private JPanel contentPanel;

	/**
	 * the Main Vertical Box that encloses This Contained
	 */
	private Box mainBox;

	/**
	 * GridBagLayout to be displayed in the content Panel
	 */
	GridBagLayout contentLayout;
	
	/**
	 * GridBagLayout to be displayed in the MainBox
	 */
	GridBagLayout mainLayout;
	
	/**
	 * GridBagConstraints shared by the layouts of this panel
	 */
	GridBagConstraints constraints = new GridBagConstraints();
	
	/**
	 * the internal Map of simplePanels
	 */
	private Hashtable componentMap= new Hashtable();
	
	/**
	 * the simple panel's xml key
	 */
	protected String panelKey;


	/**
	 * Default constructor with inner Hashtable
	 * @param owner: the CSSEditor that refers to {@link EditableStyleSheet} and instantiates this panel
	 * @param key : the panel's XML id
	 * @param displayed : allows to switch Displayed property
	 */
	public DefaultPanel(CSSEditor owner,String key,boolean displayed){
		super();
		panelKey=key;
		// contentLayout must exist before setConstraint, which registers boxPanel with it.
		contentLayout = new GridBagLayout();
		mainLayout= new GridBagLayout();
		mainBox = Box.createVerticalBox();


		// The title comes from the resource key plus "Label", e.g. key "font" reads "fontLabel".
		// getName falls back to panelKey when the resource is null.
		this.title = CssEditorResources.getResourceString(key+"Label");
		this.owner = owner;

		// When displayed is true, boxPanel and simpleContainer stay null. In that case addBox adds
		// nothing, and setTitle and addSimple must not be called.
		if(!displayed){
			this.setConstraint(key);
			addMainTitle();
		}


		setLayout(mainLayout);

		contentPanel = new JPanel();
		contentPanel.setLayout(contentLayout);

		// setConstraint leaves its own values in the shared constraints, so every field is reset
		// here. GridBagLayout.setConstraints stores a copy, which makes reusing the object safe.
		constraints.insets =new Insets(2, 2, 2, 2 );
		constraints.fill= GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.NORTH;
		constraints.weightx=1.0;
		constraints.weighty=1.0;
		constraints.gridx=0;
		constraints.gridy=0;
		constraints.gridheight=constraints.gridwidth=1;
		mainLayout.setConstraints(mainBox,constraints);

		mainBox.add(contentPanel);

		add(mainBox);
	}


	public void setConstraint(String key){
		boxPanel= new JPanel();
		GridBagLayout gridLayout = new GridBagLayout();
		boxPanel.setLayout(gridLayout);

//	align
		String align = CssEditorResources.getResourceString(key+"Align");
		// A missing align resource, or any value other than "HORIZONTAL", gives a vertical box.
		if (align!=null&&align.equals("HORIZONTAL")){
			simpleContainer=Box.createHorizontalBox();
		}else{
			simpleContainer=Box.createVerticalBox();
		}
		constraints.insets=new Insets(0, 0, 0, 0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridy = constraints.gridx = 0;
		// REMAINDER lets the box fill the whole box panel grid.
		constraints.gridheight = constraints.gridwidth = GridBagConstraints.REMAINDER;

		gridLayout.setConstraints(simpleContainer,constraints);
		boxPanel.add(simpleContainer);

// constraintts
		constraints.fill=GridBagConstraints.BOTH;
		constraints.anchor=GridBagConstraints.NORTH;

		String
		y = CssEditorResources.getResourceString(key+"Y"),
		x = CssEditorResources.getResourceString(key+"X"),
		h =	CssEditorResources.getResourceString(key+"HEIGHT"),
		w = CssEditorResources.getResourceString(key+"WIDTH");
		// Missing or non-numeric resources fall back to x=0, y=0, height=1 and width=1. For
		// example, key "border" with borderX=1 and borderY=2 and no size entries occupies cell
		// (1,2), spanning 1x1.
		try { constraints.gridx=new Integer(x).intValue(); }
		catch (Exception ex){ constraints.gridx=0; }

		try { constraints.gridy=new Integer(y).intValue(); }
		catch (Exception ex) {constraints.gridy=0; }

		try { constraints.gridheight=new Integer(h).intValue(); }
		catch (Exception ex) { constraints.gridheight=1; }
		try { constraints.gridwidth=new Integer(w).intValue(); }
		catch (Exception ex) { constraints.gridwidth=1; }

		contentLayout.setConstraints(boxPanel,constraints);

	}
	public void addBox(){
		if(boxPanel!=null)
		contentPanel.add(boxPanel);
	}

	public void addMainTitle(){

		JLabel label = new JLabel(title);
		label.setFont(new Font("System", Font.ITALIC, 16));
		JSeparator sep1= new JSeparator();
		JSeparator sep2 = new JSeparator();
		Box b = Box.createHorizontalBox();
			b.add(label);
			b.add(Box.createHorizontalGlue());
		mainBox.add(b);
		mainBox.add(sep1);
		mainBox.add(sep2);

	}

	/**
	 * defines the text field's title's aspect and displays it
	 */
	public void setTitle(String title){
		String s = CssEditorResources.getResourceString(title+"Label");
		// A missing resource or "NO" shows the raw title. A resolved "NOTITLE" gives a plain
		// border without a caption. Captions are padded with two spaces on each side.
		if(s==null||s.equals("NO")) s=title;
		if(s.equals("NOTITLE")){
			boxPanel.setBorder(PanelBuilder.etchedBorder);
		}
		else{
			boxPanel.setBorder(new TitledBorder(PanelBuilder.etchedBorder,"  "+s+"  "));
		}
	}

	/**
	 * addsa panel to the smiple container
	 */
	public void addSimple(DefaultSimplePanel pane){
		simpleContainer.add(pane);
	}

	/**
	 * adds a component (representing a property) to the current Panel's map
	 */
	public void addComponent(String key,DefaultSimplePanel comp){
		componentMap.put(key,comp);
	}


	/**
	 * removes a component from the current Panel's map
	 */
	public void removeComponent(String key){
		componentMap.remove(key);
	}


	/**
	 * returns a component from the current Panel's map
	 */
	public DefaultSimplePanel getComponent(String key){
		return (DefaultSimplePanel) componentMap.get(key);
	}


	/**
	 * return the current Panel's map
	 */
	public Hashtable getComponent(){
		return componentMap;
	}


	/**
	 * updates all the simple panels of this panel
	 */
	public void update() {

		// Hashtable enumeration order is unspecified, so simple panels update in no fixed order.
		for (Enumeration e = componentMap.elements() ; e.hasMoreElements() ;) {
			DefaultSimplePanel p = (DefaultSimplePanel)e.nextElement();
			p.update();
		}
	}

	public void setEnabled(boolean enabled) {

		for (Enumeration e = componentMap.elements() ; e.hasMoreElements() ;) {
			Component c = (Component)e.nextElement();
			c.setEnabled(enabled);
		}
	}


	/**
	 * reload the Internationalised names to be displauyed in the panels
	 */
	public void changeLocale() {
	}


	/**
	 * gets the panel's name
	 */
	public String getName() {
		if (title == null) return panelKey;
		return title;
	}


	/**
	 * gets the panel's xml key
	 */
	public String getId() {
		return panelKey;
	}


	/**
	 * gets the edited {@link EditableStyleSheet} from the reference {@link CSSEditor} instance
	 */
	public EditableStyleSheet getCSS (){
		if (owner != null) return owner.getCSS();
		return null;
	}

	/**
	 * checks if several properties are defined in the declaration
	 */
	public boolean isPropertiesDefined(){
		// Requires owner to be set and setPropertiesList to have been called. Returns true at the
		// first known property with a non-empty value. Names unknown to CssValueProcessor are
		// skipped.
		CSSStyleDeclaration style = owner.getCurrentDeclaration();
		EditableStyleSheet css = owner.getCSS();
		if (css != null && style != null) {

			for(int i=0;i<propertyNames.length;i++){
				CSS2Property prop = CssValueProcessor.getProperty(propertyNames[i]);
				if (prop != null && !css.getAttributeAsString(prop,style).equals("")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * looks up if a property is referenced in this panel
	 */
	public boolean containsProperty(String propName){
			// Requires setPropertiesList to have been called and propName to be non-null.
			for(int i=0;i<propertyNames.length;i++){
				if(propName.equals(propertyNames[i])) return true;
			}
			return false;
	}

	 private String propertyNames[]=null;

	 /**
	  * holds all the properties referenced in this panel
	  */
		public void setPropertiesList(String list[]){
			propertyNames=list;
		}

	/**
	 * removes all simple Panels from this Panel
	 */
	public void flush(){
		// Each simple panel is flushed before the map is emptied.
		for (Enumeration e = componentMap.elements() ; e.hasMoreElements() ;) {
			StyleTab tab = (StyleTab)e.nextElement();
			tab.flush();
		}
		
		componentMap.clear();		
	}


	/**
	 * empties the Content
	 * return false is something wrong happenned;
	 */
	public boolean unload(){
		// error holds true while every tab so far has returned true. Once a tab fails, the
		// remaining tabs are still unloaded but the result stays false. An empty map returns true.
		boolean error=true;
		for (Enumeration e = componentMap.elements() ; e.hasMoreElements() ;) {
			if(error){
				StyleTab tab = (StyleTab)e.nextElement();
				error=tab.unload();
			}else{
				StyleTab tab = (StyleTab)e.nextElement();
				tab.unload();
			}
		}
		return error;
	}


	
}
