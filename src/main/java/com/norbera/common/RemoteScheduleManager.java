package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Base of the managers that exchange the user's schedule with a server.
 */
public abstract class RemoteScheduleManager {
	protected Activity activity;

	public RemoteScheduleManager(Activity a) {
		activity = a;
	}

	/**
	 * Called from the owning activity's onCreate; nothing to do by default.
	 */
	public void onCreate() {
	}

	public abstract void Run();

	/**
	 * Asks the question in msg; "Yes" runs Run(), "No" only closes the dialog.
	 */
	protected void Warning(Activity a, String msg) {
		new AlertDialog.Builder(a)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						Run();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	protected void SetLoggedIn(Activity a, boolean loggedIn) {
		ApplicationData.SetSettingString("urn:norbera:all:schedulesync:loggedin:val", loggedIn ? "true" : "false", a);
	}
}
