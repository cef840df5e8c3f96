/*
 * Pairs a source label with the number shown in brackets before its log lines.
 */
package com.zalbenix.utils.debug;

public class LogEntry
{
	public String text;

	public int index;

	LogEntry(String text_, int index_)
	{
		text = text_;
		index = index_;
	}
}
