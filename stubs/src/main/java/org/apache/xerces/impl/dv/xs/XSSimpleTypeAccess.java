/*
 * Stand-in: part of the additions to Xerces 2.4 that no registry serves. Opens the value kind that
 * XSSimpleTypeDecl keeps private (read by reflection).
 */
package org.apache.xerces.impl.dv.xs;

import java.lang.reflect.Field;

public class XSSimpleTypeAccess {

    /**
     * The kind the type validates as: unlike getPrimitiveKind(), ID (20), IDREF (21) and ENTITY
     * (22) are told apart from string (1).
     */
    public static short getRealPrimitiveKind(XSSimpleTypeDecl type) {
        try {
            Field f = XSSimpleTypeDecl.class.getDeclaredField("fValidationDV");
            f.setAccessible(true);
            return f.getShort(type);
        } catch (Exception e) {
            throw new IllegalStateException("Xerces 2.4 expected: " + e);
        }
    }
}
