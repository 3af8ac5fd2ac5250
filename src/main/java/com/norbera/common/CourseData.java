/*
 * Holds one course row. Init copies ten columns from the cursor's current row, and each getter
 * returns one of them as a string by column name, so Init must run first.
 */
package com.norbera.common;

import android.database.Cursor;

/**
 * A row of the course table. The level is the metadata1 code (ugrad, grad, ceu, ...).
 */
public class CourseData extends TableData {

	@Override
	public boolean Init(Cursor cursor)
	{
		// Each getter below reads one of these ten names, so a column dropped here leaves its
		// getter without a read value.
		return Read(cursor, "_id", "coursenum", "title", "category", "metadata1", "description",
				"creditmin", "creditmax", "period", "org");
	}

	public String GetId() { return Get("_id"); }
	public String GetCourseNum() { return Get("coursenum"); }
	public String GetTitle() { return Get("title"); }
	public String GetCategory() { return Get("category"); }
	public String GetLevel() { return Get("metadata1"); }
	public String GetDesc() { return Get("description"); }
	public String GetCreditMin() { return Get("creditmin"); }
	public String GetCreditMax() { return Get("creditmax"); }
	public String GetPeriod() { return Get("period"); }
	public String GetOrg() { return Get("org"); }
}
