package com.steadystate.css;

/**
 * Thrown by the parser when the input does not match; the message names the token found and the
 * tokens that were expected there.
 */
public class ParseException extends Exception
{
	public ParseException()
	{
		super();
	}

	public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage)
	{
		super(message(currentToken, expectedTokenSequences, tokenImage));
	}

	private static String message(Token current, int[][] expected, String[] tokenImage)
	{
		Token found = current.next != null ? current.next : current;
		StringBuilder text = new StringBuilder("Encountered \"" + found.image + "\" at line "
			+ found.beginLine + ", column " + found.beginColumn + ". Was expecting one of:");
		for (int i = 0; i < expected.length; i++)
		{
			text.append(i == 0 ? " " : ", ");
			for (int j = 0; j < expected[i].length; j++)
			{
				text.append(j == 0 ? "" : " ").append(tokenImage[expected[i][j]]);
			}
		}
		return text.toString();
	}
}
