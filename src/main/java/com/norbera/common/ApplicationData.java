/*
 * Get builds the single instance, loads the bundled defines and copies them into the public flag
 * fields; static helpers then reach that instance through Get(ctx). Tables are cached by requested
 * name and share one content database, which is opened when the first table is built. The user
 * profile and the image library are created on first request. The overloads that take no Context
 * use the stored instance, so Get must have run before them.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * One per process: the defines bundled in data/defines.properties, the settings and stored logins
 * (SharedPreferences), the content database with its tables, the user profile and the XML files
 * the screens read.
 */
public class ApplicationData {

	/**
	 * This is static and is rewritten by every new instance, so it follows the defines of the
	 * latest build.
	 */
	public static boolean EP_DEBUG = false;

	/**
	 * Replaced whenever Get sees a different application context.
	 */
	private static ApplicationData instance = null;

	public boolean EP_HIDE_NOW_BANNERS;
	public boolean EP_ENABLE_SESSION_FILTERING;
	public boolean EP_HIDE_SCHEDULE_BUTTON;
	public boolean EP_HIDE_ALL_LIKE_HANDOUTS;
	public boolean EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE;
	public boolean EP_HIDE_NEAR_ME;
	public boolean EP_APP_TESTMODE;
	public int BANNER_COLOR;
	public String EP_FOREGROUND_COLOR;
	public String EP_SUBSESSION_TITLE;
	public String EP_SESSION_FILTER_URN;

	/**
	 * Filled once in the constructor; the getProperty defaults make a missing key read as "" or
	 * the given fallback.
	 */
	final Properties defines = new Properties();
	private final Context appContext;
	private NorbeRaDatabase database = null;
	/**
	 * Keyed by the requested name, not by the table name, so "org" and "exhibitors" get separate
	 * objects over the same "exhibitors" table.
	 */
	private final HashMap<String, NorbeRaTable> tables = new HashMap<String, NorbeRaTable>();
	private UserProfile userProfile = null;
	private DownloadLibrary imageLibrary = null;

	private ApplicationData(Context ctx) {
		appContext = ctx.getApplicationContext();
		// If the asset cannot be read, defines stays empty, every flag below becomes false, and
		// the colour and string fields take their defaults.
		try {
			InputStream is = appContext.getAssets().open("data/defines.properties");
			defines.load(is);
			is.close();
		} catch (IOException e) {
			Log.e("ApplicationData", "Unable to read defines: " + e.getLocalizedMessage());
		}
		EP_DEBUG = IsTrue("EP_DEBUG");
		EP_HIDE_NOW_BANNERS = IsTrue("EP_HIDE_NOW_BANNERS");
		EP_ENABLE_SESSION_FILTERING = IsTrue("EP_ENABLE_SESSION_FILTERING");
		EP_HIDE_SCHEDULE_BUTTON = IsTrue("EP_HIDE_SCHEDULE_BUTTON");
		EP_HIDE_ALL_LIKE_HANDOUTS = IsTrue("EP_HIDE_ALL_LIKE_HANDOUTS");
		EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE = IsTrue("EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE");
		EP_HIDE_NEAR_ME = IsTrue("EP_HIDE_NEAR_ME");
		EP_APP_TESTMODE = IsTrue("EP_APP_TESTMODE");
		// Color.parseColor throws IllegalArgumentException on a value it cannot parse, so a bad
		// BANNER_COLOR define makes construction fail.
		BANNER_COLOR = Color.parseColor(defines.getProperty("BANNER_COLOR", "#CFD8DC"));
		EP_FOREGROUND_COLOR = defines.getProperty("EP_FOREGROUND_COLOR", "#000000");
		EP_SUBSESSION_TITLE = defines.getProperty("EP_SUBSESSION_TITLE", "");
		EP_SESSION_FILTER_URN = defines.getProperty("EP_SESSION_FILTER_URN", "");
	}

