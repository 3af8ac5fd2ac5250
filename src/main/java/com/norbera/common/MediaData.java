/*
 * Media row: Init hands the cursor and six column names to Read, and each getter returns one
 * column through Get; GetDesc reads "description".
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * A row of the media table.
 */
public class MediaData extends TableData {

	@Override
	public boolean Init(Cursor cursor)
	{
		return Read(cursor, "_id", "name", "description", "url", "mediatype", "icon");
	}

	public String GetId() { return Get("_id"); }
	public String GetName() { return Get("name"); }
	public String GetDesc() { return Get("description"); }
	public String GetURL() { return Get("url"); }
	public String GetMediaType() { return Get("mediatype"); }
	public String GetIcon() { return Get("icon"); }
}
