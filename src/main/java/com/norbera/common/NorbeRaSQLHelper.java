package com.norbera.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Open helper for a content database file. The schema ships with the copied asset, so creating
 * and upgrading only log.
 */
public class NorbeRaSQLHelper extends SQLiteOpenHelper {

	public NorbeRaSQLHelper(Context context, String filePath)
	{
		super(context, filePath, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.i("NorbeRaSQLHelper", "onCreate: " + db.getPath());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i("NorbeRaSQLHelper", "onUpgrade: " + oldVersion + " -> " + newVersion);
	}
}
