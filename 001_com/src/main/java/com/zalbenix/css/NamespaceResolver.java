package com.zalbenix.css;

/**
 * Gives the namespace URIs that a style sheet's @namespace rules declare.
 */
public interface NamespaceResolver
{
	/**
	 * The namespace declared without a prefix, or null.
	 */
	String getDefaultNamespace();

	/**
	 * The namespace declared for prefix, or null.
	 */
	String getNamespaceForPrefix(String prefix);
}
