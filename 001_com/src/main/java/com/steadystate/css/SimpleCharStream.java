package com.steadystate.css;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The input of the token manager. The whole text is read at once; a read error ends it where it
 * happened. It keeps the line and column where the current token begins.
 */
public class SimpleCharStream
{
	String text;
	/** Index of the next character the token manager reads. */
	int pos;
	int beginLine;
	int beginColumn;
	private int countedPos;
	private int line;
	private int column;

	public SimpleCharStream(Reader reader, int startLine, int startColumn)
	{
		ReInit(reader, startLine, startColumn);
	}

	public SimpleCharStream(InputStream stream, int startLine, int startColumn)
	{
		ReInit(stream, startLine, startColumn);
	}

	public void ReInit(InputStream stream, int startLine, int startColumn)
	{
		ReInit(new InputStreamReader(stream, StandardCharsets.UTF_8), startLine, startColumn);
	}

	public void ReInit(Reader reader, int startLine, int startColumn)
	{
		StringBuilder read = new StringBuilder();
		char[] buffer = new char[4096];
		try
		{
			for (int n; (n = reader.read(buffer)) > 0; )
			{
				read.append(buffer, 0, n);
			}
		}
		catch (IOException e)
		{
		}
		text = read.toString();
		pos = countedPos = 0;
		line = startLine;
		column = startColumn;
	}

	/**
	 * Marks the current position as the beginning of a token.
	 */
	void beginToken()
	{
		for (; countedPos < pos; countedPos++)
		{
			if (text.charAt(countedPos) == '\n')
			{
				line++;
				column = 1;
			}
			else
			{
				column++;
			}
		}
		beginLine = line;
		beginColumn = column;
	}
}
