/*
 * Checks the results list screen, its search screen, and the web screen under Robolectric, partly
 * through helpers that other test classes reuse. Texts and ListCount read what a window shows.
 * StartWeb opens the web screen with one string extra, and Web reaches the shadow of its WebView
 * to see what was loaded. SetOffline clears the active network so the screens behave as if
 * offline.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ResultsWebTest {

	static ArrayList<String> Texts(Activity a) {
		return Texts(a.getWindow());
	}

	static ArrayList<String> Texts(Window w) {
		ArrayList<String> texts = new ArrayList<String>();
		// Collects the text of every view under the window's decor view, in the order
		// NowActivityTest.Texts walks them.
		NowActivityTest.Texts(w.getDecorView(), texts);
		return texts;
	}

	static int ListCount(Activity a) {
		// Counts the adapter rows of the first ListView in the screen, including rows not on
		// screen.
		return NowActivityTest.Find(a.getWindow().getDecorView(), ListView.class).getAdapter().getCount();
	}

	static WebActivity StartWeb(String extra, String value) {
		// The activity is built through setup, so its create, start and resume have run before the
		// shadow is read.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(extra, value);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	static ShadowWebView Web(Activity a) {
		return shadowOf(NowActivityTest.Find(a.getWindow().getDecorView(), WebView.class));
	}

	static void SetOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app's connectivity check reports offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Outside search mode the header counts the table's rows and the list shows rows only under
	 * selectors; the filter popover, opened 200 ms after the screen or by the filter button,
	 * narrows both.
	 */
	@Test
	public void resultsHeaderAndListFollowTheTableSelectorsAndFilter() {
		ResultsActivity results = DetailScreensTest.Start(ResultsActivity.class, "urn:norbera:all:results:course:all");
		// The header counts all three rows of the table, yet the list is empty because no selector
		// is set.
		assertTrue(Texts(results).contains("3 items"));
		assertEquals(0, ListCount(results));
		// Advancing the clock 200 ms lets the delayed popover open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNotNull(ShadowDialog.getLatestDialog());

		// A selector on metadata2 plus a like on c3 sets up both the list and the Liked filter;
		// reopening the screen picks them up.
		ApplicationData.GetTable(results, "course").AddSelector("metadata2", "online");
		ApplicationData.GetUserProfile(results).Add("course", "like", "c3", "0", "store", "true");
		results = DetailScreensTest.Start(ResultsActivity.class, "urn:norbera:all:results:course:all");
		assertTrue(Texts(results).contains("2 items"));
		assertEquals("[Distributed Systems, Classroom Technology]", NowActivityTest.Rows(results).toString());

		results.getWindow().getDecorView().findViewWithTag("results:filter").performClick();
		Dialog popover = ShadowDialog.getLatestDialog();
		assertEquals("[Filter by, Liked, With notes, Scheduled]", Texts(popover.getWindow()).toString());
		// Ticking Liked leaves only the liked row, and the header follows at once.
		EmailNotesTest.Box(popover, "like").performClick();
		assertTrue(Texts(results).contains("1 items"));
		assertEquals("[Classroom Technology]", NowActivityTest.Rows(results).toString());

		// The Home button starts the Now screen.
		results.getWindow().getDecorView().findViewWithTag("HomeButton").performClick();
		assertEquals(NowActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchButtonOpensSearchScreenThatSearchesTheTable() {
		ResultsActivity results = DetailScreensTest.Start(ResultsActivity.class, "urn:norbera:all:results:course:all");
		results.getWindow().getDecorView().findViewWithTag("results:search").performClick();
		Intent intent = shadowOf(results).getNextStartedActivity();
		// The search screen is the same activity, opened with the table's search URL.
		assertEquals("urn:norbera:all:results:course:search", intent.getStringExtra("url"));

		ResultsActivity search = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
		assertTrue(Texts(search).contains("Course Search"));
		View decor = search.getWindow().getDecorView();
		EditText field = NowActivityTest.Find(decor, EditText.class);
		// "ro" matches two course titles; the search runs after the posted work is idled.
		field.setText("ro");
		decor.findViewWithTag("search").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Classroom Technology, Introduction to Programming]", NowActivityTest.Rows(search).toString());
		Intent course = DetailScreensTest.Tap(search, 1);
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("urn:norbera:all:course:course:c1", course.getStringExtra("url"));

		// A term with no match shows a toast and empties the list.
		field.setText("zzz");
		decor.findViewWithTag("search").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No search results!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ListCount(search));
	}

	@Test
	public void webScreenLoadsUrlInlinePageOrConfiguredUrl() {
		String url = "http://127.0.0.1:8888/sponsor.html";
		// A plain http URL is loaded as given.
		assertEquals(url, Web(StartWeb("url", url)).getLastLoadedUrl());

		// A YouTube link is not loaded in the WebView but handed to another app through
		// ACTION_VIEW.
		WebActivity youtube = StartWeb("url", "https://www.youtube.com/watch?v=abc");
		assertNull(Web(youtube).getLastLoadedUrl());
		assertEquals(Intent.ACTION_VIEW, shadowOf(youtube).getNextStartedActivity().getAction());

		// A page name without a scheme, and an intent with no extra, both fall back to the
		// ROOT_DOMAIN define.
		WebActivity other = StartWeb("url", "notes.html");
		assertEquals(ApplicationData.GetDefine(other, "ROOT_DOMAIN"), Web(other).getLastLoadedUrl());
		WebActivity bare = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)).setup().get();
		assertEquals(ApplicationData.GetDefine(bare, "ROOT_DOMAIN"), Web(bare).getLastLoadedUrl());

		// Even offline, an inline HTML string is loaded with loadDataWithBaseURL and no network
		// alert appears.
		SetOffline();
		WebActivity inline = StartWeb("str", "<p>Hall A</p>");
		assertEquals("<p>Hall A</p>", Web(inline).getLastLoadDataWithBaseURL().data);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void webScreenOfflineNoticeAndBack() {
		SetOffline();
		WebActivity offline = StartWeb("url", "http://127.0.0.1:8888/sponsor.html");
		// Offline, the URL is not loaded; an offline page is shown instead, along with an alert.
		assertNull(Web(offline).getLastLoadedUrl());
		assertTrue(Web(offline).getLastLoadDataWithBaseURL().data.contains("<h1>Network Unavailable</h1>"));
		assertEquals("Network is currently unavailable!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Back steps back in the page history while the WebView can go back, and only finishes the
		// screen once it cannot.
		Web(offline).setCanGoBack(true);
		offline.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, Web(offline).getGoBackInvocations());
		assertFalse(offline.isFinishing());
		Web(offline).setCanGoBack(false);
		offline.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(offline.isFinishing());
	}
}
