package com.norbera.common;

import android.database.Cursor;

/**
 * A row of the maps table: the map image of a location.
 */
public class MapsData extends TableData {

	@Override
	public boolean Init(Cursor cursor)
	{
		return Read(cursor, "_id", "location", "image");
	}

	public String GetId() { return Get("_id"); }
	public String GetLocation() { return Get("location"); }
	public String GetImage() { return Get("image"); }
}
