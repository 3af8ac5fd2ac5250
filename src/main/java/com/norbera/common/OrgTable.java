package com.norbera.common;

/**
 * Organisations of sessions, read from the exhibitors table, keyed on "_id". Text search runs on the title field.
 */
public class OrgTable extends NorbeRaTable {

	OrgTable(NorbeRaDatabase database, String name)
	{
		super(database, name);
		tablePrimaryKey = "_id";
		tableSearchField = "title";
		AddTable("exhibitors");

		for (int i = 0; i < maxRowsToStore; i++) { tableDataList.add(new OrgData()); }
		for (int i = 0; i < searchMaxRowsToStore; i++) { searchTableDataList.add(new OrgData()); }
	}
}
