/*
 * Abstract XML attribute holding a value and two flags: specified, true by default, and changed.
 * Subclasses supply the name and declaration; the defaults give no prefix or namespace and reuse
 * the full name as the local name.
 */
package com.zalbenix.xml;

public abstract class Attribute {
	protected String value = null;
 	protected boolean specified = true;
 	protected boolean changed;
	
	public boolean isChanged() {
		return changed;
	}
		
	public void setChanged(boolean eChanged) {		
		changed = eChanged;
	}		
		
	public abstract String getName();
	
	public String getLocalName() {
		return getName();
	}
	
	public String getPrefix() {
		return null;
	}
	
	public String getNamespace() {
		return null;
	}
	
	public boolean isSpecified() {
		return specified;
	}
	
	public void setSpecified(boolean eSpecified) {
		specified = eSpecified;
    }
    
	public String getValue() {
		return value;
	}
	
	public abstract AttributeDecl getDeclaration();
	
	public String toString() {
	    return getName()+"=\""+getValue()+"\"";
	}

	public abstract Object clone();
	
	/**
	 * Copies the value and both flags into a fresh instance that a subclass's clone() has created.
	 */
	protected void clone(Attribute attr) {
	    attr.value = value;
        attr.specified = specified;        
        attr.changed = changed;
	}    
}
