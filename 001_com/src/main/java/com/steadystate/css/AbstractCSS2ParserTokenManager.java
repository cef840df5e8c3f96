package com.steadystate.css;

/**
 * Splits style sheet text into the token kinds of AbstractCSS2ParserConstants. Comments are
 * handed on as special tokens. The tokens of numbers with a unit or "%" keep only the number as
 * their image. After "url(" the text up to ")" is a URL, or a string whose quotes are dropped.
 * An unknown at-rule is one token holding the whole rule.
 */
public class AbstractCSS2ParserTokenManager implements AbstractCSS2ParserConstants
{
	private static final String SINGLES = "{},.;:*/+-=>|[]";
	private static final String[] PAIRS = {"<!--", "-->", "~=", "|="};
	private static final String[] AT_KEYWORDS = {"@import", "@namespace", "@page", "@media", "@font-face", "@charset"};
	private static final String[] UNITS = {"em", "ex", "px", "cm", "mm", "in", "pt", "pc", "deg", "rad", "grad", "ms", "s", "hz", "khz"};

	protected SimpleCharStream input_stream;
	private boolean inUrl;

	public AbstractCSS2ParserTokenManager(SimpleCharStream stream)
	{
		input_stream = stream;
	}

	public void ReInit(SimpleCharStream stream)
	{
		input_stream = stream;
		inUrl = false;
	}

	public Token getNextToken()
	{
		Token special = null;
		while (true)
		{
			Token token = scan();
			token.specialToken = special;
			if (token.kind != COMMENT)
			{
				return token;
			}
			if (special != null)
			{
				special.next = token;
			}
			special = token;
		}
	}

	private Token scan()
	{
		SimpleCharStream in = input_stream;
		in.beginToken();
		String s = in.text;
		int start = in.pos;
		int end = start + 1;
		int kind;
		String image = null;
		char c = start < s.length() ? s.charAt(start) : 0;
		if (start >= s.length())
		{
			kind = EOF;
			end = start;
		}
		else if (isSpace(c))
		{
			kind = S;
			end = skipSpace(s, start);
		}
		else if (inUrl && c != '"' && c != '\'' && c != ')')
		{
			kind = URL;
			while (end < s.length() && !isSpace(s.charAt(end)) && ")\"'".indexOf(s.charAt(end)) < 0)
			{
				end++;
			}
		}
		else if (s.startsWith("/*", start))
		{
			kind = COMMENT;
			end = s.indexOf("*/", start + 2);
			end = end < 0 ? s.length() : end + 2;
		}
		else if (c == '"' || c == '\'')
		{
			end = string(s, start);
			kind = end < 0 ? UNKNOWN : STRING;
			end = Math.abs(end);
			if (kind == STRING && inUrl)
			{
				image = s.substring(start + 1, end - 1);
			}
		}
		else if (c == ')')
		{
			kind = RROUND;
			inUrl = false;
		}
		else if (c == '@' && ident(s, start + 1) > start + 1)
		{
			end = ident(s, start + 1);
			kind = atKeyword(s.substring(start, end).toLowerCase());
			for (int depth = 0; kind == AT_RULE && end < s.length(); end++)
			{
				char d = s.charAt(end);
				if (d == '}' && depth == 0)
				{
					break;
				}
				if (d == ';' && depth == 0 || d == '}' && --depth == 0)
				{
					kind = d == ';' ? AT_RULE : AT_BLOCK_RULE;
					end++;
					break;
				}
				if (d == '{')
				{
					depth++;
				}
			}
		}
		else if (isDigit(c) || c == '.' && start + 1 < s.length() && isDigit(s.charAt(start + 1)))
		{
			end = number(s, start);
			image = s.substring(start, end);
			int unitEnd = ident(s, end);
			if (end < s.length() && s.charAt(end) == '%')
			{
				kind = PERCENTAGE;
				end++;
			}
			else if (unitEnd > end)
			{
				kind = indexOf(UNITS, s.substring(end, unitEnd).toLowerCase(), EMS, DIMENSION);
				end = unitEnd;
			}
			else
			{
				kind = NUMBER;
			}
		}
		else if (ident(s, start) > start)
		{
			end = ident(s, start);
			String word = s.substring(start, end).toLowerCase();
			if (end < s.length() && s.charAt(end) == '(')
			{
				end++;
				kind = word.equals("url") ? URI : word.equals("rgb") ? RGB : word.equals("rect") ? RECT : FUNCTION;
				inUrl = kind == URI;
			}
			else if (word.equals("inherit"))
			{
				kind = INHERIT;
			}
			else if (word.equals("u") && range(s, end) > end)
			{
				kind = UNICODE_RANGE;
				end = range(s, end);
			}
			else
			{
				kind = IDENT;
			}
		}
		else if (c == '#' && name(s, start + 1) > start + 1)
		{
			kind = HASH;
			end = name(s, start + 1);
		}
		else if (c == '!' && s.regionMatches(true, skipSpace(s, start + 1), "important", 0, 9))
		{
			kind = IMPORTANT_SYM;
			end = skipSpace(s, start + 1) + 9;
		}
		else
		{
			kind = SINGLES.indexOf(c) < 0 ? UNKNOWN : LBRACE + SINGLES.indexOf(c);
			for (int i = 0; i < PAIRS.length; i++)
			{
				if (s.startsWith(PAIRS[i], start))
				{
					kind = CDO + i;
					end = start + PAIRS[i].length();
				}
			}
		}
		in.pos = end;
		Token token = new Token();
		token.kind = kind;
		token.image = image != null ? image : s.substring(start, end);
		token.beginLine = in.beginLine;
		token.beginColumn = in.beginColumn;
		return token;
	}

