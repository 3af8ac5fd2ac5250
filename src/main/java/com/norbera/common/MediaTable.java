package com.norbera.common;

/**
 * Media table, keyed on "_id". Text search runs on the name field.
 */
public class MediaTable extends NorbeRaTable {

	MediaTable(NorbeRaDatabase database, String name)
	{
		super(database, name);
		tablePrimaryKey = "_id";
		tableSearchField = "name";

		for (int i = 0; i < maxRowsToStore; i++) { tableDataList.add(new MediaData()); }
		for (int i = 0; i < searchMaxRowsToStore; i++) { searchTableDataList.add(new MediaData()); }
	}
}
