/*
 * Stand-in: an addition to Xerces 2.4 that no registry serves. Answer of
 * ContentStates.getValidationInfo: how to make a list of children valid.
 */
package org.apache.xerces.impl;

import java.util.Vector;

import org.apache.xerces.xni.QName;

public class ValidationInfo {
    /** The children that were checked. */
    public QName[] validatedElems;
    /** Per child: 1 when it has to be removed, else 0. */
    public short[] validatedInfos;
    /** Alternative particle arrays, any one of which makes the content valid when inserted; or null. */
    public Vector toInsert;
    /** Index of validatedElems before which toInsert goes. */
    public int toInsertIndex;
}