	/**
	 * Gives a known at-keyword its own kind, and AT_RULE to any other.
	 */
	private static int atKeyword(String keyword)
	{
		return indexOf(AT_KEYWORDS, keyword, IMPORT_SYM, AT_RULE);
	}

	private static int indexOf(String[] words, String word, int first, int otherwise)
	{
		for (int i = 0; i < words.length; i++)
		{
			if (words[i].equals(word))
			{
				return first + i;
			}
		}
		return otherwise;
	}

	/**
	 * End of the string that starts at i, after its closing quote; a string cut by a line end or
	 * by the end of the text gives the negated position where it stops.
	 */
	private static int string(String s, int i)
	{
		char quote = s.charAt(i);
		for (i++; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == quote)
			{
				return i + 1;
			}
			if (c == '\n' || c == '\r' || c == '\f')
			{
				return -i;
			}
			if (c == '\\')
			{
				i++;
			}
		}
		return -s.length();
	}

	private static int number(String s, int i)
	{
		i = digits(s, i);
		return i + 1 < s.length() && s.charAt(i) == '.' && isDigit(s.charAt(i + 1)) ? digits(s, i + 1) : i;
	}

	private static int digits(String s, int i)
	{
		while (i < s.length() && isDigit(s.charAt(i)))
		{
			i++;
		}
		return i;
	}

	/**
	 * End of a unicode range such as "+0025-00FF" that starts at i, or i when there is none.
	 */
	private static int range(String s, int i)
	{
		int end = i < s.length() && s.charAt(i) == '+' ? hex(s, i + 1, "?") : i + 1;
		if (end == i + 1)
		{
			return i;
		}
		return end < s.length() && s.charAt(end) == '-' && hex(s, end + 1, "") > end + 1 ? hex(s, end + 1, "") : end;
	}

	/**
	 * End of the run of at most six hexadecimal digits (or characters of more) from i.
	 */
	private static int hex(String s, int i, String more)
	{
		int end = i;
		while (end < s.length() && end - i < 6 && (isHex(s.charAt(end)) || more.indexOf(s.charAt(end)) >= 0))
		{
			end++;
		}
		return end;
	}

	/**
	 * End of the identifier that starts at i (an optional "-", then a name start), or i.
	 */
	private static int ident(String s, int i)
	{
		int j = i < s.length() && s.charAt(i) == '-' ? i + 1 : i;
		int k = nameChar(s, j, true);
		return k == j ? i : name(s, k);
	}

	/**
	 * End of the run of name characters from i.
	 */
	private static int name(String s, int i)
	{
		for (int k; (k = nameChar(s, i, false)) > i; i = k)
		{
		}
		return i;
	}

	/**
	 * End of the name character at i, or i when there is none. An escape counts as one character:
	 * a backslash with up to six hexadecimal digits and one white space, or with any other
	 * character but a line end.
	 */
	private static int nameChar(String s, int i, boolean first)
	{
		if (i >= s.length())
		{
			return i;
		}
		char c = s.charAt(i);
		if (c == '_' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= 0x80 || !first && (c == '-' || isDigit(c)))
		{
			return i + 1;
		}
		if (c != '\\' || i + 1 >= s.length() || "\r\n\f".indexOf(s.charAt(i + 1)) >= 0)
		{
			return i;
		}
		int end = hex(s, i + 1, "");
		if (end == i + 1)
		{
			return i + 2;
		}
		return end < s.length() && isSpace(s.charAt(end)) ? end + 1 : end;
	}

	private static int skipSpace(String s, int i)
	{
		while (i < s.length() && isSpace(s.charAt(i)))
		{
			i++;
		}
		return i;
	}

	private static boolean isSpace(char c)
	{
		return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f';
	}

	private static boolean isDigit(char c)
	{
		return c >= '0' && c <= '9';
	}

	private static boolean isHex(char c)
	{
		return isDigit(c) || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F';
	}
}
