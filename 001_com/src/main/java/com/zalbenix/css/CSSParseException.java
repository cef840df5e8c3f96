/*
 * Checked exception that carries only a message string.
 */
package com.zalbenix.css;

public class CSSParseException extends Exception
{
	public CSSParseException(String message)
	{
		super(message);
	}
}
