package com.zalbenix.xml;

import com.zalbenix.share.xml.XMLAttributeDecl;

/**
 * Declaration of an XML attribute in a grammar.
 */
public interface AttributeDecl extends XMLAttributeDecl {
}
