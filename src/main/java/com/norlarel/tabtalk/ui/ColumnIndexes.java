/*
 * Fixed cursor column positions for message rows, in the same order as
 * MessageCursorAdapter.PROJECTION, from _id at 0 to img at 7; changing one order breaks reads
 * through the other.
 */
package com.norlarel.tabtalk.ui;

public final class ColumnIndexes {
    public int contentTypeColumn;
    public int dateColumn;
    public int idColumn;
    public int imageColumn;
    public int numberColumn;
    public int statusColumn;
    public int textColumn;
    public int typeColumn;

    public ColumnIndexes() {
        idColumn = 0;
        textColumn = 1;
        dateColumn = 2;
        typeColumn = 3;
        statusColumn = 4;
        numberColumn = 5;
        contentTypeColumn = 6;
        imageColumn = 7;
    }
}
