/*
 * Stacks up to four text lines in a vertical layout from the strings stored by SetParameters,
 * adding each one only when Set finds it non-null and non-empty.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Date, time range, location and session number of a session, one line each; empty values are
 * left out.
 */
public class DefinesTimeLocCellView extends DefinesView {

	private String time = "", timeEnd = "", date = "", location = "", sessionNum = "";

	public DefinesTimeLocCellView(Context ctx) {
	}

	public void SetParameters(String time, String timeEnd, String date, String location, String sessionNum) {
		this.time = time;
		this.timeEnd = timeEnd;
		this.date = date;
		this.location = location;
		this.sessionNum = sessionNum;
	}

	private static boolean Set(String s) {
		return s != null && !s.equals("");
	}

	public View BuildView(Context ctx) {
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (Set(date))
			layout.addView(NewText(ctx, date, 14));
		// With both set, "10:00" and "11:00" give "10:00 - 11:00"; without an end only the start
		// shows, and an end without a start shows nothing.
		if (Set(time))
			layout.addView(NewText(ctx, Set(timeEnd) ? time + " - " + timeEnd : time, 14));
		if (Set(location))
			layout.addView(NewText(ctx, location, 14));
		// A sessionNum of "3" gives the line "Session 3".
		if (Set(sessionNum))
			layout.addView(NewText(ctx, "Session " + sessionNum, 14));
		ApplyBackground(layout);
		return layout;
	}
}
