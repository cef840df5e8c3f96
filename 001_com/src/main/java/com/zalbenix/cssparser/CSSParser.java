package com.zalbenix.cssparser;

import com.steadystate.css.AbstractCSS2Parser;
import com.zalbenix.xml.entityresolvers.DelegatingInputSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The style sheet parser over a Reader, or over the sheet at a URI. The entity resolver opens the
 * URI when it can, else a URL connection does, a relative URI naming a file. The sheet is read in
 * the encoding its source gives, else in UTF-8.
 */
public class CSSParser extends AbstractCSS2Parser
{
	/**
	 * The reader of the sheet. It has no initialiser because createReader, which sets it, runs
	 * inside the super constructor.
	 */
	protected Reader reader;

	public CSSParser(Reader input)
	{
		super(input);
	}

	public CSSParser(String uri, EntityResolver resolver) throws UnsupportedEncodingException
	{
		super(uri, resolver);
	}

	public InputStreamReader createReader() throws UnsupportedEncodingException
	{
		InputSource source = open(getHref(), getEntityResolver());
		InputStreamReader in = new InputStreamReader(source.getByteStream(), source.getEncoding() != null ? source.getEncoding() : "UTF-8");
		reader = in;
		return in;
	}

	/**
	 * Opens uri, with a byte stream; a failure is an UncheckedIOException.
	 */
	protected InputSource open(String uri, EntityResolver resolver)
	{
		try
		{
			InputSource source = resolver != null ? resolver.resolveEntity(null, uri) : null;
			source = track(source != null ? source : new InputSource(uri));
			if (source.getByteStream() == null)
			{
				source.setByteStream(new URL(new File(".").toURI().toURL(), source.getSystemId()).openStream());
			}
			return source;
		}
		catch (SAXException e)
		{
			throw new UncheckedIOException(new IOException(e));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A source the entity broker opened gives the sheet its tracker as UID.
	 */
	protected InputSource track(InputSource source)
	{
		if (source instanceof DelegatingInputSource)
		{
			setUID(((DelegatingInputSource) source).getTracker());
		}
		return source;
	}

	public AbstractCSS2Parser createNewParser(Reader input)
	{
		return new CSSParser(input);
	}

	public AbstractCSS2Parser createNewParser(String uri, EntityResolver resolver) throws UnsupportedEncodingException
	{
		return new CSSParser(uri, resolver);
	}

	public void closeReader()
	{
		try
		{
			if (reader != null)
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
		}
	}
}
