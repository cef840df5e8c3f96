package com.steadystate.css;

/**
 * A token read by the token manager. Comments come as special tokens: specialToken is the last
 * comment before this token, and each comment links back to the one before it through its own
 * specialToken and forward to the next through next.
 */
public class Token
{
	public int kind;
	public int beginLine;
	public int beginColumn;
	public String image;
	public Token next;
	public Token specialToken;

	public String toString()
	{
		return image;
	}
}
