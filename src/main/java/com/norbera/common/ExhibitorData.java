/*
 * Exhibitor row: Init hands the cursor and four column names to Read, and each getter returns one
 * of those columns through Get.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * A row of the exhibitors table.
 */
public class ExhibitorData extends TableData {

	@Override
	public boolean Init(Cursor cursor)
	{
		return Read(cursor, "_id", "title", "email", "url");
	}

	public String GetId() { return Get("_id"); }
	public String GetTitle() { return Get("title"); }
	public String GetEmail() { return Get("email"); }
	public String GetURL() { return Get("url"); }
}
