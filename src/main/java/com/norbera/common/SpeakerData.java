/*
 * Holds one speaker or member row read by column name, with getters that return "" for absent
 * values.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * A row of the speakers or members table.
 */
public class SpeakerData extends TableData {

	@Override
	public boolean Init(Cursor cursor)
	{
		return Read(cursor, "_id", "firstname", "lastname", "title", "org", "email", "url", "image");
	}

	public String GetId() { return Get("_id"); }
	public String GetFirstName() { return Get("firstname"); }
	public String GetLastName() { return Get("lastname"); }
	/**
	 * Joins the two names with a space, so an empty last name leaves a trailing space, e.g. "Ann
	 * ".
	 */
	public String GetName() { return GetFirstName() + " " + GetLastName(); }
	public String GetTitle() { return Get("title"); }
	public String GetOrg() { return Get("org"); }
	public String GetEmail() { return Get("email"); }
	public String GetURL() { return Get("url"); }
	public String GetImage() { return Get("image"); }
}
