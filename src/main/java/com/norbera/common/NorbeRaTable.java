package com.norbera.common;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table of the content database. Selectors (field = value) and an optional list of primary keys
 * narrow the rows; results are read into preallocated TableData rows.
 */
public class NorbeRaTable {

	NorbeRaDatabase database;
	String tableName;
	String tablePrimaryKey = "_id";
	String tableSearchField = "";
	ArrayList<String> tablePrimaryDataFieldList = new ArrayList<String>();
	ArrayList<TableData> tableDataList = new ArrayList<TableData>();
	ArrayList<TableData> searchTableDataList = new ArrayList<TableData>();
	int maxRowsToStore = 50;
	int searchMaxRowsToStore = 50;

	/** Cached GetNumItems result, -1 when not known. */
	int numTableData = -1;
	/** Rows filled by the last search. */
	int numSearchData = 0;

	private ArrayList<String> tableList = new ArrayList<String>();
	private LinkedHashMap<String, String> selectors = new LinkedHashMap<String, String>();
	private boolean selectorsSet = false;
	private ArrayList<String> whereIn = null;

	NorbeRaTable(NorbeRaDatabase database, String name)
	{
		this.database = database;
		this.tableName = name;
	}

	/**
	 * Records an SQL table this table reads; the first one added is the main table.
	 */
	void AddTable(String name)
	{
		if (!tableList.contains(name))
			tableList.add(name);
	}

	/**
	 * The SQL table rows come from: the first added table, else the name given at construction.
	 */
	String GetMainTable()
	{
		return tableList.isEmpty() ? tableName : tableList.get(0);
	}

	String GetFullNameFromFieldItem(String fieldName, String id)
	{
		return (id == null) ? "All" : id;
	}

	// --------------------------------------------------------------------------------------------
	// Selectors and where-in
	public void AddSelector(String name, String value)
	{
		if (!ValidName(name))
		{
			Log.e("NorbeRaTable", "Invalid selector name: " + name);
			return;
		}
		selectors.put(name, value == null ? "" : value);
		selectorsSet = true;
		numTableData = -1;
	}

	public void ClearSelector(String name)
	{
		if (selectors.containsKey(name))
			selectors.put(name, "");
		numTableData = -1;
	}

	public void RemoveSelector(String name)
	{
		selectors.remove(name);
		numTableData = -1;
	}

	public String GetSelectorValue(String name)
	{
		String value = selectors.get(name);
		return value == null ? "" : value;
	}

	public boolean SelectorsEmpty()
	{
		for (String value : selectors.values())
		{
			if (!value.equals(""))
				return false;
		}
		return true;
	}

	public boolean SelectorsNotSet()
	{
		return !selectorsSet;
	}

	public void SetWhereIn(ArrayList<String> ids)
	{
		whereIn = (ids == null) ? null : new ArrayList<String>(ids);
		numTableData = -1;
	}

	public void ClearWhereIn()
	{
		whereIn = null;
		numTableData = -1;
	}

	public void ClearTableData()
	{
		numTableData = -1;
	}

	public void ClearTableSearchData()
	{
		numSearchData = 0;
	}

	// --------------------------------------------------------------------------------------------
	// Queries
	public int GetNumItems()
	{
		if (numTableData < 0)
		{
			ArrayList<String> args = new ArrayList<String>();
			String sql = "SELECT COUNT(*) FROM " + GetMainTable() + Where(new ArrayList<String>(), args, true, true);
			Cursor cursor = Query(sql, args);
			if (cursor == null)
				return 0;
			try
			{
				if (cursor.moveToNext())
					numTableData = cursor.getInt(0);
			}
			catch (Exception e)
			{
				Log.e("NorbeRaTable", "GetNumItems: " + e.getLocalizedMessage());
			}
			finally
			{
				cursor.close();
			}
		}
		return Math.max(numTableData, 0);
	}

	/**
	 * The row with primary key id, whatever the selectors.
	 */
	public boolean GetTableData(String id, TableData out)
	{
		if (id == null || out == null)
			return false;
		ArrayList<String> args = new ArrayList<String>(Collections.singletonList(id));
		String sql = "SELECT * FROM " + GetMainTable() + " WHERE " + tablePrimaryKey + " = ? LIMIT 1";
		return Fill(sql, args, new ArrayList<TableData>(Collections.singletonList(out)), 0, 1) == 1;
	}

	/**
	 * Fills out from index 0 with the rows of ids, in the order of ids; ids without a row (or not
	 * matching the selectors when useSelectors) are skipped. Returns the number filled.
	 */
	public int GetListFromIds(ArrayList<String> ids, ArrayList<TableData> out, boolean useSelectors)
	{
		int num = 0;
		if (ids == null || out == null)
			return 0;
		for (int i = 0; i < ids.size() && num < out.size(); i++)
		{
			ArrayList<String> conds = new ArrayList<String>(Collections.singletonList(tablePrimaryKey + " = ?"));
			ArrayList<String> args = new ArrayList<String>(Collections.singletonList(ids.get(i)));
			String sql = "SELECT * FROM " + GetMainTable() + Where(conds, args, useSelectors, false) + " LIMIT 1";
			num += Fill(sql, args, out, num, 1);
		}
		return num;
	}

