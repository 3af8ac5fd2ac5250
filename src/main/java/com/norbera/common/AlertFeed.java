/*
 * Polls an alert XML feed and shows, as rows of a now-feed, the alerts whose start/stop window
 * contains the current date and minute. The constructor loads stored or bundled alerts and builds
 * the request URL from the configured domain plus the ALERT_URL define. It then either schedules a
 * timer or requests at once, and each TimerUpdate requests again and reschedules itself. AlertData
 * calls back into AlertDataUpdate, which rebuilds itemList. GetNumItems, GetView and Selected read
 * that list, with row 0 reserved for a banner and row k showing alert itemList[k-1].
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AlertFeed extends NowFeedClass implements NowFeedInterface, NorbeRaLaunchFactoryHandler, AlertDataHandler, DefinesImageViewHandler {
	private List<Integer> itemList;
	private AlertData alertData;
	/**
	 * Static, so every AlertFeed shares it and each construction overwrites it with the domain
	 * plus define.
	 */
	private static String ALERT_URL = "";
	/**
	 * Makes the first timer tick reread the stored alerts once before its first network request.
	 */
	private boolean bFirstAccess = false;
	private Activity activity;
	private boolean running = true;
	
	AlertFeed(Context context, String filterString, NowFeedHandler rhandler) 
	{
		super(context, rhandler);

		alertData = new AlertData(context,this);
		
		// Must exist before ReadAlertData below, because a successful read calls AlertDataUpdate
		// directly, which clears and refills this list.
		itemList = new ArrayList<Integer>();
		
		ALERT_URL = ApplicationData.Get(context).GetDomain(context);
		ALERT_URL += ApplicationData.GetDefine(context, "ALERT_URL");
		
		boolean bResult = alertData.ReadAlertData();
		if(bResult)
			TimerStart(30000);		// Only time if already have alerts and it will do the first request
		else
			TimerUpdate();				//	Else fire off first request now
	}

	public int GetFirstTimerInterval()
	{
		return 500;
	}
	
	public int GetTimerInterval()
	{
		return 15000;
	}
	
	@Override
	public void Resume()
	{
		TimerStart(GetTimerInterval());
	}
	
	/**
	 * Reschedules unconditionally, so polling continues every GetTimerInterval milliseconds
	 * whatever the request's outcome.
	 */
	@Override
	protected void TimerUpdate()
	{
		if(!bFirstAccess)
		{
			alertData.ReadAlertData();
		
			bFirstAccess = true;
		}

		Log.i("AlertFeed", "Request alert from: " + ALERT_URL);
			
		alertData.Request(ALERT_URL);
		
		TimerStart(GetTimerInterval());
	}
	
	@Override
	public void AlertDataUpdateFailed() 
	{
		Log.d("AlertFeed", "AlertDataUpdateFailed");
	}

	/**
	 * Runs on every load or reload of alert data; itemList keeps only the indexes of alerts active
	 * now, in document order, and the handler is told to redraw.
	 */
	@Override
	public void AlertDataUpdate(Context context) 
	{
		MediaXml alertXml = alertData.GetAlertXml();

		String curDate = EPUtility.GetCurrentDate2(context);
		int curMin = EPUtility.GetCurrentMinutes(context);
		
		Log.i("AlertFeed", "Current date: " + curDate + " min: " + curMin);

		itemList.clear();
		
		int startMin, stopMin;
		String startDate, stopDate;
		
		int num = alertXml.GetNumSubItems(0);
		for(int i=0; i < num; i++)
		{
			String start = alertXml.GetStart(i);
			String stop = alertXml.GetStop(i);
			
			// An alert without both times can never match the window and is dropped.
			if(start.equals("") || stop.equals(""))
			{
				Log.d("AlertFeed", "Alert " + i + " missing start/stop time");
			}
			else
			{
				startMin = EPUtility.GetTimeInMinutesFromDateTime(start);
				stopMin = EPUtility.GetTimeInMinutesFromDateTime(stop);
				
				startDate = EPUtility.GetDateFromDateTime(start);
				stopDate = EPUtility.GetDateFromDateTime(stop);
				
				int compareToStartDate = EPUtility.CompareDate2(curDate, startDate); 
				int compareToStopDate =  EPUtility.CompareDate2(curDate, stopDate);
				
				// Dates bound the window, and minutes are compared only on a boundary date.
				// Example: with start minute 600 and stop minute 900 both on today's date, the
				// alert is active for curMin 600 through 900 inclusive; on a date strictly between
				// the start and stop dates any minute passes.
				if((compareToStartDate >= 0) 
						&& (compareToStopDate <= 0) 
						&& ((compareToStartDate != 0) || curMin >= startMin)
						&& ((compareToStopDate != 0) || curMin <= stopMin))
				{
					itemList.add(i);
				}
			}
		}
		
		if (nowFeedHandler != null) {
			nowFeedHandler.NowFeedUpdate(this);
		}
	}

	// 	--------------------	Public Methods ----------------------

	@Override
	//	Only datetime queries apply to this feed
	public boolean RespondsToQueryType(NowFeedQueryType queryType) {
		return (queryType == NowFeedQueryType.NowFeedQueryDateTime);
	}

	public View GetView(Context context) 
	{
		return null;
	}
	
	@Override
	public void setHandler(NowFeedHandler handler) 
	{
		nowFeedHandler = handler;
	}
	
	@Override
	public int GetNumItems()
	{
		// One extra row for the banner at index 0; with no active alerts the feed has no rows at
		// all, banner included.
		return (itemList.size() > 0) ? itemList.size() + 1 : 0;
	}

	@Override
	public void Selected(Activity activity, Context context, int idx, String title) 
	{
		// Row 0 is the banner and does nothing; row k maps to alert index itemList.get(k-1), so
		// with itemList [2, 5] an idx of 2 launches alert 5.
		if(idx != 0)
		{
			--idx;
			if(idx < itemList.size())
			{
				idx = itemList.get(idx);
				NorbeRaLaunchFactory.LaunchMediaItem(activity, alertData.GetAlertXml(), idx, this);
			}
		}
	}

	@Override
	public View GetView(NowActivity activity, Context context, int idx, String title) 
	{		
		View view = null;

		if(idx == 0)
		{
			// A blank View keeps row 0 occupied when banners are hidden, so alert rows stay at idx
			// 1 onward.
			if(!ApplicationData.Get(context).EP_HIDE_NOW_BANNERS)
				view = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", EPLocal.GetString(4));
			else
				view = new View(context);
				
		}
		else
		{
			this.activity = activity;
			
			view = NorbeRaViewFactory.CreateMediaCell(activity, alertData.GetAlertXml(), itemList.get(idx-1), true, this);
		}

		return view;
	}

	@Override
	public void SetSearchTerm(String searchTerm) 
	{
		
	}

	/**
	 * When an image finishes loading, the whole feed is refreshed so the cell using it can redraw.
	 */
	@Override
	public void OnDefinesImageViewUpdate(String filename) 
	{
		if(nowFeedHandler != null)
			nowFeedHandler.NowFeedUpdate(this);	
	}

	@Override
	public void OnDefinesImageViewUpdateFailed(String filename) 
	{
	
	}
}
