package com.norbera.common;

/**
 * Speakers or members table (whichever name it is given), keyed on "_id". Text search runs on the last name.
 */
public class SpeakerTable extends NorbeRaTable {

	SpeakerTable(NorbeRaDatabase database, String name)
	{
		super(database, name);
		tablePrimaryKey = "_id";
		tableSearchField = "lastname";

		for (int i = 0; i < maxRowsToStore; i++) { tableDataList.add(new SpeakerData()); }
		for (int i = 0; i < searchMaxRowsToStore; i++) { searchTableDataList.add(new SpeakerData()); }
	}
}
