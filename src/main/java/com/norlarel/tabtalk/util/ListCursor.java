/*
 * Copies every row into the MatrixCursor at once. Each inner list must hold exactly one value per
 * column, in column order, or addRow throws.
 */
package com.norlarel.tabtalk.util;

import android.database.MatrixCursor;

import java.util.List;

/**
 * A read-only cursor over rows held in lists, one value a column.
 */
public final class ListCursor extends MatrixCursor
{
	public ListCursor(String[] columns, List<List<Object>> rows)
	{
		super(columns, rows.size());
		for (List<Object> row : rows) {
			addRow(row);
		}
	}
}
