/*
 * Concrete entity store for DTD content: it builds entity declarations from raw strings and loads
 * them from a grammar into the inherited general and parameter tables.
 */
package com.zalbenix.xml;

import java.util.Enumeration;

public class DtdEntityTable extends EntityStore
{
    public void addGeneralEntity(String name, String value, String systemId, String publicId, String notationName,
                                 String xmlversion, String encoding)
    {
        EntityDeclarationImpl decl = null;

        // A null value marks an external entity described by its identifiers, notation, version
        // and encoding; otherwise an internal entity holding the literal value is made and the
        // other arguments are dropped. An existing general entry with the same name is replaced.
        if(value == null)
        {
            decl = new EntityDeclarationImpl(name, publicId, systemId, false, notationName, false, xmlversion, encoding);
        }
        else
        {
            decl = new EntityDeclarationImpl(name, value, false, false);
        }

        generalEntities.put(name, decl);
    }

    public void loadEntities(ElementGrammar grammar)
    {
        Enumeration enumv = grammar.getXMLEntityDeclarations();

        while(enumv.hasMoreElements())
        {
            EntityDeclarationImpl decl = (EntityDeclarationImpl) enumv.nextElement();
            // Entities the grammar reports as not external go to the general table and the rest to
            // the parameter table; addEntity ignores both once the store is closed.
            this.addEntity(decl, !(grammar.isExternalEntityDecl(decl)));
        }

    }

    public void updateParameterEntity(String name, String value, String systemId, String publicId, String notationname,
                                      String xmlversion, String encoding)
    {
        if(!parameterEntities.containsKey(name))
        {
            return;
        }

        // A copy of the old values is put back under the parameter table, then the original object
        // takes the new values and is also filed in the general table.
        StreamableEntityDecl decl = (StreamableEntityDecl) parameterEntities.get(name);
        EntityDeclarationImpl decl2 = null;

        if(decl.getValue() == null)
        {
            decl2 = new EntityDeclarationImpl(name, decl.getPublicId(), decl.getSystemId(), false, decl
                    .getNotationName(), false, decl.getXMLVersion(), decl.getEncoding());
        }
        else
        {
            decl2 = new EntityDeclarationImpl(name, decl.getValue(), false, false);
        }

        parameterEntities.put(name, decl2);

        decl.setPublicId(publicId);
        decl.setSystemId(systemId);
        decl.setNotationName(notationname);
        decl.setValue(value);
        decl.setXMLVersion(xmlversion);
        decl.setEncoding(encoding);

        generalEntities.put(name, decl);
    }
}
