/*
 * Writes tagged debug messages to a log file in the working directory that is opened when the
 * class loads. Messages can also be echoed to stderr and to a console stream. A caller registers a
 * source once with registerSource and passes the returned index to writeLog, which prefixes each
 * line with that entry's number and text. Index 0 is a default entry with empty text, used by
 * logMessage, logException and any out-of-range index. Errors during setup and writing are caught
 * and ignored.
 */
package com.zalbenix.utils.debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;

/**
 * Simple debug logging. Entries are written to 'Morphon.log', which is
 * started with the system properties.
 */
public class DebugLog
{
	private static boolean enabled = false;

	private static Vector entries;

	private static PrintStream console; 

	private static DefaultStyledDocument document;

	private static FileWriter fileWriter;

	private static String lineSeparator;

	private static String separatorMarker = "<DEBUGSEPARATOR>";

	static
	{
		entries = new Vector();
		// Slot 0 is the fallback entry, so registered sources start at index 1.
		entries.addElement(new LogEntry("", 0));
		document = new DefaultStyledDocument();
		try
		{
			// Opening with FileWriter overwrites any log left by a previous run.
			fileWriter = new FileWriter(new File("Morphon.log"));
			fileWriter.write("#\n#Log started on " + new Date() + "\n#\n");
			Properties p = System.getProperties();
			lineSeparator = p.getProperty("line.separator");
			if (lineSeparator == null)
			{ // insurance in case environment not setup entirely
				lineSeparator = "\n";
			}

			// The header lists every system property as key=value, one per line.
			Enumeration enumeration = p.propertyNames();
			while (enumeration.hasMoreElements())
			{
				String key = (String) enumeration.nextElement();
				fileWriter.write(key);
				fileWriter.write("=");
				fileWriter.write(p.getProperty(key));
				fileWriter.write(lineSeparator);
			}

		}
		catch (Throwable t)
		{
		}
	}

	public static int registerSource(String s, int value)
	{
		try
		{
			LogEntry entry = new LogEntry(s, value);
			entries.addElement(entry);
			// Returns the entry's position, e.g. 1 for the first registered source, or 0 if adding
			// it fails.
			return entries.size() - 1;
		}
		catch (Throwable e)
		{
		}
		return 0;
	}

	public static void writeLog(int logIndex, String message)
	{
		if (enabled)
		{
			System.err.println(message);
		}
		// Empty messages and a bare separator are dropped here, though they have already been
		// echoed to stderr when enabled.
		if (message == null || message.length() == 0 || message.equals(lineSeparator))
		{
			return;
		}
		try
		{
			// An out-of-range index falls back to the default entry 0.
			if (logIndex >= entries.size() || logIndex < 0)
			{
				logIndex = 0;
			}
			LogEntry entry = (LogEntry) entries.elementAt(logIndex);
			if (console != null)
			{
				console.print("[");
				console.print(Integer.toString(entry.index));
				console.print("]");
				console.print(entry.text);
				console.print(" ");
				if (!message.endsWith(lineSeparator))
				{
					console.println(message);
				}
				else
				{
					console.print(message);
				}
			}

			if (fileWriter != null)
			{
				try
				{
					fileWriter.write("[");
					fileWriter.write(Integer.toString(entry.index));
					fileWriter.write("]");
					fileWriter.write(entry.text);
					fileWriter.write(">");
					fileWriter.write(message);
					// A separator is appended only when the message lacks a trailing one, so each
					// entry ends with a single line break.
					if (!message.endsWith(lineSeparator))
					{
						fileWriter.write(lineSeparator);
					}
					// Flushes after each message so the file stays current even if the process
					// stops.
					fileWriter.flush();
				}
				catch (Exception ex)
				{
				}
			}
		}
		catch (Throwable t)
		{
		}

	}

	public static void logException(Throwable t)
	{
		logExceptionAt(0, t);
	}

	public static void logExceptionAt(int logIndex, Throwable t)
	{
		try
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			PrintStream p = new PrintStream(b);
			// Logs two entries: the exception type and message, then the stack trace captured into
			// a byte buffer.
			writeLog(logIndex, "Exception :" + t.getClass().getName() + " Cause:"
					+ t.getLocalizedMessage());
			t.printStackTrace(p);
			writeLog(logIndex, "---------Trace-------+" + lineSeparator + b.toString());
			p.close();
			b.close();
		}
		catch (Throwable t2)
		{
		}
	}

	public static void logMessage(String message)
	{
		writeLog(0, message);
	}
}
