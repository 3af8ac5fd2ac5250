/*
 * Stores one user-profile row as nine named string columns. Their fixed order is shared by the
 * cursor read, the positional Init and the field and value lists. A new item starts with every
 * column set to "", so both lists have all nine entries even before Init runs.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * A row of the userprofile table: one stored user item (note, like, schedule entry, ...).
 * Fields and values are listed in column order for BaseDatabase.InsertItem.
 */
public class UserProfileItem extends TableData {

	/**
	 * This order sets the order of GetFieldList and GetValList, and the positional Init pairs its
	 * arguments with these names by index.
	 */
	private static final String[] COLUMNS = { "confid", "user", "eptable", "type", "tid", "idx", "ts", "oper", "val" };

	public UserProfileItem()
	{
		for (String column : COLUMNS)
			Set(column, "");
	}

	@Override
	public boolean Init(Cursor cursor)
	{
		return Read(cursor, COLUMNS);
	}

	/**
	 * Null arguments are stored as "" by Set.
	 */
	public void Init(String confid, String user, String table, String type, String tid, String idx, String ts, String oper, String val)
	{
		String[] vals = { confid, user, table, type, tid, idx, ts, oper, val };
		for (int i = 0; i < COLUMNS.length; i++)
			Set(COLUMNS[i], vals[i]);
	}

	public String GetConfid() { return Get("confid"); }
	public String GetUser() { return Get("user"); }
	public String GetTable() { return Get("eptable"); }
	public String GetType() { return Get("type"); }
	public String GetTid() { return Get("tid"); }
	public String GetIdx() { return Get("idx"); }
	public String GetTS() { return Get("ts"); }
	public String GetOper() { return Get("oper"); }
	public String GetVal() { return Get("val"); }

	public void SetConfid(String confid) { Set("confid", confid); }
	public void SetUser(String user) { Set("user", user); }
	public void SetTS(String ts) { Set("ts", ts); }
}
