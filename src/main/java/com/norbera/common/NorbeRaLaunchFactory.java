/*
 * Maps app actions to screens: each Launch method builds an Intent and starts it from the given
 * activity. Items with no screen of their own are looked up in their table through
 * ApplicationData.GetTable and shown in WebActivity, either by their URL or by an HTML page built
 * through LaunchPage and LaunchHtml. LaunchURN parses a urn into an activity, a type and values
 * and dispatches on the activity; LaunchSelector backs the "selector" urn with a pick list that
 * edits a table's selectors.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Opens the app's screens. Items that have no screen of their own (speaker, exhibitor, map, near
 * me, media and alert items) open in WebActivity: their URL when the row has one, else a plain
 * page built from the row.
 */
public class NorbeRaLaunchFactory {

	/**
	 * Single-extra launches go through here; the key tells the target what it received, e.g. "uid"
	 * for a session, "url" or "str" for WebActivity.
	 */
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
		// A non-empty URL wins and the lines are dropped; otherwise each non-empty line is
		// HTML-escaped into its own paragraph, so lines ("Ann", "", "ACME") give
		// <p>Ann</p><p>ACME</p>.
		if (url != null && !url.equals("")) {
			Start(activity, WebActivity.class, "url", url);
			return;
		}
		StringBuilder body = new StringBuilder();
		for (String line : lines) {
			if (line != null && !line.equals(""))
				body.append("<p>").append(TextUtils.htmlEncode(line)).append("</p>");
		}
		LaunchHtml(activity, title, body.toString());
	}

	/**
	 * A page with the title above the given HTML body.
	 */
	static void LaunchHtml(Activity activity, String title, String body) {
		// The title is escaped here but body is inserted as given, so callers pass HTML they have
		// already escaped, as LaunchPage and LaunchMapActivity do.
		Start(activity, WebActivity.class, "str", "<html><body><h1>" + TextUtils.htmlEncode(title) + "</h1>" + body + "</body></html>");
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
		// ACTION_SENDTO with a mailto: URI targets email apps; subject and body go in as extras.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(intent);
	}

	public static void LaunchSpeakerViewActivity(Activity activity, Context ctx, String id, NorbeRaLaunchFactoryHandler handler) {
		SpeakerData speaker = new SpeakerData();
		// Looks the id up in speakers first, then in members; when neither has it, nothing opens.
		if (ApplicationData.GetTable(ctx, "speakers").GetTableData(id, speaker) || ApplicationData.GetTable(ctx, "members").GetTableData(id, speaker))
			LaunchPage(activity, speaker.GetURL(), speaker.GetName(), speaker.GetTitle(), speaker.GetOrg(), speaker.GetEmail());
	}

	public static void LaunchExhibitorViewActivity(Activity activity, Context ctx, String id, NorbeRaLaunchFactoryHandler handler) {
		ExhibitorData exhibitor = new ExhibitorData();
		// Nothing opens when no exhibitor row has that id.
		if (ApplicationData.GetTable(ctx, "exhibitors").GetTableData(id, exhibitor))
			LaunchPage(activity, exhibitor.GetURL(), exhibitor.GetTitle(), exhibitor.GetEmail());
	}

	public static void LaunchMapActivity(Activity activity, Context ctx, String location, NorbeRaLaunchFactoryHandler handler) {
		MapsData map = new MapsData();
		// The image library turns the map's image name into a URL, which is escaped into the img
		// src attribute.
		if (ApplicationData.GetTable(ctx, "maps").GetTableData(location, map))
			LaunchHtml(activity, map.GetLocation(), "<img src=\"" + TextUtils.htmlEncode(ApplicationData.Get(ctx).GetImageLibrary(ctx).GetUrl(map.GetImage())) + "\"/>");
	}

	/**
	 * A page of the sessions on date whose time overlaps start..stop.
	 */
	public static void LaunchSessionsNearMeActivity(Activity activity, Context ctx, String date, String start, String stop, String location) {
		// The sessions are read back from the agenda table's own tableDataList, the list handed to
		// GetSessionsAt, using the count it returns.
		AgendaTable agenda = (AgendaTable) ApplicationData.GetTable(ctx, "agenda");
		int num = agenda.GetSessionsAt(date, start, stop, agenda.tableDataList);
		// The page starts with the localized date and time range, then one line per session as
		// title | time range | location.
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList(EPUtility.GetLocalizedLongDate2(ctx, date),
				EPUtility.GetLocalizedTimeRange(ctx, start, stop)));
		for (int i = 0; i < num; i++) {
			AgendaData session = (AgendaData) agenda.tableDataList.get(i);
			lines.add(session.GetTitle() + " | " + EPUtility.GetLocalizedTimeRange(ctx, session.GetStart(), session.GetStop()) + " | " + session.GetLocation());
		}
		// With no session a single note stands in for the list; the URL is empty, so LaunchPage
		// builds the page.
		if (num == 0)
			lines.add("No sessions at this time.");
		LaunchPage(activity, "", "Near " + location, lines.toArray(new String[0]));
	}

	public static void LaunchMediaItem(Activity activity, MediaData media, NorbeRaLaunchFactoryHandler handler) {
		LaunchPage(activity, media.GetURL(), media.GetName(), media.GetDesc());
	}

	public static void LaunchMediaItem(Activity activity, MediaXml xml, int idx, NorbeRaLaunchFactoryHandler handler) {
		LaunchPage(activity, xml.GetURL(idx), xml.GetName(idx), xml.GetDesc(idx));
	}

	/**
	 * Only a toast is shown; nothing is stored.
	 */
	public static void LaunchLikeOperation(Activity activity, Context ctx, String uid, NorbeRaLaunchFactoryHandler handler) {
		Toast.makeText(ctx, "Liked", Toast.LENGTH_SHORT).show();
	}

	public static void LaunchUnLikeOperation(Activity activity, Context ctx, String uid, NorbeRaLaunchFactoryHandler handler) {
		Toast.makeText(ctx, "Like removed", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same as the three-argument form with no handler, so selections and selector get no callback
	 * target.
	 */
	public static boolean LaunchURN(Activity activity, String urn) {
		return LaunchURN(activity, urn, null);
	}

	/**
	 * Opens the screen for the urn's activity: session (value = uid), course, k12 and results (the
	 * urn as "url"), share (sends the session, or else the urn), selections (the filter popover of
	 * the urn's table) and selector (values label|field|name: a list of the field's values). False
	 * for an activity the app does not know.
	 */
	public static boolean LaunchURN(Activity activity, String urn, NorbeRaLaunchFactoryHandler handler) {
		// One-element arrays carry the parsed activity and type back out of
		// ParseURNForTypeAndActivity; values receives the urn's values.
		String[] act = new String[1];
		String[] type = new String[1];
		ArrayList<String> values = new ArrayList<String>();
		if (!EPUtility.ParseURNForTypeAndActivity(urn, act, type, values)) {
			Log.e("NorbeRaLaunchFactory", "Invalid urn: " + urn);
			return false;
		}
		// Session reads its uid from values; course, k12 and results pass the whole urn on as
		// "url".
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
			AgendaData session = new AgendaData();
			// Sharing a session needs its row in agenda; a missing row or any other type shares
			// the urn text itself.
			if (type[0].equals("session") && ApplicationData.GetTable(activity, "agenda").GetTableData(values.get(0), session)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, session.GetTitle());
				intent.putExtra(Intent.EXTRA_TEXT, session.GetTitle() + "\n" + EPUtility.GetLocalizedLongDate2(activity, session.GetDate()) + "\n"
						+ EPUtility.GetLocalizedTimeRange(activity, session.GetStart(), session.GetStop()) + "\n" + session.GetLocation());
			} else
				intent.putExtra(Intent.EXTRA_TEXT, urn);
			activity.startActivity(Intent.createChooser(intent, "Share"));
		} else if (act[0].equals("selections")) {
			// The three filters are fixed here; FillFilters is given the empty states list, and
			// the popover gets the handler only when it is a PopoverViewHandler.
			ArrayList<String> names = new ArrayList<String>(Arrays.asList("like", "note", "schedule"));
			ArrayList<String> labels = new ArrayList<String>(Arrays.asList("Liked", "With notes", "Scheduled"));
			ArrayList<String> icons = new ArrayList<String>(Arrays.asList("handout_like", "handout_notes", "handout_schedule"));
			ArrayList<Boolean> states = new ArrayList<Boolean>();
			EPPopoverView.FillFilters(activity, type[0], names, labels, icons, states);
			new EPPopoverView(activity, activity, names, labels, icons, states, 3, 0, type[0],
					handler instanceof PopoverViewHandler ? (PopoverViewHandler) handler : null).Show();
		} else if (act[0].equals("selector"))
			LaunchSelector(activity, ApplicationData.GetTable(activity, type[0]), values.get(0), values.get(1), handler);
		else {
			// An unknown activity is logged and returns false so the caller can handle the urn
			// another way.
			Log.i("NorbeRaLaunchFactory", "No screen for urn: " + urn);
			return false;
		}
		return true;
	}

	/**
	 * A list titled label of "All" and the table's values of field. A pick sets the field's
	 * selector (All clears it), and the filter popover that asked ticks the field's entry and tells
	 * its handler.
	 */
	static void LaunchSelector(final Activity activity, final NorbeRaTable table, String label, final String field, final NorbeRaLaunchFactoryHandler handler) {
		// The null put at index 0 stands for All, so a picked index matches ids: 0 clears the
		// selector, n selects ids[n].
		final ArrayList<String> ids = table.GetFieldValues(field);
		ids.add(0, null);
		String[] items = new String[ids.size()];
		// The base table shows null as "All" and any other value unchanged.
		for (int i = 0; i < items.length; i++)
			items[i] = table.GetFullNameFromFieldItem(field, ids.get(i));
		new AlertDialog.Builder(activity).setTitle(label).setItems(items, (dialog, which) -> {
			if (which == 0)
				table.ClearSelector(field);
			else
				table.AddSelector(field, ids.get(which));
			// Only an EPPopoverView handler gets feedback: for field "track" its "track_filter"
			// entry is ticked when a value was picked, cleared for All, and its own handler is
			// told to update.
			if (handler instanceof EPPopoverView) {
				EPPopoverView popover = (EPPopoverView) handler;
				popover.SetState(activity, field + "_filter", field, which != 0);
				if (popover.handler != null)
					popover.handler.PopoverViewUpdate();
			}
		}).show();
	}
}
