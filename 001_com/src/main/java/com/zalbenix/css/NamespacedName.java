/*
 * Pairs a namespace id with a local name for comparison by sameName.
 */
package com.zalbenix.css;

import com.zalbenix.utils.UniqueId;

public class NamespacedName
{
	public UniqueId namespace;
	public String localName;

	public NamespacedName(UniqueId namespace, String localName)
	{
		this.namespace = namespace;
		this.localName = localName;
	}

	public NamespacedName()
	{
		namespace = null;
		localName = null;
	}

	public String getLocalName()
	{
		return localName;
	}

	public UniqueId getNamespace()
	{
		return namespace;
	}

	public void setLocalName(String s)
	{
		localName = s;
	}

	public void setNamespace(UniqueId namespace)
	{
		this.namespace = namespace;
	}

	public boolean sameName(NamespacedName qname)
	{
		// Local names are compared with equals but namespaces by reference, so two distinct
		// UniqueId objects never match. This object's localName must not be null.
		return (this.localName.equals(qname.getLocalName()) && this.namespace == qname.getNamespace());
	}

}
