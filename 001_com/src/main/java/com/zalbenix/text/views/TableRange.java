/*
 * A block of table cells given by first and last row and column.
 */
package com.zalbenix.text.views;

public interface TableRange {
    int getFirstRow();
    int getFirstColumn();
    int getLastRow();
    int getLastColumn();
}
