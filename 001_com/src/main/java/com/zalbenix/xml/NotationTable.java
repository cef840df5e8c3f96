/*
 * Holds notation declarations in two name-keyed tables, one for notations declared locally and one
 * for external ones, with subclasses supplying how entries are added and updated. Lookups try the
 * local table first and fall back to the external one, while removal, counting and getNotations
 * act on the local table alone.
 */
package com.zalbenix.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class NotationTable
{
    protected boolean closed = false;
    protected Hashtable notations;
    protected Hashtable externalNotations;

    public NotationTable()
    {
        notations = new Hashtable();
        externalNotations = new Hashtable();
    }

    public void close()
    {
        closed = true;
    }

    public abstract void addNotation(String name, String publicid, String systemid);

    public abstract void setNotation(String name, String publicid, String systemid);

    public abstract void updateNotation(String name, String publicId, String systemId);

    public abstract void addNotationDecl(String name, String publicId, String systemId, boolean internal);

    public abstract void addNotationObject(NotationDecl notation, boolean internal);

    public void removeNotation(String name)
    {
        notations.remove(name);
    }

    public boolean hasExternalNotation(String name)
    {
        return externalNotations.containsKey(name);
    }

    public boolean hasNotation(String name)
    {
        if(notations.containsKey(name))
        {
            return true;
        }
        else
        {
            return externalNotations.containsKey(name);
        }
    }

    public boolean isNotationUndeclared(String name)
    {
        // False only when the name is external and not also local; a name in neither table yields
        // true.
        return notations.containsKey(name) || !externalNotations.containsKey(name);
    }

    public NotationDecl getNotation(String name)
    {
        NotationDecl notation = (NotationDecl) notations.get(name);

        // A local notation hides an external one with the same name; null comes back when neither
        // table has it.
        if(notation == null)
        {
            notation = (NotationDecl) externalNotations.get(name);
        }

        return notation;
    }

    public Enumeration getNotationNames()
    {
        Vector names = new Vector();

        Enumeration enumv = notations.keys();

        while(enumv.hasMoreElements())
        {
            names.addElement(enumv.nextElement());
        }

        enumv = externalNotations.keys();

        while(enumv.hasMoreElements())
        {
            Object name = enumv.nextElement();

            // Names in both tables are listed once, and the result is a snapshot of the names at
            // call time.
            if(!names.contains(name))
            {
                names.addElement(name);
            }
        }

        return names.elements();
    }

    public int getNotationCount()
    {
        return notations.size();
    }

    public Enumeration getNotations()
    {
        return notations.elements();
    }

    public Enumeration getExternalNotations()
    {
        return externalNotations.elements();
    }
}
