package com.zalbenix.text.css;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.css.CSSValue2;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;
import com.steadystate.css.ASTStyleRule;

import java.util.Vector;

import org.w3c.dom.css.CSSStyleDeclaration;

/**
 *  Casted properties from Style Rule. For each rule we cache
 *  some information about how properites map to higher-level
 *  properties and whether or not they are cacheable (context-insensitive).
 */
public class StyleRuleProperties {

	protected StyleResolver resolver;

	protected ASTStyleRule styleRule;

	protected Vector unmatched  = null;
	protected Vector matched 	= null;
	protected boolean suppressed 	= false;

	/**
	 * The suppressed flag is copied into every PropertyContainer built by compute(), so it must be
	 * set before the first call to getMatched() or getUnmatched().
	 */
	public StyleRuleProperties(StyleResolver resolver, ASTStyleRule styleRule, boolean suppressed) {
		this.resolver = resolver;
		this.styleRule = styleRule;
		this.suppressed = suppressed;
	}

	public void clear() {
		this.resolver = null;
		this.styleRule = null;
		// Emptying the vectors also empties any list a caller already obtained from getMatched()
		// or getUnmatched().
		if (matched!=null) { 
			matched.setSize(0);
			matched = null;
		}
		if (unmatched!=null) {
			unmatched.setSize(0);
			unmatched = null;
		}
	}

	/**
	 * compute() fills both lists at once, so a null check on either one triggers a rebuild of
	 * both.
	 */
	public Vector getUnmatched() {
		if (unmatched ==null)
			compute();
		return unmatched;
	}

	public Vector getMatched() {
		if (matched == null)
			compute();
		return matched;
	}

	/*
	 *  Lower level routine that "casts" the properties.
	 */
	protected void compute() {
		unmatched = new Vector();
		matched = new Vector();
		CSSStyleDeclaration decls = styleRule.getStyle();
		for (int t=0; t < decls.getLength(); t++) {
			CSS2Property property = CssValueProcessor.getProperty(decls.item(t));
			// A declaration counts as important when its priority string is non-empty.
			boolean important = !"".equals(decls.getPropertyPriority(decls.item(t)));
			if (property != null) {
				// A shorthand property expands into the list of properties it sets.
				CSS2Property[] properties = StyleResolver.getPropertiesList(property);
				for (int i=0; i<properties.length;i++) {
					property = properties[i];
					// A null value means the value depends on the element, so the property is
					// resolved per element in SelectorsContainer.applyStyles().
					Value value = resolver.processContextInsensitiveStyle(styleRule, property, important);
					if (value==null) { 
						// no match so far
						unmatched.addElement(property);
					} else {
						// Matched properties are stored, because 
						// we can more efficiently assign them later.
						// Value does not change in different contexts
						matched.addElement(new PropertyContainer(property, value, suppressed, important));
					}
				}
			} else {
				// this is unspecified or other CSS property that we
				// do not explicitly support ("-vendor-specific" properties )				
				// we still match it, because it does not cause
				// a context-sensitive match
				String v = styleRule.getStyle().getPropertyValue(decls.item(t));
				if (v != null) {
					Value value2 = new CSSValue2(v,important);
					// Unsupported properties are keyed by their name string, not by a
					// CSS2Property, so a container key can be either type.
					matched.addElement(new PropertyContainer(decls.item(t), value2, suppressed, important));
				}
			}
		}
	}

	public static class PropertyContainer {
		Object key;
		Value value;
		boolean suppressed = false;
		// The declaration's own priority. A keyword value is shared, so its own flag is the one
		// of whichever declaration processed that keyword last.
		boolean important;

		PropertyContainer(Object  key, Value value, boolean suppressed, boolean important) {
			this.key = key;
			this.value = value;
			this.suppressed = suppressed;
			this.important = important;
		}
	}

}
