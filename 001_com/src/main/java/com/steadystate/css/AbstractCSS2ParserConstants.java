package com.steadystate.css;

/**
 * Token kinds of the style sheet parser. The numbers are the ones AbstractCSS2Parser's tables
 * use; kinds without a name are never produced.
 */
public interface AbstractCSS2ParserConstants
{
	int EOF = 0;
	int S = 1;
	int COMMENT = 2;
	/** An unknown at-rule ending with ";", kept whole. */
	int AT_RULE = 10;
	/** An unknown at-rule with a block, kept whole. */
	int AT_BLOCK_RULE = 11;
	/** First of the one-character tokens "{", "}", ",", ".", ";", ":", "*", "/", "+", "-", "=", ">", "|", "[", "]" (12 to 26). */
	int LBRACE = 12;
	int HASH = 30;
	int URL = 31;
	int STRING = 32;
	int RROUND = 33;
	int CDO = 34;
	int CDC = 35;
	int INCLUDES = 36;
	int DASHMATCH = 37;
	/** First of "@import", "@namespace", "@page", "@media", "@font-face", "@charset" (38 to 43). */
	int IMPORT_SYM = 38;
	int IMPORTANT_SYM = 44;
	int INHERIT = 45;
	/** First of the units em, ex, px, cm, mm, in, pt, pc, deg, rad, grad, ms, s, Hz, kHz (46 to 60). */
	int EMS = 46;
	int DIMENSION = 61;
	int PERCENTAGE = 62;
	int NUMBER = 63;
	int URI = 64;
	int RGB = 65;
	int RECT = 66;
	int FUNCTION = 67;
	int IDENT = 68;
	int UNICODE_RANGE = 71;
	int UNKNOWN = 93;

	String[] tokenImage = {
		"<EOF>", "<S>", "<COMMENT>", "", "", "", "", "", "", "",
		"<AT_RULE>", "<AT_BLOCK_RULE>", "\"{\"", "\"}\"", "\",\"", "\".\"", "\";\"", "\":\"", "\"*\"", "\"/\"",
		"\"+\"", "\"-\"", "\"=\"", "\">\"", "\"|\"", "\"[\"", "\"]\"", "", "", "",
		"<HASH>", "<URL>", "<STRING>", "\")\"", "\"<!--\"", "\"-->\"", "\"~=\"", "\"|=\"", "\"@import\"", "\"@namespace\"",
		"\"@page\"", "\"@media\"", "\"@font-face\"", "\"@charset\"", "\"!important\"", "\"inherit\"", "<EMS>", "<EXS>", "<PX>", "<CM>",
		"<MM>", "<IN>", "<PT>", "<PC>", "<DEG>", "<RAD>", "<GRAD>", "<MS>", "<SECONDS>", "<HZ>",
		"<KHZ>", "<DIMENSION>", "<PERCENTAGE>", "<NUMBER>", "\"url(\"", "\"rgb(\"", "\"rect(\"", "<FUNCTION>", "<IDENT>", "",
		"", "<UNICODE_RANGE>", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "",
		"", "", "", "<UNKNOWN>"
	};
}
