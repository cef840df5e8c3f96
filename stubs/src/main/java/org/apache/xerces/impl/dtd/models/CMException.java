/*
 * Stand-in: an addition to Xerces 2.4 that no registry serves. Thrown when a content model
 * cannot answer for the children it is given.
 */
package org.apache.xerces.impl.dtd.models;

public class CMException extends Exception {
}
