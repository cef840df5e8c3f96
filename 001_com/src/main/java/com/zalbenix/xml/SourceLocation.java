package com.zalbenix.xml;

/**
 * Instances of this class provide the ability to locate the origin
 * of a document event, such as the end of an element or
 * the start of character data.
 */

public interface SourceLocation {
	
	/**
	 * The interface fixes no numbering base or sentinel for these positions, so callers depend on
	 * what the implementing class reports.
	 */
	public abstract int getLineNumber();
	
	
	public abstract int getColumnNumber();
	
	
	public abstract int getCharacterOffset();

	
	public abstract int getEntityDepth();


	/**
	 * Return the public identifier for the current document event.
	 *
	 * @return A string containing the public identifier, or null if none is available. */

	public abstract String getPublicId();

	/**
	 * Return the system identifier for the current document event.
	 *
	 * @return A string containing the system identifier, or null if none is available. */
	 
	public abstract String getSystemId();

	/**
	 * Return the base identifier for the current document event.
	 *
	 * @return A string containing the base identifier, or null if none is available. */
	 
	public abstract String getBaseSystemId();

	/**
	 * Return the name of the character encoding for the current document event.
	 *
	 * @return A string containing the XML encoding, or <code>null</code> if none is available. */

	public abstract String getEncoding();
	
	
}
