/*
 * K12 course row: Init hands the cursor and twelve column names to Read, and each getter returns
 * one column through Get; GetDesc reads the "description" column.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * A row of the k12 table.
 */
public class K12Data extends TableData {

	/**
	 * Returns Read's result unchanged; NorbeRaTable.Fill counts the row only when it is true.
	 */
	@Override
	public boolean Init(Cursor cursor)
	{
		return Read(cursor, "_id", "title", "subject", "credits", "coursetype", "cost", "calendar", "org",
				"resources", "description", "syllabus", "alignment");
	}

	public String GetId() { return Get("_id"); }
	public String GetTitle() { return Get("title"); }
	public String GetSubject() { return Get("subject"); }
	public String GetCredits() { return Get("credits"); }
	public String GetCoursetype() { return Get("coursetype"); }
	public String GetCost() { return Get("cost"); }
	public String GetCalendar() { return Get("calendar"); }
	public String GetOrg() { return Get("org"); }
	public String GetResources() { return Get("resources"); }
	public String GetDesc() { return Get("description"); }
	public String GetSyllabus() { return Get("syllabus"); }
	public String GetAlignment() { return Get("alignment"); }
}
