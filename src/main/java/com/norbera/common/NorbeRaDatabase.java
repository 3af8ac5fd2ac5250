/*
 * Keeps a SQLite database file that is listed as a manifest item usable in the app's local
 * storage, and runs queries against it. OpenFile must be called first. It sets the static
 * directory prefix and the context used to copy assets. If the local file is missing or will not
 * open, it copies the bundled asset over that path, then opens the database handle. The query
 * helpers add ORDER BY and LIMIT/OFFSET clauses to the SQL they are given and run it through
 * rawQuery. On failure they log, close the cursor and return false, zero or null. close releases
 * the handle and the helper.
 */
package com.norbera.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class NorbeRaDatabase extends ManifestItem{

	
	private SQLiteDatabase db;
	private Context myContext;
	/**
	 * Static, so all instances share it, and each OpenFile call overwrites it. checkDataBase,
	 * openDataBase and copyDataBase put it in front of the relative filePath, so the static
	 * Validate depends on an earlier OpenFile call.
	 */
	private static String DB_PATH = "";
	/**
	 * Asset path copied by copyDataBase. Every instance copies this same asset, whatever its
	 * filePath is.
	 */
	private static String DB_NAME = "data/course_0.jet";

	public NorbeRaDatabase(String filePath, String name) {
		super(filePath, name);
		this.manifestType = ManifestItem.ManifestType.ManifestTypeDb;
		
		// The superclass gets the full string, but this class keeps the path without its first two
		// characters. For example, "./data/x.db" becomes "data/x.db". The argument must be at
		// least two characters long, or substring throws.
		this.filePath = filePath.substring(2);
	}
	/**
	 * Created in OpenFile. close and createDataBase dereference it, so OpenFile must run before
	 * either of them.
	 */
	NorbeRaSQLHelper sqlData;
	
	@Override
	public boolean OpenFile(Context context){
		myContext = context;
		boolean bRetVal = false;
		// Set before any check, because checkDataBase and openDataBase build their full paths from
		// it.
		DB_PATH = ApplicationData.GetLocalPath(context, "");
		
		if ((filePath != null) && (ManifestItemFactory.FileExistsLocal(filePath, context))){
			sqlData = new NorbeRaSQLHelper(myContext, filePath);
			// The result is true only when the file already existed locally. The copy branch
			// returns false even when the copy and the open succeed.
			bRetVal = true;
			if (checkDataBase(filePath)){
				Log.i("NorbeRaDatabase", "Database valid");
				openDataBase();
			}
			else{
					try {
						// An unopenable local file is overwritten with the bundled asset, which is
						// then opened.
						copyDataBase();
						openDataBase();
					} catch (IOException e) {
						Log.e("NorbeRaDatabase", "Unable to copy database");
					}
					Log.i("NorbeRaDatabase", "Database invalid");
			}
		}
		else{
				// Copies first so the file exists before it is checked. If the copy fails, the
				// check is expected to fail and db stays null, so the query methods return false
				// or 0.
				try {
					copyDataBase();
				} catch (IOException e) {
					Log.e("NorbeRaDatabase", "Unable to copy database");
				}
				sqlData = new NorbeRaSQLHelper(myContext, filePath);
				
				if (checkDataBase(filePath)){
					Log.i("NorbeRaDatabase", "Database valid");
					openDataBase();
				}
			}

		
		return bRetVal;
	}
	
	@Override
	protected boolean DeleteFile(){
		boolean bRetVal = false;
		
		// Uses filePath as it is, without the DB_PATH prefix that the open and check paths add.
		File file = new File(filePath);
		
		bRetVal =  file.delete();
		
		if (bRetVal)
			Log.i("NorbeRaDatabase", "Succesful deletion of invalid database file " + filePath);
		else
			Log.e("NorbeRaDatabase", "Unable to delete invalid database file " + filePath);
		
		return bRetVal;
	}
	
	public void PrintInfo(){}
	
	@Override
	public boolean ValidateFile(){
		boolean bRetVal = false;
		
		// Also skips the DB_PATH prefix. It passes only if SQLite can open filePath read-write.
		bRetVal = checkDatabaseWithFullPath(filePath);
		
		return bRetVal;
	}
	
	public static boolean Validate(Context context, String filePath)
	{
		boolean bRetVal = false;
		// Only the last path segment is checked, under DB_PATH. For example, "data/x.db" is looked
		// up as DB_PATH + "x.db".
		String[] sa = filePath.split("/");
		String fileName = sa[sa.length - 1];
		
		if ((filePath != null) && (ManifestItemFactory.FileExistsLocal(filePath, context)))
		{
			@SuppressWarnings("unused")
			NorbeRaSQLHelper sqlData = new NorbeRaSQLHelper(context, filePath);
			bRetVal = true;
			
			if (!checkDataBase(fileName))
				bRetVal = false;
		}

		return bRetVal;
	}
		
	/**
	 * Expects SQL whose first row has an integer first column, such as SELECT COUNT(*). It returns
	 * 0 for a null or closed handle, no rows, or any exception, so 0 cannot tell an error from an
	 * empty result.
	 */
	public int GetNumItems(String sql){
		if(db == null)
			return 0;
		Cursor cursor = null;
		int nResult = 0;
		if(!db.isOpen()) {
			Log.e("NorbeRaDatabase", "Database not open");
		} else {
			try {
				cursor = db.rawQuery(sql, null);
				if(cursor.moveToNext()) {
					nResult = cursor.getInt(0);
					cursor.close();
				}
				else {
					cursor.close();
					nResult = 0;
				}
			} catch (SQLiteException e) {
				Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
				if (cursor != null) cursor.close();
				nResult = 0;
			} catch (Exception e) {
				Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
				if (cursor != null) cursor.close();
				nResult = 0;
			}
		}
		return nResult;		
	}
	
	Cursor courseCursor;
	public void courseFinish(){
		courseCursor.close();
	}
	/**
	 * Copies the asset only when the local file fails to open. It calls getReadableDatabase on the
	 * helper before copying. It needs the context and helper that OpenFile sets.
	 */
	public void createDataBase(){

		boolean dbExist = checkDataBase(filePath);

		if(!dbExist){
			
			//By calling this method an empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
        	sqlData.getReadableDatabase();
 
        	try {
	 
    			copyDataBase();
 
    		} catch (IOException e) {
 
        		e.printStackTrace();
        		
        	}
		}

	}
	
	/**
	 * A file counts as valid when SQLite opens it read-write. The handle is closed right away, so
	 * this method only tests the file and keeps nothing open.
	 */
	private static boolean checkDatabaseWithFullPath(String fullFilePath){
		SQLiteDatabase checkDB = null;
 
    	try{
    		checkDB = SQLiteDatabase.openDatabase(fullFilePath, null, SQLiteDatabase.OPEN_READWRITE);
 
    	} catch(SQLiteException e){
 
    		Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());

    	}
 
    	if(checkDB != null){
 
    		checkDB.close();
 
    	}
 
    	return checkDB != null ? true : false;		
	}
	
	/**
	 * Same test as checkDatabaseWithFullPath, but the given relative path is put after DB_PATH.
	 */
	private static boolean checkDataBase(String filePath){
		
		SQLiteDatabase checkDB = null;
 
    	try{
    		checkDB = SQLiteDatabase.openDatabase(DB_PATH + filePath, null, SQLiteDatabase.OPEN_READWRITE);
 
    	} catch(SQLiteException e){
 
    		Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());

    	}
 
    	if(checkDB != null){
 
    		checkDB.close();
 
    	}
 
    	return checkDB != null ? true : false;
    }

	// Copies the database from the local assets-folder to the just created empty database in the
    // system folder, from where it can be accessed and handled.
    // This is done by transferring bytestream.
    private void copyDataBase() throws IOException{
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
 
    	// Path to the just created empty db
		String outFileName = DB_PATH + filePath;
 
		//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// Copies in chunks of up to 1024 bytes. read returns -1 at end of stream, which ends the
    	// loop.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
	}
	
	/**
	 * Builds "sql ORDER BY order LIMIT 1 OFFSET offset". For example, sql "SELECT * FROM t", order
	 * "id" and offset 3 load the fourth row by id into tableData. The result is true whenever a
	 * row exists, whatever Init returns.
	 */
	boolean GetItem(String sql, String order, int offset, TableData tableData){
		if(db == null) {
			return false;
		}
		String tmpSql = sql;
		tmpSql += " ORDER BY ";
		tmpSql += order;
		tmpSql += " LIMIT 1 OFFSET ";
		tmpSql += offset;
		if(ApplicationData.EP_DEBUG) {
			Log.i("NorbeRaDatabase", "GetItem: " + tmpSql);
		}
		Cursor cursor = null;
		if(!db.isOpen()) {
			Log.e("NorbeRaDatabase", "Database not open");
		} else {
			try {
				cursor = db.rawQuery(tmpSql, null);
				if (cursor.moveToNext()) {
					tableData.Init(cursor);
					cursor.close();
					return true;
				} else {
					cursor.close();
				}
			} catch (SQLiteException e) {
				Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
				if (cursor != null) cursor.close();
				return false;
			} catch (Exception e) {
				Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
				if (cursor != null) cursor.close();
				return false;
			}
		}
		return false;
	}

	/**
	 * Rows are written into elements that already exist, by index. The list must hold at least max
	 * entries before the call, or get throws and the method returns 0. For example, max 10 and
	 * offset 20 fill elements 0 to 9 with rows 21 to 30. An empty order leaves out ORDER BY.
	 */
	int GetItemList(String sql, String order, int offset, int max, ArrayList<TableData> tableDataList){
		if(db == null) {
			return 0;
		}
		String tmpSql = sql;
		if(order.length() > 0)
		{
			tmpSql += " ORDER BY ";
			tmpSql += order;
		}
		tmpSql += " LIMIT ";
		tmpSql += max;
		tmpSql += " OFFSET ";
		tmpSql += offset;

		int i = 0;
		if(!db.isOpen()) {
			Log.e("NorbeRaDatabase", "Database not open");
			i=0;
		} else {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(tmpSql, null);
				while(cursor.moveToNext()) {
					// The count of filled entries is the return value. After an exception it
					// becomes 0, even if some entries were already overwritten.
					tableDataList.get(i).Init(cursor);
					i++;
				}
				cursor.close();
			} catch (SQLiteException e) {
				Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
				if (cursor != null) cursor.close();
				i = 0;
			} catch (Exception e) {
				Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
				if (cursor != null) cursor.close();
				i = 0;
			}
		}

		return i;
	}

	/**
	 * Runs the SQL as given, with no isOpen check. It returns what Init reports for the first row,
	 * or false when there are no rows or an error.
	 */
	boolean GetItem(String sql, TableData tableData){
		if(db == null) {
			return false;
		}
		if(ApplicationData.EP_DEBUG) {
			Log.i("NorbeRaDatabase", "GetItem: " + sql);
		}
		Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					boolean bRetVal = tableData.Init(cursor);
					cursor.close();
					return bRetVal;
				} else {
					cursor.close();
				}
			} catch (SQLiteException e) {
				Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
				if (cursor != null) cursor.close();
				return false;
			} catch (Exception e) {
				Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
				if (cursor != null) cursor.close();
				return false;
			}
		return false;
	}
	
    boolean GetList(String sql, String order, ArrayList<String> result)
    {
    	// Clears the list before filling it.
    	return GetList(sql, order, result, true);
    }
      
    // For joins: orders by three columns of the table aliased as "a"
    boolean GetList(String sql, String order1, String order2, String order3, ArrayList<String> result, boolean bClearList)
    {
        if(db == null)
        	return false;

        if(sql == null)
        	return false;
        
        if(result == null)
        	return false;
        
        if(bClearList)
        	result.clear();
        
        String tmpSql = sql;
        tmpSql += " ORDER BY a.";
        tmpSql += order1;
        tmpSql += ", a.";
        tmpSql += order2;
        tmpSql += ", a.";
        tmpSql += order3;
        
        if(ApplicationData.EP_DEBUG) {
			Log.i("NorbeRaDatabase", "GetList: " + tmpSql);
		}
        
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(tmpSql, null);
            while(cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            cursor.close();
        } catch (SQLiteException e) {
            Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
            if (cursor != null) cursor.close();
            return false;
        } catch (Exception e) {
            Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
            if (cursor != null) cursor.close();
            return false;
        }

        return true;
    }

    boolean GetList(String sql, String order, ArrayList<String> result, boolean bClearList){
    	if(db == null)
    		return false;
    	
    	if(sql == null)
    		return false;
    	
    	if(result == null)
    		return false;
    	
    	if(bClearList)
    		result.clear();
    	
    	
    	String tmpSql = sql;
    	// order must be non-null, because length() is called outside the try. An empty string
    	// leaves out ORDER BY.
    	if(order.length() > 0)
    	{	
    		tmpSql += " ORDER BY ";
    		tmpSql += order;
    	}
    	
    	if(ApplicationData.EP_DEBUG) {
			Log.i("NorbeRaDatabase", "GetList: " + tmpSql);
		}
    	
    	Cursor cursor = null;
    	try {
			cursor = db.rawQuery(tmpSql, null);
			while(cursor.moveToNext()) {
			    result.add(cursor.getString(0));
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
			if (cursor != null) cursor.close();
			return false;
		} catch (Exception e) {
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
			if (cursor != null) cursor.close();
			return false;
		}

        return true;
    }

    boolean GetList(String sql, ArrayList<String> result){
    	if(db == null)
    		return false;
    	
    	if(sql == null)
    		return false;
    	
    	if(result == null)
    		return false;
    	
    	// Always clears the list before filling it. After an error it may hold a partial result.
    	result.clear();
    	
    	if(ApplicationData.EP_DEBUG) {
			Log.i("NorbeRaDatabase", "GetList: " + sql);
		}
    	
    	Cursor cursor = null;
    	try {
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()) {
			    result.add(cursor.getString(0));
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
			if (cursor != null) cursor.close();
			return false;
		} catch (Exception e) {
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
			if (cursor != null) cursor.close();
			return false;
		}
        

        return true;
    }

	/**
	 * args bind to ? placeholders in order. The result is null on error. The caller owns a
	 * returned cursor and closes it, for example through CloseCursor.
	 */
	public Cursor GetCursor(String sqlCommand, String... args) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sqlCommand, args);
		} catch (SQLiteException e) {
			Log.e("NorbeRaDatabase", "SQLiteException: " + e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e("NorbeRaDatabase", "Exception: " + e.getLocalizedMessage());
		}
		return cursor;
	}
	
	public void CloseCursor(Cursor cursor){
		cursor.close();
	}

	public void openDataBase(){
        //Open the database
        String myPath = DB_PATH + filePath;
    	// Unlike the check methods, this method does not catch SQLiteException. An open failure
    	// reaches the caller.
    	db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
	}
 
	public void close() {
		if(db != null)
			db.close();
		// Dereferences sqlData even when db is null, so OpenFile must have run before this.
		sqlData.close();
	}
}
