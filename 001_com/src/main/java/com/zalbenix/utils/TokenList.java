/*
 * Splits the text on any of the delimiter characters on every elements2 call and returns the
 * tokens in order. Adjacent delimiters produce no empty tokens.
 */
package com.zalbenix.utils;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class TokenList {
	private String text;
	private String delimiters;

	public TokenList(final String paramText, final String paramDelimiters) {
		text = paramText;
		delimiters = paramDelimiters;
	}

	public Enumeration elements2() {
		return tokenize().elements();
	}

	private Vector tokenize() {
		final StringTokenizer toks = new StringTokenizer(text, delimiters);
		final Vector v = new Vector(10, 10);
		final int n = toks.countTokens();
		for (int i = 0; i < n; i++) {
			v.addElement(toks.nextToken());
		}
		return v;
	}
}