	private boolean IsTrue(String name) {
		// Only the exact string "true" counts; "TRUE" or "yes" read as false.
		return defines.getProperty(name, "").equals("true");
	}

	/**
	 * The instance belongs to the running application; a new application gets a new instance.
	 */
	public static ApplicationData Get(Context ctx) {
		// The contexts are compared by reference; a new application context means a new instance,
		// and with it empty table, profile and library caches.
		if (instance == null || instance.appContext != ctx.getApplicationContext())
			instance = new ApplicationData(ctx);
		return instance;
	}

	public String GetDomain(Context ctx) {
		return GetDefine(ctx, "ROOT_DOMAIN");
	}

	public DownloadLibrary GetImageLibrary(Context ctx) {
		if (imageLibrary == null)
			imageLibrary = new DownloadLibrary(appContext);
		return imageLibrary;
	}

	public static String GetDefine(Context ctx, String name) {
		return Get(ctx).defines.getProperty(name, "");
	}

	public static String GetCurrentConfid(Context ctx) {
		// With a null ctx this falls back to the stored instance, and returns "" if none has been
		// built yet.
		ApplicationData data = (ctx != null) ? Get(ctx) : instance;
		return (data != null) ? data.defines.getProperty("EP_PROJECT_NAME", "") : "";
	}

	public static String GetLocalPath(Context ctx, String file) {
		return ctx.getFilesDir().getPath() + "/" + file;
	}

	public static String GetLocalPath(Context ctx, String file, String confid) {
		// For file "ad.xml" and confid "c1", the c1 folder under the files dir is created and the
		// path ends in "c1/ad.xml". A null or empty confid puts the file directly in the files
		// dir.
		if (confid == null || confid.equals(""))
			return GetLocalPath(ctx, file);
		new File(GetLocalPath(ctx, confid)).mkdirs();
		return GetLocalPath(ctx, confid + "/" + file);
	}

	public static String GetLocalPath(String file, String confid) {
		// Reads the stored instance's context, so Get must already have run.
		return GetLocalPath(instance.appContext, file, confid);
	}

