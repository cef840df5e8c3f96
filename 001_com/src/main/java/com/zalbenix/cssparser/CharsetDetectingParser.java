package com.zalbenix.cssparser;

import com.steadystate.css.AbstractCSS2Parser;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The parser that finds the encoding of a sheet's bytes: a byte order mark, else a leading
 * @charset rule, else the encoding of its source, else UTF-8. The @charset rule is taken out of
 * the text and kept as getCharsetRule, for the sheet to insert.
 */
public class CharsetDetectingParser extends CSSParser
{
	private static final Pattern CHARSET_RULE = Pattern.compile("@charset \"([^\"]*)\";");

	/**
	 * Set while createReader runs inside the super constructor, so no initialisers.
	 */
	private String charsetRule;
	private boolean charsetFromSource;

	public CharsetDetectingParser(Reader input)
	{
		super(input);
	}

	public CharsetDetectingParser(InputStream source) throws IOException
	{
		super(new StringReader(""));
		ReInit(reader = detect(source, null));
	}

	/**
	 * Reads the sheet of a history record, through the entity broker when resolver is one.
	 */
	public CharsetDetectingParser(HistoryInfo info, EntityResolver resolver) throws IOException, SAXException
	{
		super(new StringReader(""));
		setEntityResolver(resolver);
		setHref(info.getSystemID());
		InputSource source = resolver instanceof EntityBroker ? track(((EntityBroker) resolver).resolveInput(info)) : open(info.getSystemID(), resolver);
		if (source == null)
		{
			throw new IOException("cannot open " + info.getSystemID());
		}
		ReInit(reader = source.getCharacterStream() != null ? source.getCharacterStream() : detect(source.getByteStream(), source.getEncoding()));
	}

	public CharsetDetectingParser(String uri, EntityResolver resolver) throws UnsupportedEncodingException
	{
		super(uri, resolver);
	}

	public InputStreamReader createReader() throws UnsupportedEncodingException
	{
		InputSource source = open(getHref(), getEntityResolver());
		try
		{
			InputStreamReader in = detect(source.getByteStream(), source.getEncoding());
			reader = in;
			return in;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public AbstractCSS2Parser createNewParser(String uri, EntityResolver resolver) throws UnsupportedEncodingException
	{
		return new CharsetDetectingParser(uri, resolver);
	}

	/**
	 * The @charset rule the sheet began with, such as "@charset \"UTF-8\";", or null.
	 */
	public String getCharsetRule()
	{
		return charsetRule;
	}

	/**
	 * True when the sheet's @charset rule names an encoding Java does not know, so that the text
	 * was read in another one.
	 */
	public boolean isCharsetFromSource()
	{
		return charsetFromSource;
	}

	private InputStreamReader detect(InputStream in, String encoding) throws IOException
	{
		BufferedInputStream bytes = new BufferedInputStream(in);
		bytes.mark(1024);
		byte[] head = bytes.readNBytes(1024);
		String bom = startsWith(head, 0xEF, 0xBB, 0xBF) ? "UTF-8" : startsWith(head, 0xFE, 0xFF) ? "UTF-16BE"
			: startsWith(head, 0xFF, 0xFE) ? "UTF-16LE" : null;
		int skip = bom == null ? 0 : bom.equals("UTF-8") ? 3 : 2;
		String headText = bom != null ? bom : "ISO-8859-1";
		Matcher rule = CHARSET_RULE.matcher(new String(head, skip, head.length - skip, headText));
		if (rule.lookingAt())
		{
			charsetRule = rule.group();
			charsetFromSource = !isSupported(rule.group(1));
			encoding = charsetFromSource ? encoding : rule.group(1);
			skip += charsetRule.getBytes(headText).length;
		}
		bytes.reset();
		bytes.skipNBytes(skip);
		return new InputStreamReader(bytes, bom != null ? bom : encoding != null ? encoding : "UTF-8");
	}

	private static boolean startsWith(byte[] head, int... mark)
	{
		for (int i = 0; i < mark.length; i++)
		{
			if (i >= head.length || (head[i] & 0xff) != mark[i])
			{
				return false;
			}
		}
		return true;
	}

	private static boolean isSupported(String encoding)
	{
		try
		{
			return Charset.isSupported(encoding);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}
}
