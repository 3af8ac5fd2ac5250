package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One row of a table: column values kept by column name, in the order they were read.
 */
public abstract class TableData {

	protected final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * Fills this row from the cursor's current row.
	 */
	public abstract boolean Init(Cursor cursor);

	/**
	 * Reads the named columns of the current row; a missing or NULL column reads as "".
	 */
	protected boolean Read(Cursor cursor, String... columns)
	{
		if (cursor == null)
			return false;
		values.clear();
		for (String column : columns)
		{
			int idx = cursor.getColumnIndex(column);
			Set(column, (idx < 0 || cursor.isNull(idx)) ? "" : cursor.getString(idx));
		}
		return true;
	}

	protected void Set(String column, String value)
	{
		values.put(column, value == null ? "" : value);
	}

	protected String Get(String column)
	{
		String value = values.get(column);
		return value == null ? "" : value;
	}

	/**
	 * Entries of a comma-separated column, trimmed, empty ones left out.
	 */
	protected ArrayList<String> GetList(String column)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String item : Get(column).split(","))
		{
			if (!item.trim().equals(""))
				list.add(item.trim());
		}
		return list;
	}

	/**
	 * Integer value of a column, 0 when empty or not a number.
	 */
	protected int GetInt(String column)
	{
		try
		{
			return Integer.parseInt(Get(column).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public ArrayList<String> GetFieldList()
	{
		return new ArrayList<String>(values.keySet());
	}

	public ArrayList<String> GetValList()
	{
		return new ArrayList<String>(values.values());
	}
}
