/*
 * Wraps one SQLite database file, userprofile.db, opened read-only or writable according to the
 * constructor flag. Open must run before any other method, since it is the only place db is
 * assigned. The remaining methods build SQL text, run it, and turn SQLite or other exceptions into
 * false, 0 or null with a logged error. Most of them close their own cursors, but GetCursor hands
 * an open cursor to the caller, who closes it with CloseCursor. OpenHelper creates no tables; its
 * only effect is to set the static created flag when the file is new or upgraded.
 */
package com.norbera.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class BaseDatabase {

	/**
	 * Raising this makes the next Open run OpenHelper.onUpgrade, which only sets created.
	 */
	private static final int DATABASE_VERSION = 3;
	private static String DATABASE_NAME = "userprofile.db";
	/**
	 * Static and shared by all instances; set by OpenHelper when the file is created or upgraded
	 * and never reset to false in this class.
	 */
	public static boolean created = false;
	boolean readOnly = true;

	NorbeRaSQLHelper sqlData;
	private SQLiteDatabase db;

	public BaseDatabase(Context context, boolean rOnly) 
	{
		readOnly = rOnly;
	}
	
	public boolean Created()
	{
		return created;
	}

	/**
	 * getReadableDatabase and getWritableDatabase create or upgrade the file on first use, running
	 * OpenHelper callbacks. Failures to open surface as exceptions from SQLiteOpenHelper rather
	 * than as false, so the return value is always true.
	 */
	public boolean Open(Context context)	
	{
		ApplicationData.GetCurrentConfid(context);	
		
		OpenHelper helper = new OpenHelper(context);
				
		// Get a readable or writable copy of the database
		if(readOnly)
	    {
	       	this.db  = helper.getReadableDatabase();
	    }
	    else
	    {
	    	this.db  = helper.getWritableDatabase();
	    }
		
		if(ApplicationData.EP_DEBUG) 
			Log.i("BaseDatabase", "Retrieved writeable database at: " + this.db.getPath());

		return true;
	}
	
	/**
	 * Unlike the other statement helpers, this has no try/catch, so an SQLiteException reaches the
	 * caller.
	 */
	public void DropTable(String table_name)
	{
		db.execSQL("DROP TABLE IF EXISTS " + table_name);
	}
	
	/**
	 * Returns false on any exception, after logging it.
	 */
	public boolean ExecQuery(String sqlStatement)
	{
		boolean bOk = true;
		
		try
		{
			db.execSQL(sqlStatement);
		} 
		catch (SQLiteException e) 
		{
			bOk = false;
			
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
		}
		catch (Exception e)
		{
			bOk = false;
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
		}
		
		return bOk;
	}
	
	/**
	 * The id is inserted as text into the statement, e.g. RemoveItem("Course", "Id", "7") runs
	 * DELETE FROM Course WHERE Id = 7; a string key needs its quotes supplied by the caller.
	 */
	public boolean RemoveItem(String table_name, String field_name, String id)
	{
		boolean bOk = true;
		
		String sqlStatement = "DELETE FROM ";
		sqlStatement += table_name;
		sqlStatement += " WHERE ";
		sqlStatement += field_name;
		sqlStatement += " = ";
		sqlStatement += id;
		
		try
		{
			db.execSQL(sqlStatement);
		} 
		catch (SQLiteException e) 
		{
			bOk = false;
			
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
		}
		catch (Exception e)
		{
			bOk = false;
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
		}
		
		return bOk;
	}
	
	// SQL query is formed as : INSERT INTO tableName ( field1, field2, field3) VALUES ( 'val1', 'val2', 'val3')
	public boolean InsertItem(String table_name, TableData tableData)
	{
		boolean bOk = true;
		
		int i;
		
		// Field names go into the statement and values are bound to ? placeholders, e.g. two
		// fields give INSERT INTO t (a, b) VALUES (?, ?). If the field and value counts differ,
		// SQLite rejects the statement and false is returned.
		String sqlStatement = "INSERT INTO ";
		sqlStatement += table_name;
		sqlStatement += " (";
		
		ArrayList<String>fieldList = tableData.GetFieldList();
		
		for(i=0; i < fieldList.size(); i++)
		{
			if(i != 0)
				sqlStatement += ", ";
			String field = fieldList.get(i);
			sqlStatement += field;
		}
		
		sqlStatement += ") ";
		sqlStatement += "VALUES (";
		
		ArrayList<String>valList = tableData.GetValList();
		Object[] bindArgs = new Object[valList.size()];
		
		for(i=0; i < valList.size(); i++)
		{
			if(i != 0)
				sqlStatement += ", ";
			sqlStatement += "?";
			bindArgs[i] = valList.get(i);
		}
		
		sqlStatement += ")";
		
		if(ApplicationData.EP_DEBUG)
			Log.i("NorbeRaDatabase", "InsertItem: " + sqlStatement);		
		
		Log.i("NorbeRaDatabase", "InsertItem: " + sqlStatement);		

		
		try
		{
			db.execSQL(sqlStatement, bindArgs);
		} 
		catch (SQLiteException e) 
		{
			bOk = false;
			
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
		}
		catch (Exception e)
		{
			bOk = false;
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
		}
		return bOk;
	}

	// SQL is UPDATE tablename SET column = value WHERE key_name = key_value
	public boolean UpdateItem(String table_name, ArrayList<String> field_names, ArrayList<String> field_values, ArrayList<String> key_names, ArrayList<String> key_values)
	{
		boolean bOk = true;

		int i;
		
		String sqlStatement = "UPDATE ";
		sqlStatement += table_name;
		sqlStatement += " SET ";
		
		ArrayList<Object> bindArgs = new ArrayList<Object>();
		
		for(i=0; i < field_names.size(); i++)
		{
			if(i != 0)
				sqlStatement += ", ";
			String field = field_names.get(i);
				sqlStatement += field;
				sqlStatement += " = ";
				sqlStatement += "?";
			bindArgs.add(field_values.get(i));
		}
		
		sqlStatement += " ";
		sqlStatement += "WHERE ";

		for(i=0; i < key_names.size(); i++)
		{
			if(i != 0)
				sqlStatement += " AND ";
			String field = key_names.get(i);
			sqlStatement += field;
			sqlStatement += " = ?";
			bindArgs.add(key_values.get(i));
		}
		
		if(ApplicationData.EP_DEBUG)
			Log.i("NorbeRaDatabase", "UpdateItem: " + sqlStatement);

		try
		{
			db.execSQL(sqlStatement, bindArgs.toArray());
		} 
		catch (SQLiteException e) 
		{
			bOk = false;
			
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
		}
		catch (Exception e)
		{
			bOk = false;
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
		}

		return bOk;
	}
	
	
	/**
	 * Reads an integer from the first column of the first row, as from SELECT COUNT(*) FROM
	 * Course; returns 0 when the database is closed, no row comes back, or the query fails.
	 */
	public int GetNumItems(String sql)
	{
		Cursor cursor = null;
		int cnt = 0;
		
		if(!db.isOpen())
		{
			Log.e("NorbeRaDatabase", "Database not open");
		}
		else
			try
			{
				cursor = db.rawQuery(sql, null);
				
				if (cursor.moveToNext()) 
				{
					cnt = cursor.getInt(0);
					cursor.close();
				}
				else
				{
					cursor.close();
					cnt = 0;
				}
				
			} 
			catch (SQLiteException e) 
			{
				Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
				
				if(cursor != null)
					cursor.close();
				cnt = 0;
			}
			catch (Exception e)
			{
				Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
				
				if(cursor != null)
					cursor.close();
				cnt = 0;
			}
		
		return cnt;
	}
	/**
	 * courseFinish closes this cursor, so it must be assigned first.
	 */
	Cursor courseCursor;
	
	public void courseFinish()
	{
		courseCursor.close();
	}
	
	/**
	 * Offset is zero-based within the ordering by field, so offset 3 fills tableData from the
	 * fourth row. Returns false when the database is closed, no row exists at that offset, or the
	 * query fails.
	 */
	boolean GetItem(String sql, String field, int offset, TableData tableData)
	{
		Cursor cursor = null;
		
		// Example Query: SELECT numfield, Name, Id FROM Course ORDER BY numfield LIMIT 1 OFFSET 3

		sql += " ORDER BY ";
		sql += field;
		sql += " LIMIT 1 OFFSET ";
		sql += offset;

		if(ApplicationData.EP_DEBUG)
			Log.i("NorbeRaDatabase", "GetItem: " + sql);		
		
		if(!db.isOpen())
		{
			Log.e("NorbeRaDatabase", "Database not open");
			return false;
		}
		else
			try
			{
				cursor = db.rawQuery(sql, null);
				
				if (cursor.moveToNext())
				{
					tableData.Init(cursor);
					cursor.close();
				}
				else
				{
					cursor.close();
					return false;
				}
			} 
			catch (SQLiteException e) 
			{
				Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
				
				if(cursor != null)
					cursor.close();
				return false;
			}
			catch (Exception e)
			{
				Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());

				if(cursor != null)
					cursor.close();
				return false;
			}
		
		return true;
	}
	
	/**
	 * tableData must already hold at least limit entries, because each row is written into
	 * tableData.get(cnt). A shorter list throws inside the try and returns 0, with earlier entries
	 * already overwritten. Otherwise the result is the number of rows read.
	 */
	int GetItemList(String sql, String field, int offset, int limit, ArrayList<TableData> tableData)
	{
		Cursor cursor = null;
		int cnt= 0;
		
		// Example Query: SELECT numfield, Name, Id FROM Course ORDER BY numfield LIMIT 1 OFFSET 3

		sql += " ORDER BY ";
		sql += field;
		sql += " LIMIT ";
		sql += limit;
		sql += " OFFSET ";
		sql += offset;

		if(ApplicationData.EP_DEBUG)
			Log.i("NorbeRaDatabase", "GetItemList: " + sql);
		
		if(!db.isOpen())
		{
			Log.e("NorbeRaDatabase", "Database not open");
		}
		else
			try
			{
				cursor = db.rawQuery(sql, null);
				
				while(cursor.moveToNext())
				{
					tableData.get(cnt).Init(cursor);
					++cnt;
				}
					
				cursor.close();
				
			} 
			catch (SQLiteException e) 
			{
				Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
				
				if(cursor != null)
					cursor.close();
				cnt = 0;
			}
			catch (Exception e)
			{
				Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
				
				if(cursor != null)
					cursor.close();
				cnt = 0;
			}
		
		return cnt;
	}
	
	/**
	 * Uses the query as given, with no ORDER BY or LIMIT added and no isOpen check; a closed
	 * database shows up as a caught exception and returns false.
	 */
	boolean GetItem(String sql, TableData tableData)
	{
		Cursor cursor = null;
		if(ApplicationData.EP_DEBUG)
			Log.i("NorbeRaDatabase", "GetItem: " + sql);		

		try
		{
	       	cursor = db.rawQuery(sql, null);
			
			if (cursor.moveToNext()) 
			{
				tableData.Init(cursor);
				cursor.close();
			}
			else
			{
				cursor.close();
				return false;
			}
		} 
		catch (SQLiteException e) 
		{
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
			
			if(cursor != null)
				cursor.close();
			return false;
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
			
			if(cursor != null)
				cursor.close();
			return false;
		}
		
		return true;
	}

	/**
	 * Collects the first column of every row as strings. Null arguments return 0 without touching
	 * the list. The list is cleared before the query runs, so after an error it may hold some rows
	 * while 0 is returned.
	 */
	int GetList(String sql, ArrayList<String> list)
	{
		Cursor cursor = null;
		
		if(sql == null)
			return 0;
		
		if(list == null)
			return 0;
		
		list.clear();
		
		if(ApplicationData.EP_DEBUG)
			Log.i("NorbeRaDatabase", "GetList: " + sql);		

		try
		{
	       	cursor = db.rawQuery(sql, null);
			
			while(cursor.moveToNext()) 
				list.add(cursor.getString(0));
			
			cursor.close();
		} 
		catch (SQLiteException e) 
		{
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
			
			if(cursor != null)
				cursor.close();
			return 0;
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
			
			if(cursor != null)
				cursor.close();
			return 0;
		}

		return list.size();
	}
	
	/**
	 * list1 is cleared before list2 is checked, so a null list2 still empties list1. Columns 0 and
	 * 1 fill the two lists in step, and the row count is returned.
	 */
	int GetTwoLists(String sql, ArrayList<String> list1, ArrayList<String> list2)
	{
		Cursor cursor = null;
		
		if(sql == null)
			return 0;
		
		if(list1 == null)
			return 0;
		
		list1.clear();
		
		if(list2 == null)
			return 0;
		
		list2.clear();
		
		if(ApplicationData.EP_DEBUG)
			Log.i("NorbeRaDatabase", "GetList: " + sql);		

		try
		{
	       	cursor = db.rawQuery(sql, null);
			
			while(cursor.moveToNext()) 
			{
				list1.add(cursor.getString(0));
				list2.add(cursor.getString(1));
			}
			
			cursor.close();
		} 
		catch (SQLiteException e) 
		{
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
			
			if(cursor != null)
				cursor.close();
			return 0;
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
			
			if(cursor != null)
				cursor.close();
			return 0;
		}

		return list1.size();
	}

	/**
	 * Same pattern with three columns; each list is cleared before the next one is checked for
	 * null.
	 */
	int GetThreeLists(String sql, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3)
	{
		Cursor cursor = null;
		
		if(sql == null)
			return 0;
		
		if(list1 == null)
			return 0;
		
		list1.clear();
		
		if(list2 == null)
			return 0;
		
		list2.clear();
		
		if(list3 == null)
			return 0;
		
		list3.clear();
		
		if(ApplicationData.EP_DEBUG)
			Log.i("NorbeRaDatabase", "GetList: " + sql);		

		try
		{
	       	cursor = db.rawQuery(sql, null);
			
			while(cursor.moveToNext()) 
			{
				list1.add(cursor.getString(0));
				list2.add(cursor.getString(1));
				list3.add(cursor.getString(2));
			}
			
			cursor.close();
		} 
		catch (SQLiteException e) 
		{
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
			
			if(cursor != null)
				cursor.close();
			return 0;
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
			
			if(cursor != null)
				cursor.close();
			return 0;
		}

		return list1.size();
	}

	
	/**
	 * args are bound to the ? placeholders in query. Returns null on any exception; otherwise the
	 * caller owns the open cursor and must close it with CloseCursor, which throws when passed
	 * null.
	 */
	public Cursor GetCursor(String query, String... args)
	{
		Cursor	cursor = null;
		
		if(ApplicationData.EP_DEBUG)
			Log.i("BaseDatabase", "GetCursor: " + query);		
	       
		try
		{
	       	cursor = db.rawQuery(query, args);
		} 
		catch (SQLiteException e) 
		{
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
		}
		
		return cursor;
	}
	
	public void CloseCursor(Cursor cursor)
	{
		cursor.close();
	}
	
	/**
	 * Closes db and sqlData when present; safe to call before Open because db is checked for null.
	 */
	public void close()
	{
		if(db != null)
			db.close();
		
		if(sqlData != null)
			sqlData.close();
	}

	/**
	 * Supplies the file name and version to SQLiteOpenHelper. onCreate creates no schema and only
	 * sets created; onUpgrade just reruns onCreate, so a version change alters no tables here.
	 */
	private static class OpenHelper extends SQLiteOpenHelper 
	{
		OpenHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			created = true;
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w("Example", "Upgrading database, this will drop tables and recreate.");
			onCreate(db);
		}

	}
	
}
