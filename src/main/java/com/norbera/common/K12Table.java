package com.norbera.common;

/**
 * K12 courses table, keyed on "_id". Text search runs on the title field.
 */
public class K12Table extends NorbeRaTable {

	K12Table(NorbeRaDatabase database, String name)
	{
		super(database, name);
		tablePrimaryKey = "_id";
		tableSearchField = "title";

		for (int i = 0; i < maxRowsToStore; i++) { tableDataList.add(new K12Data()); }
		for (int i = 0; i < searchMaxRowsToStore; i++) { searchTableDataList.add(new K12Data()); }
	}
}