	/**
	 * Rows where field = value that match the selectors, ordered by primary key, skipping offset rows.
	 */
	public int GetItemFromId(int offset, int max, String field, String value, ArrayList<TableData> out)
	{
		if (!ValidName(field) || out == null)
			return 0;
		ArrayList<String> conds = new ArrayList<String>(Collections.singletonList(field + " = ?"));
		ArrayList<String> args = new ArrayList<String>(Collections.singletonList(value == null ? "" : value));
		String sql = "SELECT * FROM " + GetMainTable() + Where(conds, args, true, false)
				+ " ORDER BY " + tablePrimaryKey + " LIMIT ? OFFSET ?";
		args.add(String.valueOf(Math.max(max, 0)));
		args.add(String.valueOf(Math.max(offset, 0)));
		return Fill(sql, args, out, 0, max);
	}

	/**
	 * Row pos of the rows that match the selectors and the where-in ids, ordered by primary key,
	 * read into the table's first row; null when there is none.
	 */
	public TableData GetTableRow(int pos)
	{
		ArrayList<String> args = new ArrayList<String>();
		String sql = "SELECT * FROM " + GetMainTable() + Where(new ArrayList<String>(), args, true, true)
				+ " ORDER BY " + tablePrimaryKey + " LIMIT 1 OFFSET ?";
		args.add(String.valueOf(pos));
		return Fill(sql, args, tableDataList, 0, 1) == 1 ? tableDataList.get(0) : null;
	}

	/**
	 * The distinct non-empty values of field in the main table, in order.
	 */
	public ArrayList<String> GetFieldValues(String field)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (!ValidName(field))
			return list;
		ArrayList<String> args = new ArrayList<String>(Collections.singletonList(""));
		Cursor cursor = Query("SELECT DISTINCT " + field + " FROM " + GetMainTable() + " WHERE " + field + " <> ? ORDER BY " + field, args);
		if (cursor == null)
			return list;
		try
		{
			while (cursor.moveToNext())
				list.add(cursor.getString(0));
		}
		catch (Exception e)
		{
			Log.e("NorbeRaTable", "GetFieldValues: " + e.getLocalizedMessage());
		}
		finally
		{
			cursor.close();
		}
		return list;
	}

	/**
	 * Rows where each fields[i] contains values[i] (and the selectors match), ordered by searchField,
	 * read into the table's search rows. out is cleared and receives the filled rows.
	 */
	public int GetTableSearch(String[] fields, String[] values, String searchField, ArrayList<TableData> out)
	{
		ArrayList<String> conds = new ArrayList<String>();
		ArrayList<String> args = new ArrayList<String>();
		for (int i = 0; fields != null && i < fields.length; i++)
		{
			String value = (values != null && i < values.length && values[i] != null) ? values[i] : "";
			conds.add(SearchColumn(fields[i]) + " LIKE ? ESCAPE '\\'");
			args.add("%" + value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
		}
		String sql = "SELECT * FROM " + GetMainTable() + Where(conds, args, true, false) + " ORDER BY " + SearchColumn(searchField);
		numSearchData = Fill(sql, args, searchTableDataList, 0, searchTableDataList.size());
		if (out != null)
		{
			out.clear();
			out.addAll(searchTableDataList.subList(0, numSearchData));
		}
		return numSearchData;
	}

	// --------------------------------------------------------------------------------------------
	// Helpers
	static boolean ValidName(String name)
	{
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	private String SearchColumn(String field)
	{
		if (ValidName(field))
			return field;
		return ValidName(tableSearchField) ? tableSearchField : tablePrimaryKey;
	}

	/**
	 * " WHERE ..." joining conds, the non-empty selectors (when useSelectors) and the where-in ids
	 * (when useWhereIn); "" when there is no condition. Values are appended to args in order.
	 */
	String Where(ArrayList<String> conds, ArrayList<String> args, boolean useSelectors, boolean useWhereIn)
	{
		if (useSelectors)
		{
			for (Map.Entry<String, String> entry : selectors.entrySet())
			{
				if (!entry.getValue().equals(""))
				{
					conds.add(entry.getKey() + " = ?");
					args.add(entry.getValue());
				}
			}
		}
		if (useWhereIn && whereIn != null)
		{
			conds.add(tablePrimaryKey + " IN (" + TextUtils.join(",", Collections.nCopies(whereIn.size(), "?")) + ")");
			args.addAll(whereIn);
		}
		return conds.isEmpty() ? "" : " WHERE " + TextUtils.join(" AND ", conds);
	}

	private Cursor Query(String sql, ArrayList<String> args)
	{
		if (ApplicationData.EP_DEBUG)
			Log.i("NorbeRaTable", "Query: " + sql);
		if (database == null)
			return null;
		return database.GetCursor(sql, args.toArray(new String[0]));
	}

	/**
	 * Runs sql and reads at most max rows into out from index start (never past its end).
	 * Returns the number of rows read.
	 */
	int Fill(String sql, ArrayList<String> args, ArrayList<TableData> out, int start, int max)
	{
		int num = 0;
		Cursor cursor = Query(sql, args);
		if (cursor == null)
			return 0;
		try
		{
			while (num < max && start + num < out.size() && cursor.moveToNext())
			{
				if (out.get(start + num).Init(cursor))
					num++;
			}
		}
		catch (Exception e)
		{
			Log.e("NorbeRaTable", "SQL error: " + e.getLocalizedMessage());
		}
		finally
		{
			cursor.close();
		}
		return num;
	}
}
