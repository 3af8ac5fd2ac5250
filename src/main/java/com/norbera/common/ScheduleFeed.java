package com.norbera.common;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * Now-screen feed of the user's scheduled sessions that start soon or are under way. It answers
 * only date/time queries.
 */
public class ScheduleFeed extends SessionFeed implements NowFeedInterface, NorbeRaLaunchFactoryHandler, ImageReceivedCallback {

	ScheduleFeed(Context context, NowFeedHandler handler ) {
		super(context, handler);
	}
	
	public void SetSearchTerm(String searchTerm) { }


	// Returns number found
	protected int GetMatchingSessions(Context context)
	{
		agendaDataList.clear();
		numSessions = 0;
		
		// Loop over current user's selections and compare to current date/time
		UserProfile userProfile = ApplicationData.GetUserProfile();
		String curDate = EPUtility.GetCurrentDate2(context);
		int curMin = EPUtility.GetCurrentMinutes(context);
		ArrayList<String> sessionIdList = new ArrayList<String>();
		int num = userProfile.GetFieldArrayFromType("agenda", "schedule", sessionIdList);
		
		for(int idx=0; idx<num; idx++)
		{
			AgendaData aData = new AgendaData();
			String uid = sessionIdList.get(idx);
			// A session missing from agendaTable, or any session while the table is null, is
			// logged and skipped.
			if (agendaTable == null || agendaTable.GetTableData(uid, aData) == false )
			{
				Log.i("ScheduleFeed","Unable to fetch AgendaData for UID: "+uid);
				continue;
			}
			int startMin = aData.GetStartInt();
			int stopMin = aData.GetStopInt();
			// A session appears this many minutes before its start and stays until it stops. With
			// start 600 and stop 660 it shows for curMin 585 through 659.
			int displayTime = 15;

			// Session duration in minutes
			int range = stopMin - startMin;
			
			// Only add data if it is current day and current time is from displayTime before start until the session ends
			if(curDate.equals(aData.GetDate()) && curMin >= startMin - displayTime && curMin < startMin + range) {
					Log.d("SessionFeed", "Matching schedule item: " + aData.GetDate() + " " + aData.GetStart());				

					agendaDataList.add(aData);
					numSessions++;
			}
		}

		// Listeners are notified before the count is returned.
		Notify();
		return agendaDataList.size();
	}
	
	public boolean RespondsToQueryType(NowFeedInterface.NowFeedQueryType queryType)
	{
		return queryType == NowFeedInterface.NowFeedQueryType.NowFeedQueryDateTime ? true : false;
	}
	
	/*
	 * Returns the appropriate View to display as 
	 * the Feed Banner on the Now Screen, like a name/logo.
	 */
	public View GetBannerView(Context context) {
    	return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", "Scheduled Sessions"); 
	}

	/**
	 * The first poll comes sooner than the repeating 30000 interval below.
	 */
	public int GetFirstTimerInterval() {
		return 5000;
	}

	
    public int GetTimerInterval() {
		return 30000;
	}
}
