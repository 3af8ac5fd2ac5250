package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Opens the app's screens. Items that have no screen of their own (speaker, exhibitor, map, near
 * me, media and alert items) open in WebActivity: their URL when the row has one, else a plain
 * page built from the row.
 */
public class NorbeRaLaunchFactory {

	private static void Start(Activity activity, Class<?> screen, String key, String value) {
		Intent intent = new Intent(activity, screen);
		intent.putExtra(key, value);
		activity.startActivity(intent);
	}

	public static void LaunchWebViewActivity(Activity activity, Context ctx, String url, NorbeRaLaunchFactoryHandler handler) {
		Start(activity, WebActivity.class, "url", url);
	}

	/**
	 * The url when there is one, else a page with the title and the lines given.
	 */
	static void LaunchPage(Activity activity, String url, String title, String... lines) {
		if (url != null && !url.equals("")) {
			Start(activity, WebActivity.class, "url", url);
			return;
		}
		StringBuilder page = new StringBuilder("<html><body><h1>" + TextUtils.htmlEncode(title) + "</h1>");
		for (String line : lines) {
			if (line != null && !line.equals(""))
				page.append("<p>").append(TextUtils.htmlEncode(line)).append("</p>");
		}
		page.append("</body></html>");
		Start(activity, WebActivity.class, "str", page.toString());
	}

	public static void LaunchSessionViewActivity(Activity activity, Context ctx, String uid, NorbeRaLaunchFactoryHandler handler) {
		Start(activity, SessionViewActivity.class, "uid", uid);
	}

	public static void LaunchNotesActivity(Activity activity, Context ctx, String table, String type, String tid, NorbeRaLaunchFactoryHandler handler) {
		Intent intent = new Intent(activity, NotesViewActivity.class);
		intent.putExtra("table", table);
		intent.putExtra("type", type);
		intent.putExtra("tid", tid);
		activity.startActivity(intent);
	}

	public static void LaunchEmailActivity(Activity activity, Context ctx, String address, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(intent);
	}

	public static void LaunchSpeakerViewActivity(Activity activity, Context ctx, String id, NorbeRaLaunchFactoryHandler handler) {
		SpeakerData speaker = new SpeakerData();
		if (ApplicationData.GetTable(ctx, "speakers").GetTableData(id, speaker))
			LaunchPage(activity, speaker.GetURL(), speaker.GetName(), speaker.GetTitle(), speaker.GetOrg(), speaker.GetEmail());
	}

	public static void LaunchExhibitorViewActivity(Activity activity, Context ctx, String id, NorbeRaLaunchFactoryHandler handler) {
		ExhibitorData exhibitor = new ExhibitorData();
		if (ApplicationData.GetTable(ctx, "exhibitors").GetTableData(id, exhibitor))
			LaunchPage(activity, exhibitor.GetURL(), exhibitor.GetTitle(), exhibitor.GetEmail());
	}

	public static void LaunchMapActivity(Activity activity, Context ctx, String location, NorbeRaLaunchFactoryHandler handler) {
		MapsData map = new MapsData();
		if (ApplicationData.GetTable(ctx, "maps").GetTableData(location, map))
			LaunchPage(activity, "", map.GetLocation(), "Map: " + map.GetImage());
	}

	public static void LaunchSessionsNearMeActivity(Activity activity, Context ctx, String date, String start, String stop, String location) {
		LaunchPage(activity, "", "Near " + location, EPUtility.GetLocalizedLongDate2(ctx, date),
				EPUtility.GetLocalizedTime2(ctx, start) + " - " + EPUtility.GetLocalizedTime2(ctx, stop));
	}

	public static void LaunchMediaItem(Activity activity, MediaData media, NorbeRaLaunchFactoryHandler handler) {
		LaunchPage(activity, media.GetURL(), media.GetName(), media.GetDesc());
	}

	public static void LaunchMediaItem(Activity activity, MediaXml xml, int idx, NorbeRaLaunchFactoryHandler handler) {
		LaunchPage(activity, xml.GetURL(idx), xml.GetName(idx), xml.GetDesc(idx));
	}

	public static void LaunchLikeOperation(Activity activity, Context ctx, String uid, NorbeRaLaunchFactoryHandler handler) {
		Toast.makeText(ctx, "Liked", Toast.LENGTH_SHORT).show();
	}

	public static void LaunchUnLikeOperation(Activity activity, Context ctx, String uid, NorbeRaLaunchFactoryHandler handler) {
		Toast.makeText(ctx, "Like removed", Toast.LENGTH_SHORT).show();
	}

	public static boolean LaunchURN(Activity activity, String urn) {
		return LaunchURN(activity, urn, null);
	}

	/**
	 * Opens the screen for the urn's activity: session (value = uid), course, k12 and results (the
	 * urn as "url"), share (sends the urn). False for an activity the app does not know.
	 */
	public static boolean LaunchURN(Activity activity, String urn, NorbeRaLaunchFactoryHandler handler) {
		String[] act = new String[1];
		String[] type = new String[1];
		ArrayList<String> values = new ArrayList<String>();
		if (!EPUtility.ParseURNForTypeAndActivity(urn, act, type, values)) {
			Log.e("NorbeRaLaunchFactory", "Invalid urn: " + urn);
			return false;
		}
		if (act[0].equals("session"))
			Start(activity, SessionViewActivity.class, "uid", values.get(0));
		else if (act[0].equals("course"))
			Start(activity, CourseDetailActivity.class, "url", urn);
		else if (act[0].equals("k12"))
			Start(activity, K12DetailActivity.class, "url", urn);
		else if (act[0].equals("results"))
			Start(activity, ResultsActivity.class, "url", urn);
		else if (act[0].equals("share")) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, urn);
			activity.startActivity(Intent.createChooser(intent, "Share"));
		} else {
			Log.i("NorbeRaLaunchFactory", "No screen for urn: " + urn);
			return false;
		}
		return true;
	}
}
