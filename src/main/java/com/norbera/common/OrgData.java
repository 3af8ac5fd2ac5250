package com.norbera.common;

import android.database.Cursor;

/**
 * A row of the exhibitors table seen as an organisation of a session.
 */
public class OrgData extends TableData {

	@Override
	public boolean Init(Cursor cursor)
	{
		return Read(cursor, "_id", "title", "image", "location");
	}

	public String GetId() { return Get("_id"); }
	public String GetTitle() { return Get("title"); }
	public String GetImage() { return Get("image"); }
	public String GetLocation() { return Get("location"); }
}
