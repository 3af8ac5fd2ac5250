/*
 * Keeps a list of agenda sessions for a now-feed. The timer callback asks the subclass to refill
 * the list through GetMatchingSessions and then restarts itself, so the refresh repeats at
 * GetTimerInterval. Row 0 is the subclass's banner, and each row from 1 on maps to the
 * agendaDataList entry one place back. A tap on a session row launches that session's screen, and
 * Notify passes this feed to the handler when one is set.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Now-feed of agenda sessions: the subclass picks the sessions in GetMatchingSessions, which the
 * timer runs, and gives the banner; row 0 is the banner and a tap opens the session.
 */
public abstract class SessionFeed extends NowFeedClass implements NowFeedInterface {

	/**
	 * Filled by the subclass; list row idx shows entry idx - 1.
	 */
	protected ArrayList<AgendaData> agendaDataList = new ArrayList<AgendaData>();
	protected AgendaTable agendaTable;
	/**
	 * Set by the subclass; while it is 0 the feed shows no rows, not even the banner.
	 */
	protected int numSessions = 0;

	SessionFeed(Context context, NowFeedHandler handler) {
		super(context, handler);
		agendaTable = (AgendaTable) ApplicationData.GetTable(context, "agenda");
	}

	protected abstract int GetMatchingSessions(Context context);

	public abstract View GetBannerView(Context context);

	@Override
	protected void TimerUpdate() {
		GetMatchingSessions(context);
		TimerStart(GetTimerInterval());
	}

	protected void Notify() {
		if (nowFeedHandler != null)
			nowFeedHandler.NowFeedUpdate(this);
	}

	public void setHandler(NowFeedHandler handler) {
		nowFeedHandler = handler;
	}

	public int GetNumItems() {
		// Adds one row for the banner, but only when there is at least one session: 3 sessions
		// give 4 rows, and 0 sessions give 0 rows.
		return (numSessions > 0) ? numSessions + 1 : 0;
	}

	public View GetView(NowActivity activity, Context context, int idx, String title) {
		if (idx == 0)
			return GetBannerView(context);
		return NorbeRaViewFactory.CreateSessionCellView(context, agendaDataList.get(idx - 1));
	}

	public void Selected(Activity activity, Context context, int idx, String title) {
		if (idx != 0 && idx - 1 < agendaDataList.size())
			NorbeRaLaunchFactory.LaunchSessionViewActivity(activity, context, agendaDataList.get(idx - 1).GetId(), null);
	}
}