	private static SharedPreferences Settings(Context ctx) {
		// All settings and stored logins share the one private "settings" preferences file.
		return ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static String GetSettingString(String name, Context ctx) {
		return Settings(ctx).getString(name, "");
	}

	public static void SetSettingString(String name, String val, Context ctx) {
		// apply updates the in-memory value at once and writes to disk in the background.
		Settings(ctx).edit().putString(name, val).apply();
	}

	public static String GetUsername(Context ctx, String loginIdentifier) {
		// The key is prefixed with the login identifier, for example "conf:username", so each
		// login keeps its own username and password pair.
		return GetSettingString(loginIdentifier + ":username", ctx);
	}

	public static String GetPassword(Context ctx, String loginIdentifier) {
		return GetSettingString(loginIdentifier + ":password", ctx);
	}

	public static void SetUsername(Context ctx, String loginIdentifier, String user) {
		SetSettingString(loginIdentifier + ":username", user, ctx);
	}

	public static void SetPassword(Context ctx, String loginIdentifier, String pass) {
		SetSettingString(loginIdentifier + ":password", pass, ctx);
	}

	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager, or no active network, both count as offline.
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static int GetDrawableResource(String name, Context ctx) {
		// Returns 0 when no drawable of that name exists; callers test for 0.
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	/**
	 * One table object per name, all over the content database, which is opened on first use.
	 * Returns null for a name the app has no table for.
	 */
	public static NorbeRaTable GetTable(Context ctx, String name) {
		ApplicationData data = Get(ctx);
		// The cache is checked first, so repeat calls get the same table object with its already
		// allocated rows.
		NorbeRaTable table = data.tables.get(name);
		if (table != null)
			return table;
		// The database is opened only when the first table is built, and is then shared by every
		// table.
		if (data.database == null) {
			data.database = new NorbeRaDatabase("./course_0.jet", "course_0");
			data.database.OpenFile(data.appContext);
		}
		NorbeRaDatabase db = data.database;
		// "speakers" and "members" both use SpeakerTable over their own table names, and "org"
		// uses OrgTable over the "exhibitors" table. An unknown name returns before the put, so
		// nothing is cached for it.
		if (name.equals("agenda"))
			table = new AgendaTable(db, "agenda");
		else if (name.equals("speakers") || name.equals("members"))
			table = new SpeakerTable(db, name);
		else if (name.equals("media"))
			table = new MediaTable(db, "media");
		else if (name.equals("org"))
			table = new OrgTable(db, "exhibitors");
		else if (name.equals("exhibitors"))
			table = new ExhibitorsTable(db, "exhibitors");
		else if (name.equals("maps"))
			table = new MapsTable(db, "maps");
		else if (name.equals("course"))
			table = new CourseTable(db, "course");
		else if (name.equals("section"))
			table = new SectionTable(db, "section");
		else if (name.equals("k12"))
			table = new K12Table(db, "k12");
		else
			return null;
		data.tables.put(name, table);
		return table;
	}

	/**
	 * Creates the user profile on first use and starts its sync task.
	 */
	public static UserProfile GetUserProfile(Context ctx) {
		ApplicationData data = Get(ctx);
		if (data.userProfile == null) {
			// execute runs only when the profile is created; later calls return the same object
			// without starting it again.
			data.userProfile = new UserProfile(ctx);
			data.userProfile.execute();
		}
		return data.userProfile;
	}

	public static UserProfile GetUserProfile() {
		// Returns null until the Context overload has created the profile.
		return instance.userProfile;
	}

	/**
	 * EP_SCHEDULE_SYNC "true" picks the ScheduleSync protocol, anything else the ICS files.
	 */
	public static RemoteScheduleManager GetRemoteScheduleManager(Activity activity, IcsManagerHandler handler, boolean upload) {
		if (GetDefine(activity, "EP_SCHEDULE_SYNC").equals("true"))
			return new ScheduleSyncManager(activity, handler);
		return new IcsManager(activity, handler, upload);
	}

	public static CategoriesXml GetCategoriesXml(Context ctx) {
		CategoriesXml xml = new CategoriesXml(GetLocalPath(ctx, "categories.xml"));
		LoadXml(ctx, xml, "categories.xml");
		return xml;
	}

	public static ContactsXml GetContactsXml(Context ctx) {
		ContactsXml xml = new ContactsXml(GetLocalPath(ctx, "contacts.xml"));
		LoadXml(ctx, xml, "contacts.xml");
		return xml;
	}

	public static ExhibitorsXml GetExhibitorsXml(Context ctx) {
		ExhibitorsXml xml = new ExhibitorsXml(GetLocalPath(ctx, "exhibitors.xml"));
		LoadXml(ctx, xml, "exhibitors.xml");
		return xml;
	}

	public static LayoutXml GetLayoutXml(Context ctx) {
		LayoutXml xml = new LayoutXml(GetLocalPath(ctx, "layout.xml"));
		// Unlike the three getters above, which return an empty document when nothing loads, this
		// one returns null, so callers can tell that no layout exists.
		return LoadXml(ctx, xml, "layout.xml") ? xml : null;
	}

	/**
	 * Parses the stored copy of the file, else the bundled one; with neither the document is left
	 * empty and false is returned.
	 */
	private static boolean LoadXml(Context ctx, NorbeRaXml xml, String name) {
		try {
			InputStream is = new File(GetLocalPath(ctx, name)).exists()
					? new java.io.FileInputStream(GetLocalPath(ctx, name))
					: ctx.getAssets().open("data/" + name);
			// A stream that opens but does not parse also falls through to Create below.
			if (xml.parseXmlFile(is, true))
				return true;
		} catch (IOException e) {
			Log.i("ApplicationData", "No " + name + ": " + e.getLocalizedMessage());
		}
		xml.Create();
		return false;
	}
}
