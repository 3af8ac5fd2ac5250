package com.norbera.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Agenda (sessions) table, keyed on "_id". Text search runs on the title field.
 */
public class AgendaTable extends NorbeRaTable {

	AgendaTable(NorbeRaDatabase database, String name)
	{
		super(database, name);
		tablePrimaryKey = "_id";
		tableSearchField = "title";

		for (int i = 0; i < maxRowsToStore; i++) { tableDataList.add(new AgendaData()); }
		for (int i = 0; i < searchMaxRowsToStore; i++) { searchTableDataList.add(new AgendaData()); }
	}

	/**
	 * Sessions whose parent is parentId (and that match the selectors), ordered by date, start and
	 * then secondaryOrdering, read into out from index 0. Returns the number read.
	 */
	public int GetSubSessionList(String parentId, String secondaryOrdering, ArrayList<TableData> out)
	{
		if (parentId == null || out == null)
			return 0;
		String order = ValidName(secondaryOrdering) ? secondaryOrdering : "sessnum";
		ArrayList<String> conds = new ArrayList<String>(Collections.singletonList("parent = ?"));
		ArrayList<String> args = new ArrayList<String>(Collections.singletonList(parentId));
		String sql = "SELECT * FROM " + GetMainTable() + Where(conds, args, true, false) + " ORDER BY date, start, " + order;
		return Fill(sql, args, out, 0, out.size());
	}

	/**
	 * Sessions on date whose time overlaps start..stop (minutes since midnight), ordered by start
	 * and title, read into out from index 0. Returns the number read.
	 */
	public int GetSessionsAt(String date, String start, String stop, ArrayList<TableData> out)
	{
		ArrayList<String> args = new ArrayList<String>(Arrays.asList(date, stop, start));
		String sql = "SELECT * FROM " + GetMainTable() + " WHERE date = ? AND start < ? AND stop > ? ORDER BY start, title";
		return Fill(sql, args, out, 0, out.size());
	}
}
