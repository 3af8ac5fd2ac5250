package com.norbera.common;

/**
 * Course sections table, keyed on "_id". Text search runs on the section number.
 */
public class SectionTable extends NorbeRaTable {

	SectionTable(NorbeRaDatabase database, String name)
	{
		super(database, name);
		tablePrimaryKey = "_id";
		tableSearchField = "sectnum";

		for (int i = 0; i < maxRowsToStore; i++) { tableDataList.add(new SectionData()); }
		for (int i = 0; i < searchMaxRowsToStore; i++) { searchTableDataList.add(new SectionData()); }
	}
}
