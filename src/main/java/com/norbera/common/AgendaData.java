/*
 * Holds one agenda row. Init copies the current cursor row into the base class by column name, and
 * each getter then reads one of those stored values back by the same name. The list getters ask
 * GetList for a fresh list on every call, and the count and index helpers build on that, so Init
 * has to run before any getter.
 */
package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * A row of the agenda table. Start and stop are minutes since midnight; speakers, orgs, media
 * and subsessions are comma-separated id lists.
 */
public class AgendaData extends TableData {

	@Override
	public boolean Init(Cursor cursor)
	{
		// Each getter below reads one of these fourteen names, so a column dropped here leaves its
		// getter without a read value.
		return Read(cursor, "_id", "parent", "date", "start", "stop", "sessnum", "title", "description",
				"location", "category", "speakers", "orgs", "media", "subsessions");
	}

	public String GetId() { return Get("_id"); }
	public String GetParentId() { return Get("parent"); }
	public String GetDate() { return Get("date"); }
	public String GetStart() { return Get("start"); }
	public String GetStop() { return Get("stop"); }
	/**
	 * These read the same columns as GetStart and GetStop, but as ints, for comparing times in
	 * minutes.
	 */
	public int GetStartInt() { return GetInt("start"); }
	public int GetStopInt() { return GetInt("stop"); }
	public String GetSessionNum() { return Get("sessnum"); }
	public String GetTitle() { return Get("title"); }
	public String GetDesc() { return Get("description"); }
	public String GetLocation() { return Get("location"); }
	public String GetCategory() { return Get("category"); }

	public ArrayList<String> GetSpeaker() { return GetList("speakers"); }
	/**
	 * The count fetches the list again instead of keeping it, so call GetSpeaker() once when
	 * looping.
	 */
	public int GetNumSpeaker() { return GetSpeaker().size(); }

	/**
	 * The speaker id at index i, "" when there is none.
	 */
	public String GetSpeaker(int i)
	{
		ArrayList<String> list = GetSpeaker();
		// With a list of two ids, i = 1 returns the second id, while i = 2 or i = -1 returns ""
		// instead of throwing.
		return (i >= 0 && i < list.size()) ? list.get(i) : "";
	}

	public ArrayList<String> GetOrg() { return GetList("orgs"); }
	public int GetNumOrg() { return GetOrg().size(); }
	public ArrayList<String> GetMedia() { return GetList("media"); }
	public int GetNumMedia() { return GetMedia().size(); }
	public int GetNumSubSession() { return GetList("subsessions").size(); }
}
