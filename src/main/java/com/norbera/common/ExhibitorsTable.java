package com.norbera.common;

/**
 * Exhibitors table, keyed on "_id". Text search runs on the title field.
 */
public class ExhibitorsTable extends NorbeRaTable {

	ExhibitorsTable(NorbeRaDatabase database, String name)
	{
		super(database, name);
		tablePrimaryKey = "_id";
		tableSearchField = "title";
		AddTable("exhibitors");

		for (int i = 0; i < maxRowsToStore; i++) { tableDataList.add(new ExhibitorData()); }
		for (int i = 0; i < searchMaxRowsToStore; i++) { searchTableDataList.add(new ExhibitorData()); }
	}
}
