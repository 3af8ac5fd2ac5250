/*
 * Maps table whose rows are looked up and searched by location, with fixed pools of empty MapsData
 * rows to receive query results.
 */
package com.norbera.common;

/**
 * Maps table, keyed on the location name.
 */
public class MapsTable extends NorbeRaTable {

	MapsTable(NorbeRaDatabase database, String name)
	{
		super(database, name);
		tablePrimaryKey = "location";
		tableSearchField = "location";

		for (int i = 0; i < maxRowsToStore; i++) { tableDataList.add(new MapsData()); }
		for (int i = 0; i < searchMaxRowsToStore; i++) { searchTableDataList.add(new MapsData()); }
	}
}
