package com.steadystate.css;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple selector: an optional namespace prefix and element name, then ids, classes,
 * attribute conditions and pseudo-classes or -elements. A selector without an element name
 * applies to any element ("*"). The separator tells how it joins the next simple selector:
 * 1 descendant, 2 child (">"), 3 adjacent sibling ("+").
 */
public class ASTSimpleSelector extends SimpleNode
{
	private static final Pattern ESCAPE = Pattern.compile("\\\\([0-9a-fA-F]{1,6})[ \t\r\n\f]?|\\\\(.)");
	private String name;
	private String nameSpacePrefix;
	private String id;
	private final Vector<String> attrOrClass = new Vector<String>();
	private final Vector<String> pseudos = new Vector<String>();
	private int separator = 1;

	public ASTSimpleSelector(int id)
	{
		super(id);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name != null ? name : "*";
	}

	public String getNameWithoutEscape()
	{
		return withoutEscape(getName());
	}

	/**
	 * prefix is "" for "|name" and "*" for "*|name".
	 */
	public void setNameSpacePrefix(String prefix)
	{
		nameSpacePrefix = prefix;
	}

	public String getNameSpacePrefix()
	{
		return nameSpacePrefix;
	}

	public boolean isNameSpacePrefix()
	{
		return nameSpacePrefix != null;
	}

	/**
	 * hash is the "#" token, such as "#main"; getID gives it without the "#".
	 */
	public void setID(String hash)
	{
		id = hash.substring(1);
	}

	public String getID()
	{
		return id;
	}

	/**
	 * Adds a class (".name") or an attribute condition ("[name=value]").
	 */
	public void addAttrOrClass(String attrOrClass)
	{
		this.attrOrClass.add(attrOrClass);
	}

	public boolean isAttrOrClassDefined()
	{
		return !attrOrClass.isEmpty();
	}

	public Vector<String> getAttrClassList()
	{
		return attrOrClass;
	}

	public String[] getAttrClassListWithoutEscape()
	{
		String[] list = new String[attrOrClass.size()];
		for (int i = 0; i < list.length; i++)
		{
			list[i] = withoutEscape(attrOrClass.elementAt(i));
		}
		return list;
	}

	/**
	 * Adds a pseudo-class or pseudo-element such as ":hover" or ":lang(en)".
	 */
	public void setPseudo(String pseudo)
	{
		pseudos.add(pseudo);
	}

	public boolean isPseudoDefined()
	{
		return !pseudos.isEmpty();
	}

	private boolean isPseudo(String pseudo)
	{
		for (String p : pseudos)
		{
			if (p.equalsIgnoreCase(pseudo) || pseudo.endsWith("(") && p.toLowerCase().startsWith(pseudo))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isBefore()
	{
		return isPseudo(":before");
	}

	public boolean isAfter()
	{
		return isPseudo(":after");
	}

	public boolean isFirstLine()
	{
		return isPseudo(":first-line");
	}

	public boolean isFirstLetter()
	{
		return isPseudo(":first-letter");
	}

	public boolean isFirstChild()
	{
		return isPseudo(":first-child");
	}

	public boolean isLink()
	{
		return isPseudo(":link");
	}

	public boolean isVisited()
	{
		return isPseudo(":visited");
	}

	public boolean isActive()
	{
		return isPseudo(":active");
	}

	public boolean isHover()
	{
		return isPseudo(":hover");
	}

	public boolean isFocus()
	{
		return isPseudo(":focus");
	}

	public boolean isLang()
	{
		return isPseudo(":lang(");
	}

	/**
	 * combinator is ">" or "+".
	 */
	public void setSeparator(String combinator)
	{
		separator = ">".equals(combinator) ? 2 : "+".equals(combinator) ? 3 : 1;
	}

	public int getSeparator()
	{
		return separator;
	}

	/**
	 * text with each escape replaced by the character it stands for.
	 */
	private static String withoutEscape(String text)
	{
		Matcher escape = ESCAPE.matcher(text);
		StringBuffer out = new StringBuffer();
		while (escape.find())
		{
			String character = escape.group(1) != null ? codePoint(escape.group(1)) : escape.group(2);
			escape.appendReplacement(out, Matcher.quoteReplacement(character));
		}
		return escape.appendTail(out).toString();
	}

	private static String codePoint(String hex)
	{
		int code = Integer.parseInt(hex, 16);
		return Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : String.valueOf((char) code);
	}

	/**
	 * The simple selector's text, without the combinator.
	 */
	public String toStringBase()
	{
		StringBuilder text = new StringBuilder();
		if (nameSpacePrefix != null)
		{
			text.append(nameSpacePrefix).append('|').append(getName());
		}
		else if (name != null)
		{
			text.append(name);
		}
		if (id != null)
		{
			text.append('#').append(id);
		}
		for (String part : attrOrClass)
		{
			text.append(part);
		}
		for (String pseudo : pseudos)
		{
			text.append(pseudo);
		}
		return text.toString();
	}

	public String toString()
	{
		return toStringBase();
	}
}
