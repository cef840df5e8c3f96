/*
 * Splits a CSS function argument into an optional namespace prefix and an attribute name. The
 * prefix is resolved to a namespace URI through the given NamespaceResolver at construction. The
 * static functionTypeOf maps a function's source text to a numeric type code.
 */
package com.zalbenix.css;

public class CSSFunction
{
	private static boolean debug = false;

	protected String source;
	protected String rawArgument; // prefix|attribute or attribute
	protected String namespaceUri; // namespace URI resolved from the prefix
	protected String attributeName = null;
	protected String prefix = null;
	protected int functionType;
	protected String defaultNamespace = null;

	/**
	 * demand must not be null, because parse reads its default namespace before anything else.
	 */
	public CSSFunction(String source, String rawArgument, int functionType, NamespaceResolver demand) 
	{
		namespaceUri = null;
		prefix = null;
		attributeName = null;
		this.source = source;
		this.rawArgument = rawArgument;
		this.functionType = functionType;
		parse(rawArgument, demand);
	}

	private void parse(String rawArgument, NamespaceResolver demand) 
	{

		defaultNamespace = demand.getDefaultNamespace();
		// The argument is split at the first '|': "svg|href" gives prefix "svg" and attribute
		// "href", and "|href" gives an empty prefix. With no '|', the whole argument is the
		// attribute name and no namespace is resolved.
		int index = rawArgument != null ? rawArgument.indexOf("|") : -1;

		if (index != -1) 
		{
			attributeName = rawArgument.substring(index + 1, rawArgument.length());
			prefix = rawArgument.substring(0, index);
			if (debug) 
			{
				System.err.println(" CSSFunction : ");
				System.err.println("\t\t\t\t\t\t\tPrefix :" + prefix);
				System.err.println("\t\t\t\t\t\t\tAttributeName " + attributeName);
			}
			if (demand != null) 
			{

				if (prefix != null)
				{
					namespaceUri = demand.getNamespaceForPrefix(prefix);
				}

			}

		} else
		{
			attributeName = rawArgument;
		}

	}

	public String getAttributeName() 
	{
		return attributeName;
	}

	public String getPrefix() 
	{
		return prefix;
	}

	public String getRawArgument() 
	{
		return rawArgument;
	}

	public String toString() 
	{
		return source;
	}

	public String getNamespace() 
	{
		return namespaceUri;
	}

	public int getFunctionType() 
	{
		return functionType;
	}

	/**
	 * Codes by leading text: attr( 1, name( 2, xpath( 3, attr-name( 4, attr-localname( 5,
	 * attr-namespace( 6. Null, empty or any other text gives -1.
	 */
	public static int functionTypeOf(String source) 
	{

		if (source != null && source.length() != 0) 
		{
			if (source.startsWith("attr("))
				return 1;
			else if (source.startsWith("name("))
				return 2;
			else if (source.startsWith("xpath("))
				return 3;
			else if (source.startsWith("attr-name("))
				return 4;
			else if (source.startsWith("attr-localname("))
				return 5;
			else if (source.startsWith("attr-namespace("))
				return 6;
			else
				return -1;
		} else {
			return -1;
		}

	}

}
