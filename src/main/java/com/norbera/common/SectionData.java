package com.norbera.common;

import android.database.Cursor;

/**
 * A row of the section table: one section of a course. Fees read "in-district/in-state/out-of-state",
 * dates "yyyy-MM-dd HH:mm:ss".
 */
public class SectionData extends TableData {

	@Override
	public boolean Init(Cursor cursor)
	{
		return Read(cursor, "_id", "sectnum", "email", "url", "fees", "start", "stop", "regstart", "regstop");
	}

	public String GetId() { return Get("_id"); }
	public String GetSectNum() { return Get("sectnum"); }
	public String GetEmail() { return Get("email"); }
	public String GetURL() { return Get("url"); }
	public String GetFees() { return Get("fees"); }
	public String GetStart() { return Get("start"); }
	public String GetStop() { return Get("stop"); }
	public String GetRegStart() { return Get("regstart"); }
	public String GetRegStop() { return Get("regstop"); }
}
