package com.zalbenix.xmleditor.xml.xpath;

import org.jaxen.BaseXPath;
import org.jaxen.JaxenException;
import org.jaxen.Navigator;

/**
 * An XPath expression that is evaluated with the XPathNavigator.
 *
 */
public class XPathImpl extends BaseXPath
{
    public XPathImpl(String xpath) throws JaxenException
    {
	super(xpath);
    }

    /**
     * Every expression is evaluated through the shared XPathNavigator instance.
     */
    public Navigator getNavigator()
    {
	return XPathNavigator.getInstance();
    }
}
