/*
 * Keeps a per-project store of user-profile rows in a local database table and periodically
 * exchanges changed rows with a server. A timer runnable calls Sync, which loads every row stamped
 * at or after the last exchange timestamp into a preallocated item list, writes it as XML and
 * posts it with this object as the upload callback. HttpPostFileReceived then applies the server's
 * 'store' and 'remove' items to the table, tells the matching registered handlers, saves a new
 * exchange timestamp and restarts the timer. Removal is soft: a row is kept and its oper column is
 * set to 'remove', so queries that want live data filter on oper='store'.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Comment;
import org.w3c.dom.Node;

public class UserProfile extends AsyncTask<URL, Context, String> implements HttpPostFileHandler {
	/**
	 * Time of the last completed server exchange, in seconds; rows with ts at or after it are
	 * sent, and incoming items more than one second older than it are rejected.
	 */
	long ts = 0;
	/**
	 * Sent in the XML header; 4 in test mode and 60 otherwise.
	 */
	int serverQueryRate = 0;
	HttpPostFileUpload userProfilePostUpload = null;
	/**
	 * Listeners called by NotifyUserProfileUpdate; Register and UnRegister keep each instance in
	 * it at most once, compared by identity.
	 */
	LinkedList <UserProfileHandler> handlerList = new LinkedList<UserProfileHandler>();
	/**
	 * Reused buffer that GetUserProfileItems fills and BuildOutputXml reads; the constructor sizes
	 * it to 30 entries, and BuildOutputXml reads only the first numItems of them.
	 */
	ArrayList<TableData> itemList = new ArrayList<TableData>();

	BaseDatabase db = null;
	Activity activity = null;

	private long mStartTime = 0;

	private Handler mHandler = new Handler();

	String packageName = "";

	/**
	 * Runs TimerUpdate and then posts itself again at the next whole second counted from
	 * mStartTime, so it keeps firing about once a second until TimerStart or TimerStop removes it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			final long start = mStartTime;
			int seconds = (int) ((SystemClock.uptimeMillis() - start) / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;

			TimerUpdate();

			// minutes * 60 + seconds gives back the whole elapsed seconds; e.g. start 10000 ms and
			// now 12500 ms give 2 s, so the next run is set for 13000 ms.
			mHandler.postAtTime(this,
					start + (((minutes * 60) + seconds + 1) * 1000));
		}
	};

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public UserProfile(Context context) {
		activity = (Activity) context;

		// Runs after activity is assigned because the settings lookup reads it.
		GetTimeStamp();
		
		// Placeholder items that fix itemList's capacity at 30 for each sync.
		for (int i = 0; i < 30; i++) {
			itemList.add(new UserProfileItem());
		}

		if (ApplicationData.Get(activity).EP_APP_TESTMODE)
			serverQueryRate = 4	;
		else
			serverQueryRate = 60;
		
		packageName = context.getPackageName();

		db = new BaseDatabase(context, false);

		// The table is created only when the database file is new; an existing database is opened
		// without a schema check.
		if (db.Open(context)) {
			if (db.Created()) {
				Log.i("UserProfile", "UserProfile db created successfully");
				String CREATE_EPTABLE = "CREATE TABLE userprofile ("
						+ "confid   varchar(20)  NOT NULL,"
						+ "user     varchar(40)  NOT NULL,"
						+ "eptable  varchar(20)  NOT NULL,"
						+ "type     varchar(20)  NOT NULL,"
						+ "tid      varchar(20)  NOT NULL,"
						+ "idx      varchar(20)  NOT NULL DEFAULT 0,"
						+ "ts       varchar(20)  NOT NULL,"
						+ "oper     varchar(20)  NOT NULL,"
						+ "val      text         NOT NULL,"
						+ "PRIMARY KEY (confid, user, eptable, type, tid, idx))";

				if (db.ExecQuery(CREATE_EPTABLE)) {
					Log.e("UserProfile",
							"UserProfile table created successfully");
				} else {
					Log.e("UserProfile", "UserProfile table create failed");
				}
			}
		} else {
			Log.e("UserProfile", "UserProfile db failed to open successfully");
		}
	}
	
	public void SetActivity(Activity _activity) {
		activity = _activity;
	}

	/*---------------------------------------------------------------------------------------------------------
	* Timer
	*-------------------------------------------------------------------------------------------------------*/
	void TimerStart(int time) {
		// The start time is the base from which the runnable works out its later whole-second
		// repost times.
		mStartTime = SystemClock.uptimeMillis();
		// Removing any pending run first means repeated TimerStart calls never leave two timer
		// chains going.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, time);
	}

	void TimerStop() {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * Called from the timer runnable and from onPostExecute; each call runs a complete sync.
	 */
	void TimerUpdate() {
		Sync(activity);
	}
	
	/*---------------------------------------------------------------------------------------------------------
	* Get Item(s) from Database
	*-------------------------------------------------------------------------------------------------------*/
	public void GetTimeStamp() {
		// A missing or empty setting leaves ts at 0, so the first sync sends every row; a value
		// that is not a number makes Long.valueOf throw.
		String tsStr = ApplicationData.GetSettingString("urn:norbera:all:userprofile:ts:val", activity);

		if (tsStr != null && !tsStr.equals("")) {
			ts = Long.valueOf(tsStr);
		}
	}

	public void UpdateTimeStamp() {
		// Converts milliseconds to seconds and saves the value, so GetTimeStamp restores it in a
		// later session.
		ts = (EPUtility.GetTimeMs(activity) / 1000);
		String tsStr = String.valueOf(ts);

		if (ApplicationData.EP_DEBUG)
			Log.i("UserProfile", "Updating TimeStamp: " + tsStr);

		ApplicationData.SetSettingString("urn:norbera:all:userprofile:ts:val", tsStr, activity);
	}
	
	/**
	 * Collects into list the tid of each live ('store') row for the table and type in the current
	 * project and returns what db.GetList returns.
	 */
	public int GetFieldArrayFromType(String table, String type, ArrayList<String> list) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT tid" + " FROM userprofile" + " WHERE eptable ='"
				+ table + "'" + " AND type='" + type + "'" + " AND confid='"
				+ confid + "' AND oper='store'";

		return db.GetList(query, list);
	}

	/**
	 * Fills three parallel lists with tid, oper and ts for rows newer than the given ts, in any
	 * oper state, grouped and ordered by ts ascending.
	 */
	public int GetFieldArrayFromTypeWithOperAndTs(String table, String type, ArrayList<String> tidList, 
			ArrayList<String> operList, ArrayList<String> tsList, String ts) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT tid, oper, ts FROM userprofile" + " WHERE eptable ='"
				+ table + "'" + " AND type='" + type + "'" + " AND confid='"
				+ confid + "' AND ts > '" + ts + "' GROUP BY ts ORDER BY ts ASC";

		return db.GetThreeLists(query, tidList, operList, tsList);
	}
	
	/**
	 * Loads live rows of one table in the current project into list, passing its size along with
	 * it, and returns the count from db.GetItemList.
	 */
	public int GetItemArrayFromTable(String table, ArrayList<TableData> list) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT * FROM userprofile WHERE eptable = '"
				+ table + "'";
		query += " AND confid='" + confid + "' AND oper='store'";

		int n = db.GetItemList(query, "type", 0, list.size(), list);
		return n;
	}

	
	/**
	 * Returns the live row for this key at any idx that the database call picks, or null when no
	 * 'store' row matches.
	 */
	public UserProfileItem GetItem(String table, String type, String tid) {
		String confid = ApplicationData.GetCurrentConfid(null);

		String query = "SELECT *" + " FROM userprofile";
		query += " WHERE eptable ='" + table + "'";
		query += " AND type='" + type + "'";
		query += " AND tid='" + tid + "'";
		query += " AND confid='" + confid + "' AND oper='store'";

		UserProfileItem upi = new UserProfileItem();

		if (db.GetItem(query, upi))
			return upi;

		return null;
	}

	/**
	 * Unlike the three-argument form this adds idx to the key and applies no oper filter, so a row
	 * marked 'remove' is returned as well.
	 */
	public UserProfileItem GetItem(String table, String type, String tid, String idx) {
		String confid = ApplicationData.GetCurrentConfid(null);

		String query = "SELECT *" + " FROM userprofile";
		query += " WHERE eptable ='" + table + "'";
		query += " AND type='" + type + "'";
		query += " AND tid='" + tid + "'";
		query += " AND idx='" + idx + "'";
		query += " AND confid='" + confid + "'";

		UserProfileItem upi = new UserProfileItem();

		if (db.GetItem(query, upi))
			return upi;

		return null;
	}
	
	/**
	 * Checks idx "0", the same default the table uses for idx.
	 */
	private boolean Exists(String table, String type, String tid) {
		return Exists(table, type, tid, "0");
	}
	
	/**
	 * Counts matching rows whatever their oper, so a soft-removed row still counts as existing;
	 * the values are bound as query parameters rather than pasted into the SQL.
	 */
	private boolean Exists(String table, String type, String tid, String idx) {
		String confid = ApplicationData.GetCurrentConfid(null);
		boolean retval = false;

		String query = "SELECT count(*)" + " FROM userprofile";
		query += " WHERE eptable = ?";
		query += " AND type = ?";
		query += " AND tid = ?";
		query += " AND idx = ?";
		query += " AND confid = ?";

		Cursor cursor = db.GetCursor(query, table, type, tid, idx, confid);

		int count = 0;

		if (cursor != null) {
			// count(*) returns a single row; the loop keeps its value, and a null cursor leaves
			// the result false.
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}

			cursor.close();

			if (count > 0)
				retval = true;
		}
		return retval;
	}

	/**
	 * Same lookup as Exists but counts only live ('store') rows, so a removed item reports false
	 * here.
	 */
	public boolean ItemExists(String table, String type, String tid, String idx) {
		String confid = ApplicationData.GetCurrentConfid(null);
		boolean retval = false;

		String query = "SELECT count(*)" + " FROM userprofile";
		query += " WHERE eptable = ?";
		query += " AND type = ?";
		query += " AND tid = ?";
		query += " AND idx = ?";
		query += " AND confid = ? AND oper='store'";

		Cursor cursor = db.GetCursor(query, table, type, tid, idx, confid);

		int count = 0;

		if (cursor != null) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}

			cursor.close();

			if (count > 0)
				retval = true;
		}
		return retval;
	}

	public boolean ItemExists(String table, String type, String tid) {
		return ItemExists(table, type, tid, "0");
	}

	
	/**
	 * Apostrophes in val become backticks before the item is built, and the item is written
	 * through AddItem, which picks between update and insert.
	 */
	public boolean Add(String table, String type, String tid, String idx, String ts, String oper, String val) {
		boolean retval = true;

		UserProfileItem upi = new UserProfileItem();
		upi.Init("", "", table, type, tid, idx, ts, oper, val.replace("'",  "`"));
		retval = AddItem(upi);
		
		return retval;
	}

	/**
	 * Passes an empty ts, so AddItem stamps the current UTC seconds and the row is picked up by
	 * the next sync.
	 */
	public boolean Add(String table, String type, String tid, String idx, String oper, String val) {
		UserProfileItem upi = new UserProfileItem();
		upi.Init("", "", table, type, tid, idx, "", oper, val.replace("'",  "`"));
		return AddItem(upi);
	}

	/**
	 * Upserts one row for the current project; because Exists ignores oper, storing over a
	 * soft-removed row brings it back by overwriting ts, oper and val.
	 */
	public boolean AddItem(UserProfileItem item) {
		String confid = ApplicationData.GetCurrentConfid(null);
		boolean retval = true;
		
		item.SetConfid(confid);
		
		// An empty ts is replaced by the current UTC time in seconds; a ts supplied by the caller
		// or by the server is kept as given.
		if (item.GetTS().equals(""))
			item.SetTS(String.valueOf(EPUtility.GetUTCTimeInSec(activity)));

		// The update key is confid, eptable, type, tid and idx; the user column is not part of it.
		if (Exists(item.GetTable(), item.GetType(), item.GetTid(), item.GetIdx())) {
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("ts");
			fields.add("oper");
			fields.add("val");

			ArrayList<String> values = new ArrayList<String>();
			values.add(item.GetTS());
			values.add(item.GetOper());
			values.add(item.GetVal().replace("'",  "`"));
			
			ArrayList<String> key_fields = new ArrayList<String>();
			key_fields.add("confid");
			key_fields.add("eptable");
			key_fields.add("type");
			key_fields.add("tid");
			key_fields.add("idx");
	
			ArrayList<String> key_values = new ArrayList<String>();
			key_values.add(item.GetConfid());
			key_values.add(item.GetTable());
			key_values.add(item.GetType());
			key_values.add(item.GetTid());
			key_values.add(item.GetIdx());
	
			// The insert path writes the item object as it is, so its val is stored with any
			// apostrophes the caller left in it.
			retval = db.UpdateItem("userprofile", fields, values, key_fields, key_values);
		} else {
			retval = db.InsertItem("userprofile", item);
		}
		
		return retval;
	}
	
	/**
	 * Applies a removal received from the server: it copies the item's own ts and oper and leaves
	 * val untouched.
	 */
	public boolean RemoveItem(UserProfileItem item) {
		boolean retval = false;

		// The key uses item.GetConfid(), so the caller must set the confid before calling, as
		// HttpPostFileReceived does; returns false when no row exists, so nothing is reported for
		// unknown rows.
		if (Exists(item.GetTable(), item.GetType(), item.GetTid(), item.GetIdx())) {
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("ts");
			fields.add("oper");

			ArrayList<String> values = new ArrayList<String>();
			values.add(item.GetTS());
			values.add(item.GetOper());

			ArrayList<String> key_fields = new ArrayList<String>();
			key_fields.add("confid");
			key_fields.add("eptable");
			key_fields.add("type");
			key_fields.add("tid");
			key_fields.add("idx");

			ArrayList<String> key_values = new ArrayList<String>();
			key_values.add(item.GetConfid());
			key_values.add(item.GetTable());
			key_values.add(item.GetType());
			key_values.add(item.GetTid());
			key_values.add(item.GetIdx());

			retval = db.UpdateItem("userprofile", fields, values, key_fields, key_values);
		}

		return retval;
	}

	/**
	 * Soft-deletes a local row by setting oper to 'remove' and ts to the current time, so the next
	 * sync reports the removal to the server.
	 */
	public boolean Remove(String table, String type, String tid, String idx) {
		boolean retval = false;
		String confid;

		if (Exists(table, type, tid, idx)) {
			confid = ApplicationData.GetCurrentConfid(null);
			
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("ts");
			fields.add("oper");

			String tsString = String.valueOf(EPUtility.GetUTCTimeInSec(activity));

			ArrayList<String> values = new ArrayList<String>();
			values.add(tsString);
			values.add("remove");

			ArrayList<String> key_fields = new ArrayList<String>();
			key_fields.add("confid");
			key_fields.add("eptable");
			key_fields.add("type");
			key_fields.add("tid");

			// With a null idx the key omits idx, so the update matches rows of that tid at every
			// idx.
			if (idx != null) {
				key_fields.add("idx");
			}

			ArrayList<String> key_values = new ArrayList<String>();
			key_values.add(confid);
			key_values.add(table);
			key_values.add(type);
			key_values.add(tid);

			if (idx != null) {
				key_values.add(idx);
			}

			retval = db.UpdateItem("userprofile", fields, values, key_fields, key_values);
		}

		return retval;
	}

	/**
	 * Same as the four-argument Remove, but writes the caller's ts instead of the current time.
	 */
	public boolean Remove(String table, String type, String tid, String idx, String ts) {
		boolean retval = false;
		String confid;

		if (Exists(table, type, tid, idx)) {
			confid = ApplicationData.GetCurrentConfid(null);
			
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("ts");
			fields.add("oper");

			ArrayList<String> values = new ArrayList<String>();
			values.add(ts);
			values.add("remove");

			ArrayList<String> key_fields = new ArrayList<String>();
			key_fields.add("confid");
			key_fields.add("eptable");
			key_fields.add("type");
			key_fields.add("tid");

			if (idx != null) {
				key_fields.add("idx");
			}

			ArrayList<String> key_values = new ArrayList<String>();
			key_values.add(confid);
			key_values.add(table);
			key_values.add(type);
			key_values.add(tid);

			if (idx != null) {
				key_values.add(idx);
			}

			retval = db.UpdateItem("userprofile", fields, values, key_fields, key_values);
		} 

		return retval;
	}

	/**
	 * Removes the entry at idx "0".
	 */
	public boolean Remove(String table, String type, String id) {
		return Remove(table, type, id, "0");
	}
	
	/**
	 * Loads every row of the current project, live or removed, stamped at or after the last
	 * exchange into itemList, so changes made since then are sent to the server.
	 */
	public int GetUserProfileItems() {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query;
		query = "SELECT * FROM userprofile WHERE ts >= '" + String.valueOf(ts) + "'"
				+ " AND confid='" + confid + "'";

		return db.GetItemList(query, "ts", 0, itemList.size(), itemList);
	}
	
	// ---------------------------------------------------------------------
	// Other functions
	// ---------------------------------------------------------------------
	public int FindItemsByType(String type, ArrayList<String> list) {
		// Matches on type across all tables of the current project and returns only live rows.
		String confid = ApplicationData.GetCurrentConfid(null);

		String query;
		query = "SELECT tid FROM userprofile WHERE type='" + type + "' AND confid='" + confid + "' AND oper='store'";

		return db.GetList(query, list);
	}
	
	/**
	 * Fills itemList with the tid and, when idxList is given, idxList with the idx of each live
	 * row whose type is any of typeList; GROUP BY makes each (tid, idx) pair appear once.
	 */
	public int FindItemsByTypesWithDistinctId(String table, ArrayList<String> typeList, ArrayList<String> itemList, ArrayList<String> idxList) {
		String confid = ApplicationData.GetCurrentConfid(null);

		String query;
		// Each type becomes one equality test, joined with OR inside parentheses so the AND
		// clauses that follow apply to all of them.
		query = "SELECT tid, idx FROM userprofile WHERE (";
		
		for (int i = 0; i < typeList.size(); i++) {
			if (i != 0)
				query += " OR ";

			query += "type='" + typeList.get(i) + "' ";
		}
		query += ") ";
		
		query += " AND eptable='" + table + "' AND confid='" + confid + "' AND oper='store' ";
		query += " GROUP BY tid, idx";
		query += " ORDER BY tid, idx";
		
		Log.i("UserProfile", "Query: " + query);

		// With a null idxList only tids are gathered, so a tid with several idx values can appear
		// more than once.
		if (idxList != null)
			return db.GetTwoLists(query, itemList, idxList);
		else 
			return db.GetList(query, itemList);
	}

	/**
	 * Returns the live rows of one tid in one table, at every idx.
	 */
	public int FindItemsByTableAndId(String table, String tid, ArrayList<String> itemList) {
		String confid = ApplicationData.GetCurrentConfid(null);

		String query;
		query = "SELECT tid FROM userprofile WHERE eptable='" + table + "'" + " AND tid='" + tid + "' AND confid='" + confid + "' AND oper='store'";

		return db.GetList(query, itemList);
	}


	/*---------------------------------------------------------------------------------------------------------------------
	* Sync
	---------------------------------------------------------------------------------------------------------------------*/
	public String BuildOutputXml(int numItems) {
		String xml;

		// The XML file lives in the app's private files directory under the package name.
		UserProfileXml userProfileXml = new UserProfileXml("/data/data/" + packageName + "/files/userprofile.xml");

		if (userProfileXml.Create()) {
			String curTS = String.valueOf(EPUtility.GetUTCTimeInSec(activity));
			String lastTS = String.valueOf(ts);

			// The header carries the current time, the last exchange time and the query rate in
			// that order.
			userProfileXml.SetHeader(curTS, lastTS, String.valueOf(serverQueryRate));

			// numItems must not exceed itemList's 30 entries, or get(i) throws.
			for (int i = 0; i < numItems; i++) {
				UserProfileItem item = (UserProfileItem) itemList.get(i);

				userProfileXml.AddItem(item.GetTable(), item.GetType(),
						item.GetTid(), item.GetIdx(), item.GetTS(),
						item.GetOper(), item.GetVal());
			}

			xml = userProfileXml.GetXmlAsString();

			Log.i("UserProfile", "UserProfile Data: " + xml);
		} else {
			Log.e("UserProfile", "Unable to create UserProfileXml");
			// An empty string is returned when the XML file cannot be created, and PostXmlData
			// still posts it.
			xml = "";
		}
		return xml;
	}

	public boolean PostXmlData(String xml) {
		String url = ApplicationData.GetDefine(activity, "ROOT_DOMAIN");

		if (url.equals("http://localhost:8888/")) {
			url = "http://10.0.2.2:8888/";
		}

		url += "web/page.php?project=";
		url += ApplicationData.GetCurrentConfid(null);
		url += "&page=UserProfile";
		url += "&action=UserProfile";
		url += "&id=";

		if (url == null || url.equals("")) {
			Log.e("UserProfile", "Invalid UserProfile URL");
			return false;
		}

		// In test mode the stored credentials for the upload identifier are overwritten from the
		// test defines before posting.
		if (ApplicationData.Get(activity).EP_APP_TESTMODE) {
			String username = ApplicationData.GetDefine(activity, "EP_TEST_USER");
			String password = ApplicationData.GetDefine(activity, "EP_TEST_PASS");
			
			ApplicationData.SetUsername(activity, "urn:norbera:udent:userprofile", username);
			ApplicationData.SetPassword(activity, "urn:norbera:udent:userprofile", password);
		}
		
		// The upload is given this object as its handler, so the server's answer or failure comes
		// back through the HttpPostFile callbacks below.
		userProfilePostUpload = new HttpPostFileUpload(url, "urn:norbera:udent:userprofile", xml, "userprofile", this);
		if (userProfilePostUpload.Request(url, activity, "urn:norbera:udent:userprofile")) {
			return true;
		} else {
			Log.i("UserProfile", "Unable to update UserProfile");
		}

		return false;
	}
	
	/**
	 * Runs the three sync steps in order: load changed rows, build the XML, post it.
	 */
	public boolean Sync(Activity activity) {
		int numItems = GetUserProfileItems();
		String xml = BuildOutputXml(numItems);
		return PostXmlData(xml);
	}

	/**
	 * Reads the test command stored under table "" and type "test"; returns an empty string when
	 * the row is missing.
	 */
	public String GetTestURN() {
		UserProfileItem item = GetItem("", "test", "execute");

		if (item != null) {
			return item.GetVal();
		}
		
		return "";
	}

	/**
	 * The three test-state setters overwrite the same "state" row; the empty ts makes AddItem
	 * stamp it with the current time.
	 */
	public void SetTestStateVisible() {
		Add("", "test", "state", "0", "", "store", "VISIBLE");
	}

	public void SetTestStateSuccess() {
		Add("", "test", "state", "0", "", "store", "SUCCESS");
	}

	public void SetTestStateFailure() {
		Add("", "test", "state", "0", "", "store", "FAILURE");
	}

	/*---------------------------------------------------------------------------------------------------------
	 * Notification
	 *-------------------------------------------------------------------------------------------------------*/
	protected void NotifyUserProfileUpdate(UserProfileItem item) {
		// A handler receives the item when it has no type and no tid filter, when its type filter
		// matches, or when its tid filter matches, and at most once per pass.
		int listNum = handlerList.size();

		Iterator<UserProfileHandler> itr = handlerList.iterator();

		while (itr.hasNext()) {

			UserProfileHandler curHandler = itr.next();

			if (curHandler.UserProfileType().equals("")
					&& curHandler.UserProfileTid().equals("")) {
				curHandler.UserProfileUpdate(item);
			} else if (!curHandler.UserProfileType().equals("")
					&& curHandler.UserProfileType().equals(item.GetType())) {
				curHandler.UserProfileUpdate(item);
			} else if (!curHandler.UserProfileTid().equals("")
					&& curHandler.UserProfileTid().equals(item.GetTid())) {
				curHandler.UserProfileUpdate(item);
			}

			// A handler may (un)register itself during the update; restart iteration then
			if (handlerList.size() != listNum) {
				// After a restart the loop begins again at the head, so handlers already called
				// may receive the same item again.
				itr = handlerList.iterator();
				listNum = handlerList.size();
			}

		}
	}

	/**
	 * Returns false without adding when this exact instance is already registered.
	 */
	public boolean Register(UserProfileHandler curHandler) {
		int listNum = handlerList.size();

		for (int i = 0; i < listNum; i++) {
			if (handlerList.get(i) == curHandler) {
				return false;
			}
		}

		handlerList.add(curHandler);

		return true;
	}

	/**
	 * Removes the first entry that is this exact instance; returns false if it was not registered.
	 */
	public boolean UnRegister(UserProfileHandler curHandler) {
		int listNum = handlerList.size();

		for (int i = 0; i < listNum; i++) {
			if (handlerList.get(i) == curHandler) {
				handlerList.remove(i);
				return true;
			}
		}

		return false;
	}

	// ---------------------------------------------------------------------
	// AsyncTask
	// ---------------------------------------------------------------------
	@Override
	protected String doInBackground(URL... params) {
		// The background step only logs; the work happens in onPostExecute.
		Log.e("UserProfile", "UserProfile running ...");
		return "Done ...";
	}

	@Override
	protected void onCancelled() {
		Log.e("ManifestDownload", "Async task Cancelled");
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("UserProfile", "UserProfile resetting timer");
		// onPostExecute runs on the main thread, so this starts a full Sync there.
		TimerUpdate();
	}

	@Override
	protected void onPreExecute() {
		Log.e("UserProfile", "UserProfile about to run");
	}

	protected void onProgressUpdate(String... values) {
		Log.e("ManifestDownload", "Progress update");
	}

	/*---------------------------------------------------------------------------------------------------------
	 * HTTP Post File Upload callbacks
	 *-------------------------------------------------------------------------------------------------------*/
	@Override
	public void HttpPostFileDisplayLogin(String login_identifier) {
	}

	public void HttpPostFileDisplayLogin(String login_identifier, String msg, String icon) {
	}
	@Override
	public void HttpPostFileUsernameCancel() {
	}

	@Override
	public void HttpPostFileReceived(String data) {
    	// If encoding fails the stream stays null and is passed to the parser as is.
    	InputStream is = null;
		try {
			is = new ByteArrayInputStream(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("UserProfile", "UnsupportedEncodingException: " + e.getLocalizedMessage());
		}
		
		UserProfileXml userProfileXml = new UserProfileXml("/data/data/"
				+ packageName + "/files/userprofile.xml");
		// The first child of the parsed document, when it is a comment, carries a server log
		// message that is only written to the log.
		if (userProfileXml.parseXmlFile(is, true)) {
			Node n = userProfileXml.doc.getFirstChild();

			if (n.getNodeType() == Node.COMMENT_NODE) {
				Comment comment = (Comment) n;
				String string = comment.getData();
				Log.i("UserProfile", "Log: " + string);
			}

			int num = userProfileXml.GetNumSubItems(0);
			Log.i("UserProfile", "Number items: " + num);

			for (int i = 0; i < num; i++) {
				UserProfileItem item = userProfileXml.GetItem(i);
				// An item is rejected when it is more than one second older than the last
				// exchange: with ts 1000, an item at 998 gives a difference of 2 and is skipped,
				// while one at 999 is applied; a ts that is not a number makes parseLong throw.
				long ts_diff = ts - Long.parseLong(item.GetTS());

				if (ts_diff > 1) {
					Log.i("UserProfile",
							"Rejected TS: " + item.GetTable() + " "
									+ item.GetType() + " " + item.GetTid()
									+ " " + item.GetIdx());
					Log.i("UserProfile", "--- Time Difference: " + ts_diff);
					continue;
				}

				// The current project and the stored user name are put on the item before it is
				// written.
				String confid = ApplicationData.GetCurrentConfid(null);
				
				String user = ApplicationData.GetUsername(activity, "urn:norbera:udent:userprofile");

				item.SetConfid(confid);
				item.SetUser(user);

				// Handlers are told only when the database write succeeds; RemoveItem fails for
				// rows that don't exist locally.
				if (item.GetOper().equals("remove")) {
					Log.i("UserProfile", "****************************************");
					Log.i("UserProfile", "RemoveItem: " + item.GetTable()
							+ " " + item.GetType() + " " + item.GetTid()
							+ " " + item.GetIdx());
					Log.i("UserProfile", "****************************************");

					if (RemoveItem(item)) {
						NotifyUserProfileUpdate(item);
					}
				} else if (item.GetOper().equals("store")) {
					Log.i("UserProfile", "****************************************");
					Log.i("UserProfile", "AddItem: " + item.GetTable()
							+ " " + item.GetType() + " " + item.GetTid()
							+ " " + item.GetIdx());
					Log.i("UserProfile", "****************************************");
					if (AddItem(item)) {
						NotifyUserProfileUpdate(item);
					}
				} else if (item.GetOper().equals("nostore")) {
					// 'nostore' and 'noremove' items are only logged and change nothing.
					Log.i("UserProfile", "****************************************");
					Log.i("UserProfile", "NoStore: " + item.GetTable()
							+ " " + item.GetType() + " " + item.GetTid()
							+ " " + item.GetIdx());
					Log.i("UserProfile", "****************************************");
				} else if (item.GetOper().equals("noremove")) {
					Log.i("UserProfile", "****************************************");
					Log.i("UserProfile", "NoRemove: " + item.GetTable()
							+ " " + item.GetType() + " " + item.GetTid()
							+ " " + item.GetIdx());
					Log.i("UserProfile", "****************************************");
				}
			}
		} else {
			Log.i("UserProfile", "UserProfileXml Empty");
		}

		// The timestamp is moved forward even when the response was empty, so the next sync sends
		// only rows changed after this point.
		UpdateTimeStamp();
		
		if (ApplicationData.Get(activity).EP_APP_TESTMODE) {
			UserProfileItem stateItem = GetItem("", "test", "state");
			String state = (stateItem != null) ? stateItem.GetVal().trim() : "";

			if (!state.equals(""))
				Log.i("UserProfile", "Current test state: " + state);
			else 
				Log.i("UserProfile", "Invalid test state");

			// A START state launches the stored URN and records RUNNING, or FAILURE together with
			// a message row; these writes get fresh timestamps and so go out on a later sync.
			if (state.equals("START")) {
				// RUN THE APP
				String urn = GetItem("", "test", "execute").GetVal().trim();

				if (NorbeRaLaunchFactory.LaunchURN(activity, urn)) {
					Add("", "test", "state", "0", "store", "RUNNING");
					Log.i("UserProfile", "Test state changed to: "
							+ GetItem("", "test", "state").GetVal().trim());
				} else {
					Add("", "test", "state", "0", "store", "FAILURE");
					Log.i("UserProfile", "Test state changed to: "
							+ GetItem("", "test", "state").GetVal().trim());
					Add("", "test", "msg", "0", "store", "Unable to launch: " + urn);
				}
			}
		}

		// Restarting the timer here sets the next sync 4 s later in test mode and 30 s later
		// otherwise.
		if (ApplicationData.Get(activity).EP_APP_TESTMODE)
			TimerStart(4 * 1000);
		else {
			TimerStart(30 * 1000);
		}
	}

	/*---------------------------------------------------------------------------------------------------------
	 * HTTP Post File Received with Error
	 *-------------------------------------------------------------------------------------------------------*/
	@Override
	public void HttpPostFileReceivedError(int errorCode) {
		Log.e("UserProfile", "HttpPostFileReceivedError");

		// After a receive error the retry comes after 500 ms in test mode and 30 s otherwise.
		if (ApplicationData.Get(activity).EP_APP_TESTMODE)
			TimerStart(500);
		else {
			TimerStart(30 * 1000);
		}
	}

	@Override
	public void HttpPostFileSent() {
		Log.i("UserProfile", "HttpPostFileSent");
	} 
	
	@Override
	public void HttpPostFileSentError(int errorCode) {
		// Only logs; unlike the receive callbacks it does not restart the timer.
		Log.e("UserProfile", "HttpPostFileSentError");
	} 
}
