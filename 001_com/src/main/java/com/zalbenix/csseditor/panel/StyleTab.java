/*
 * Abstract base for the editor's tabs: subclasses load from the owning editor in update(), react
 * to enable and locale changes, and supply flush and unload, while the base keeps the tab id, a
 * created flag and the owner.
 */
package com.zalbenix.csseditor.panel;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;

import javax.swing.JPanel;

public abstract class StyleTab extends JPanel {

	protected String panelId;
	
  protected boolean created = false;
  
  public CSSEditor owner;
 
  public abstract void update();

  public abstract void setEnabled(boolean status);

  public abstract void changeLocale();

  public abstract String getName();

  public abstract boolean isPropertiesDefined();
  
  public String getId() {
  	return panelId;
  }
  
  /**
   * Returns null while no owner is set.
   */
  public EditableStyleSheet getCSS() {
    if(owner != null)
    	return owner.getCSS();
    else 
    	return null;
  }
  
  public abstract void flush();
  
  public abstract boolean unload();
  
  public void setCreatedState(boolean state) {
  	created = state;
  }
  
  public boolean isCreated() {
  	return created;
  }
  
}
