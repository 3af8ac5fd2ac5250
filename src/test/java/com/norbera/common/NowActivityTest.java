/*
 * Checks the NowActivity feeds: the welcome text when no alert shows, the alert feed's polling of
 * a local HTTP server with fallback to the stored file, the day and minute bounds of an alert's
 * window, and the scheduled-sessions feed. Helpers flatten each list row to its texts joined by "
 * | ", build date-times relative to today, write alert XML files and advance the main looper so
 * feed timers fire. Times come from the wall clock, so CurrentMinute keeps a test inside one
 * minute.
 */
package com.norbera.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NowActivityTest {

	/** The texts of a view tree, depth first. */
	static void Texts(View v, ArrayList<String> out) {
		// Empty text views are skipped, so a row with no text yields an empty string.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** One line per list row: the texts the screen's list shows. */
	static ArrayList<String> Rows(android.app.Activity a) {
		ListView list = Find(a.getWindow().getDecorView(), ListView.class);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ArrayList<String> texts = new ArrayList<String>();
			Texts(list.getAdapter().getView(i, null, list), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	/**
	 * Depth-first search that returns the first view of the type, or null when the tree has none.
	 */
	static <T extends View> T Find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = Find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void startShowsFeedRows() {
		NowActivity now = Robolectric.buildActivity(NowActivity.class).setup().get();
		ArrayList<String> rows = Rows(now);
		for (String row : rows)
			System.out.println("NowActivity: " + row);
		// With no alert file, the feed shows its banner row and a welcome row.
		assertEquals(2, rows.size());
		assertEquals("Alerts", rows.get(0));
		assertTrue(rows.get(1).startsWith("Welcome to the event"));
	}

	/** The minute of the day now, first waiting out a minute's last 20 seconds so a test stays in one minute. */
	static int CurrentMinute() throws InterruptedException {
		// At 40 seconds or later it waits into the next minute: at 45 s it sleeps 16 s and lands
		// at about 1 s past the minute.
		if (LocalTime.now().getSecond() >= 40)
			Thread.sleep((61 - LocalTime.now().getSecond()) * 1000L);
		return LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
	}

	/** The date-time of today plus days at minute of the day (may lie outside 0..1439, as the feed reads it). */
	static String At(int days, int minute) {
		// Integer division splits the minute into hour and minute, e.g. 75 gives 01:15:00.
		// Out-of-range values are written unchanged, e.g. -1 gives "00:-1:00" and 1500 gives
		// "25:00:00".
		return LocalDate.now().plusDays(days) + String.format(" %02d:%02d:00", minute / 60, minute % 60);
	}

	static String Alert(String name, String start, String stop) {
		// Start and Stop are left out when null, to test alerts missing a bound.
		return "<Media><Name s=\"" + name + "\"/><URL s=\"http://127.0.0.1/" + name + "\"/><Icon s=\"nav_clock\"/>"
				+ (start == null ? "" : "<Start s=\"" + start + "\"/>") + (stop == null ? "" : "<Stop s=\"" + stop + "\"/>") + "</Media>";
	}

	static void WriteAlerts(String path, String... alerts) throws IOException {
		Files.write(Paths.get(path), ("<alert>" + String.join("", alerts) + "</alert>").getBytes(UTF_8));
	}

	static void Idle(int seconds) {
		// Advances the main looper's clock so that timers posted up to that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static Intent Tap(android.app.Activity a, int row) {
		ListView list = Find(a.getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void alertFeedPollsServerKeepsStoredWhenDownAndOpensAlert() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String stored = ApplicationData.GetLocalPath(app, "alert.xml");
		File served = Files.createTempDirectory("alerts").toFile();
		WriteAlerts(served + "/alert.xml", Alert("Served", At(-1, 0), At(1, 0)));
		HttpServer server = TestServer.Start(served.getPath());
		try {
			WriteAlerts(stored, Alert("Stored", At(-1, 0), At(1, 0)));
			NowActivity now = Robolectric.buildActivity(NowActivity.class).setup().get();
			// At start the stored file shows. After 15 seconds the feed has fetched the served
			// copy, shows it and overwrites the stored file.
			assertEquals(Arrays.asList("Alerts", "Stored"), Rows(now));
			Idle(15);
			TestServer.Await(() -> Rows(now).equals(Arrays.asList("Alerts", "Served")));
			assertTrue(new String(Files.readAllBytes(Paths.get(stored)), UTF_8).contains("Served"));
			Intent web = Tap(now, 1);
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals("http://127.0.0.1/Served", web.getStringExtra("url"));

			// With the server stopped, the feed keeps reading the stored file, so rewriting the
			// file changes the row. Deleting it brings back the welcome row.
			server.stop(0);
			WriteAlerts(stored, Alert("Offline", At(-1, 0), At(1, 0)));
			Idle(15);
			TestServer.Await(() -> Rows(now).equals(Arrays.asList("Alerts", "Offline")));
			new File(stored).delete();
			Idle(15);
			TestServer.Await(() -> Rows(now).size() == 2 && Rows(now).get(1).startsWith("Welcome to the event"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void alertWindowDatesFirstMinutesOnBoundaryDays() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int min = CurrentMinute();
		WriteAlerts(ApplicationData.GetLocalPath(app, "alert.xml"),
				Alert("startsNow", At(0, min), At(1, 0)), Alert("startsNextMinute", At(0, min + 1), At(1, 0)),
				Alert("stopsNow", At(-1, 0), At(0, min)), Alert("stoppedLastMinute", At(-1, 0), At(0, min - 1)),
				Alert("dayBetween", At(-1, 1439), At(1, 0)), Alert("stoppedYesterday", At(-2, 0), At(-1, 1439)),
				Alert("startsTomorrow", At(1, 0), At(2, 0)), Alert("noStart", null, At(1, 0)), Alert("noStop", At(-1, 0), null));
		NowActivity now = Robolectric.buildActivity(NowActivity.class).setup().get();
		// Both bounds include the current minute, and a start at the day before's last minute
		// counts. Alerts that start next minute, stopped last minute or yesterday, start tomorrow,
		// or lack either bound are hidden.
		assertEquals(Arrays.asList("Alerts", "startsNow", "stopsNow", "dayBetween"), Rows(now));

		ApplicationData.Get(app).EP_HIDE_NOW_BANNERS = true;
		// Hiding banners empties the first row's text but keeps the row.
		assertEquals(Arrays.asList("", "startsNow", "stopsNow", "dayBetween"), Rows(now));

		WriteAlerts(ApplicationData.GetLocalPath(app, "alert.xml"), Alert("stoppedLastMinute", At(-1, 0), At(0, min - 1)));
		// With only an expired alert, the list has no rows at all.
		assertEquals(0, Rows(Robolectric.buildActivity(NowActivity.class).setup().get()).size());
	}

	@Test
	public void scheduleFeedListsTodaysSessionsFromFifteenMinutesBeforeStartUntilStop() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int min = CurrentMinute();
		String today = LocalDate.now().toString();
		WriteAlerts(ApplicationData.GetLocalPath(app, "alert.xml"), Alert("Current", At(-1, 0), At(1, 0)));
		HttpServer server = TestServer.Start(Files.createTempDirectory("none").toString());
		try {
			ApplicationData.GetTable(app, "agenda");
			SQLiteDatabase db = SQLiteDatabase.openDatabase(ApplicationData.GetLocalPath(app, "course_0.jet"), null, SQLiteDatabase.OPEN_READWRITE);
			// Each entry is id, date, start minute and stop minute. A start 15 minutes ahead falls
			// in the window but 16 does not; a stop at this minute is out, one minute ahead is in.
			Object[][] sessions = { { "soon", today, min + 15, min + 75 }, { "later", today, min + 16, min + 75 },
					{ "running", today, min - 30, min + 1 }, { "ended", today, min - 60, min },
					{ "tomorrow", LocalDate.now().plusDays(1).toString(), min - 30, min + 30 }, { "next", today, min, min + 60 } };
			for (Object[] s : sessions)
				db.execSQL("INSERT INTO agenda (_id, parent, date, start, stop, title, location) VALUES (?, '', ?, ?, ?, ?, 'Room 9')",
						new Object[] { s[0], s[1], s[2], s[3], "Session " + s[0] });
			db.close();

			NowActivity now = Robolectric.buildActivity(NowActivity.class).setup().get();
			UserProfile profile = ApplicationData.GetUserProfile(now);
			// "missing" has no agenda row and must simply not show.
			for (String id : new String[] { "soon", "later", "missing", "running", "ended", "tomorrow" })
				profile.Add("agenda", "schedule", id, "0", "store", "");
			// At 4 seconds the schedule feed has not refreshed yet; one more second brings its
			// rows in.
			Idle(4);
			assertEquals(Arrays.asList("Alerts", "Current"), Rows(now));
			Idle(1);
			ArrayList<String> titles = Titles(Rows(now));
			// Session rows are sorted before comparing, since their order is not under test.
			Collections.sort(titles.subList(3, titles.size()));
			assertEquals(Arrays.asList("Alerts", "Current", "Scheduled Sessions", "Session running", "Session soon"), titles);

			profile.Add("agenda", "schedule", "next", "0", "store", "");
			// The newly scheduled session shows only after the feed's next refresh, 30 seconds on.
			Idle(29);
			assertEquals(5, Rows(now).size());
			Idle(1);
			assertTrue(Titles(Rows(now)).contains("Session next"));

			Intent session = Tap(now, Titles(Rows(now)).indexOf("Session running"));
			assertEquals(SessionViewActivity.class.getName(), session.getComponent().getClassName());
			// The session id travels in the uid extra.
			assertEquals("running", session.getStringExtra("uid"));
		} finally {
			server.stop(0);
		}
	}

	/** The first text of each row. */
	static ArrayList<String> Titles(ArrayList<String> rows) {
		// Splits on the " | " separator that Rows uses and keeps the first text.
		ArrayList<String> titles = new ArrayList<String>();
		for (String row : rows)
			titles.add(row.split(" \\| ")[0]);
		return titles;
	}
}
