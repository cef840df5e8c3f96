/*
 * Keeps entity declarations in two name-keyed tables, general and parameter, and answers lookups
 * that try the general table first. Subclasses decide how declarations are built and loaded, while
 * this base supplies storage, name listing and in-place updates. After close, addEntity ignores
 * new entries, but the other mutators here keep working. A separate multi-valued map links a
 * declaration to the elements recorded against it.
 */
package com.zalbenix.xml;

import com.zalbenix.utils.MultiValueHashtable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.Element;

public abstract class EntityStore
{
    protected Hashtable generalEntities;
    protected Hashtable parameterEntities;
    /**
     * Keyed by entity declaration; each key may hold several element values.
     */
    protected MultiValueHashtable domBuilder = new MultiValueHashtable();

    /**
     * Checked only by addEntity in this class.
     */
    protected boolean closed = false;

    public EntityStore()
    {
        generalEntities = new Hashtable();
        parameterEntities = new Hashtable();
    }

    public void close()
    {
        closed = true;
    }

    public void addEntity(StreamableEntityDecl decl, boolean ge)
    {
        if(closed)
        {
            return;
        }

        // Entries are keyed by the declaration's node name, so a second declaration with the same
        // name in the same table replaces the first.
        if(ge)
        {
            generalEntities.put(decl.getNodeName(), decl);
        }
        else
        {
            parameterEntities.put(decl.getNodeName(), decl);
        }
    }

    // load the entity declarations of the given grammar
    public abstract void loadEntities(ElementGrammar grammar);

    public abstract void addGeneralEntity(String name, String value, String systemId, String publicId,
                                          String notationName, String xmlversion, String encoding);

    public void updateGeneralEntity(String name, String value, String systemId, String publicId, String notationName,
                                    String xmlversion, String encoding)
    {
        if(!generalEntities.containsKey(name))
        {
            return;
        }

        // The stored object is changed in place, so every holder of this declaration sees the new
        // values; an unknown name is ignored.
        StreamableEntityDecl decl = (StreamableEntityDecl) generalEntities.get(name);

        decl.setValue(value);
        decl.setSystemId(systemId);
        decl.setPublicId(publicId);
        decl.setNotationName(notationName);
        decl.setXMLVersion(xmlversion);
        decl.setEncoding(encoding);
    }

    public abstract void updateParameterEntity(String name, String value, String systemId, String publicId,
                                               String notationname, String xmlversion, String encoding);

    public void removeEntity(String name)
    {
        // Only the general table is touched; a parameter entity of the same name stays.
        generalEntities.remove(name);
    }

    /**
     * Returns TRUE if and only if the entity name is a parameter
     * entity.
     */
    public boolean isParameterEntity(String name)
    {
        return parameterEntities.containsKey(name);
    }

    public boolean isGeneralEntity(String name)
    {
        return generalEntities.containsKey(name);
    }

    // looks in the general entities first, then in the parameter entities
    public boolean isUnparsedEntity2(String name)
    {
        // When a name exists in both tables the general declaration decides; an unknown name
        // yields false.
        if(generalEntities.containsKey(name))
        {
            StreamableEntityDecl decl = (StreamableEntityDecl) generalEntities.get(name);

            return decl.isUnparsedEntity();
        }
        else if(parameterEntities.containsKey(name))
        {
            StreamableEntityDecl decl = (StreamableEntityDecl) parameterEntities.get(name);

            return decl.isUnparsedEntity();
        }

        return false;
    }

    /**
     * Returns TRUE if the entity name is a general entity or
     * an undeclared entity.  Otherwise
     * the entity is a parameter entity.
     */
    public boolean isGeneralOrUndeclared(String name)
    {
        // False only when the name is a parameter entity and not also a general one; a name in
        // neither table yields true.
        return generalEntities.containsKey(name) || !parameterEntities.containsKey(name);
    }

    public StreamableEntityDecl getEntity(String name)
    {
        if(generalEntities.containsKey(name))
        {
            return (StreamableEntityDecl) generalEntities.get(name);
        }
        else
        {
            // Returns null when the name is in neither table, since Hashtable.get yields null for
            // a missing key.
            return (StreamableEntityDecl) parameterEntities.get(name);
        }
    }

    public Enumeration getUnparsedEntityNames()
    {
        Vector names = new Vector();

        Enumeration enumv = generalEntities.elements();

        while(enumv.hasMoreElements())
        {
            StreamableEntityDecl decl = (StreamableEntityDecl) enumv.nextElement();

            if(decl.isUnparsedEntity())
            {
                names.addElement(decl.getNodeName());
            }
        }

        enumv = parameterEntities.elements();

        while(enumv.hasMoreElements())
        {
            StreamableEntityDecl decl = (StreamableEntityDecl) enumv.nextElement();

            // Names already collected from the general table are skipped, so a name in both tables
            // appears once; the containment check scans the vector, making the merge quadratic in
            // the number of entities.
            if(decl.isUnparsedEntity() && !names.contains(decl.getNodeName()))
            {
                names.addElement(decl.getNodeName());
            }
        }

        // The result is a snapshot; later changes to the tables do not alter it.
        return names.elements();
    }

    public Enumeration getEntityNames()
    {
        Vector names = new Vector();

        Enumeration enumv = generalEntities.keys();

        while(enumv.hasMoreElements())
        {
            names.addElement(enumv.nextElement());
        }

        enumv = parameterEntities.keys();

        while(enumv.hasMoreElements())
        {
            Object name = enumv.nextElement();

            if(!names.contains(name))
            {
                names.addElement(name);
            }
        }

        return names.elements();
    }

    public Enumeration getGeneralEntities()
    {
        // Live view over the general table only; parameter entities are excluded here and from the
        // count below.
        return generalEntities.elements();
    }

    public int getGeneralEntityCount()
    {
        return generalEntities.size();
    }

    public Enumeration getParameterEntities()
    {
        return parameterEntities.elements();
    }

    public void appendGeneralNode(StreamableEntityDecl proxy, Element replaceMe)
    {
        if(proxy == null)
        {
            return;
        }

        // A null proxy is skipped and nothing is recorded.
        domBuilder.addValue(proxy, replaceMe);
    }

    public void appendParameterNode(StreamableEntityDecl proxy, Element replaceMe)
    {
        if(proxy == null)
        {
            return;
        }

        domBuilder.removeValue(proxy, replaceMe);
    }
}
