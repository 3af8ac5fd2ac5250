/*
 * Robolectric tests of UserProfile covering three things: local store and remove bookkeeping,
 * applying server documents, and syncing with the EventServer stub that TestServer starts for each
 * test on a free port. Building a NowActivity and getting its UserProfile is enough for the first
 * sync to begin. Tests let time pass in one of two ways: in real time through TestServer.Await, or
 * by moving the main looper's clock with idleFor. Post and Doc act as another device writing to
 * the server, so a test can place items there and later read the whole stored set back.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
	/**
	 * syncRetriesWhenTheServerDidNotAnswer replaces this with a server on the same port, so stop()
	 * closes whichever instance is current.
	 */
	HttpServer server;
	String profileUrl;

	@Before
	public void start() throws Exception {
		server = TestServer.Start("stubs/files");
		// The stub keys profile items by username, a newline and this project value, so only
		// requests with the same username and project see the same items; the trailing empty id is
		// not read by the stub.
		profileUrl = ApplicationData.GetDefine(RuntimeEnvironment.getApplication(), "ROOT_DOMAIN")
				+ "web/page.php?project=demo2026&page=UserProfile&action=UserProfile&id=";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Posts a urlencoded form as another device or the website would; returns the reply. */
	static String Post(String url, String user, String field, String value) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Only the value is URL-encoded; user and field are written raw, so they must not contain
		// &, = or %. An empty user is accepted because the stub's profile path does not check for
		// one.
		c.getOutputStream().write(("username=" + user + "&" + field + "=" + URLEncoder.encode(value, "UTF-8"))
				.getBytes(StandardCharsets.UTF_8));
		// getInputStream throws IOException on an error status, such as the stub's 400 for a
		// malformed document, so a bad post fails the test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A UserProfile document; items are {table, type, tid, idx, ts, oper, val}. */
	static String Doc(String[]... items) {
		// lastTs="0" makes the stub answer with every stored item of that user and project, so
		// Doc() with no items reads back the whole store.
		StringBuilder sb = new StringBuilder("<UserProfile ts=\"0\" lastTs=\"0\" rate=\"60\">");
		for (String[] i : items)
			sb.append(String.format("<Item table=\"%s\" type=\"%s\" tid=\"%s\" idx=\"%s\" ts=\"%s\" oper=\"%s\" val=\"%s\"/>", (Object[]) i));
		return sb.append("</UserProfile>").toString();
	}

	static String Now(int plus) {
		// Epoch seconds shifted by plus, on the same seconds scale as the stub's timestamps;
		// Now(-10) is ten seconds ago.
		return String.valueOf(System.currentTimeMillis() / 1000 + plus);
	}

	@Test
	public void storeKeepsOneRowPerKeyAndRemoveMarksIt() {
		UserProfile up = ApplicationData.GetUserProfile(Robolectric.buildActivity(NowActivity.class).setup().get());
		assertTrue(up.Add("agenda", "note", "s1", "0", "100", "store", "first"));
		// The six-argument Add carries no ts, and this second store on the key (agenda, note, s1,
		// 0) must replace the first row rather than add a new one.
		assertTrue(up.Add("agenda", "note", "s1", "0", "store", "it's second"));
		// The stored value has its apostrophe turned into a backtick.
		assertEquals("it`s second", up.GetItem("agenda", "note", "s1").GetVal());
		ArrayList<String> tids = new ArrayList<String>(), opers = new ArrayList<String>(), tss = new ArrayList<String>();
		assertEquals(1, up.GetFieldArrayFromType("agenda", "note", tids));

		// Remove keeps the row with oper remove and a new ts. ItemExists and the three-key GetItem
		// then ignore it, while the four-key GetItem and the oper and ts listing below still
		// return it.
		assertTrue(up.Remove("agenda", "note", "s1"));
		assertFalse(up.ItemExists("agenda", "note", "s1"));
		assertNull(up.GetItem("agenda", "note", "s1"));
		UserProfileItem removed = up.GetItem("agenda", "note", "s1", "0");
		assertEquals("remove", removed.GetOper());
		assertNotEquals("100", removed.GetTS());
		assertEquals(1, up.GetFieldArrayFromTypeWithOperAndTs("agenda", "note", tids, opers, tss, "100"));
		assertEquals(Arrays.asList("s1", "remove"), Arrays.asList(tids.get(0), opers.get(0)));
		// Removing a key that was never stored reports false.
		assertFalse(up.Remove("agenda", "like", "s9"));

		// The live speakers rows below are (note sp2 0), (like sp2 0), (note sp2 1) and (like sp1
		// 0), with sp3 removed. Their distinct (id, idx) pairs, ordered by id then idx, are
		// (sp1,0), (sp2,0) and (sp2,1).
		up.Add("speakers", "note", "sp2", "0", "store", "a");
		up.Add("speakers", "like", "sp2", "0", "store", "sp2");
		up.Add("speakers", "note", "sp2", "1", "store", "b");
		up.Add("speakers", "like", "sp1", "0", "store", "sp1");
		up.Add("speakers", "like", "sp3", "0", "store", "sp3");
		up.Remove("speakers", "like", "sp3");
		up.Add("agenda", "like", "s2", "0", "store", "s2");
		ArrayList<String> ids = new ArrayList<String>(), idx = new ArrayList<String>();
		up.FindItemsByTypesWithDistinctId("speakers", new ArrayList<String>(Arrays.asList("note", "like")), ids, idx);
		assertEquals(Arrays.asList("sp1", "sp2", "sp2"), ids);
		assertEquals(Arrays.asList("0", "0", "1"), idx);
		// Likes across all tables are sp2, sp1 and agenda s2, giving 3; the removed sp3 is not
		// counted.
		up.FindItemsByType("like", ids);
		assertEquals(3, ids.size());

		// A second BaseDatabase must open while the profile's own database is still open.
		BaseDatabase second = new BaseDatabase(RuntimeEnvironment.getApplication(), false);
		assertTrue(second.Open(RuntimeEnvironment.getApplication()));
		second.close();
	}

	/** Server items are found by their whole key, a quote in it or a slide index other than 0. */
	@Test
	public void serverStoreAndRemoveFindQuotedIdsAndSlideIndexes() {
		UserProfile up = ApplicationData.GetUserProfile(Robolectric.buildActivity(NowActivity.class).setup().get());
		// HttpPostFileReceived applies a server document directly, without HTTP, and the
		// apostrophe in the tid must survive both the store and the lookup done by the later
		// remove.
		up.HttpPostFileReceived(Doc(new String[] { "speakers", "note", "o'brien", "0", Now(0), "store", "first" }));
		assertTrue(up.ItemExists("speakers", "note", "o'brien"));
		up.HttpPostFileReceived(Doc(new String[] { "speakers", "note", "o'brien", "0", Now(0), "remove", "" }));
		assertFalse(up.ItemExists("speakers", "note", "o'brien"));

		// A slide item with idx 2: the server remove must match idx as well as table, type and
		// tid.
		up.Add("media", "note", "m1", "2", "store", "slide three");
		up.HttpPostFileReceived(Doc(new String[] { "media", "note", "m1", "2", Now(0), "remove", "" }));
		assertFalse(up.ItemExists("media", "note", "m1", "2"));
	}

	@Test
	public void syncBringsOtherDevicesItemsAndKeepsSyncing() throws Exception {
		// This is posted before the activity exists, so the item is already on the stub when the
		// app's first sync asks for items; its ts is ten seconds old.
		Post(profileUrl, "", "userprofile", Doc(new String[] { "agenda", "like", "s2", "0", Now(-10), "store", "s2" }));
		NowActivity now = Robolectric.buildActivity(NowActivity.class).setup().get();
		UserProfile up = ApplicationData.GetUserProfile(now);
		TestServer.Await(() -> up.ItemExists("agenda", "like", "s2"));
		// A non-empty timestamp setting shows that the first sync completed.
		assertNotEquals("", ApplicationData.GetSettingString("urn:norbera:all:userprofile:ts:val", now));

		ArrayList<String> told = new ArrayList<String>();
		// The handler has an empty type and tid, and the assertions below expect it to hear of
		// items of both types and of different ids.
		up.Register(new UserProfileHandler() {
			public String UserProfileType() { return ""; }
			public String UserProfileTid() { return ""; }
			public void UserProfileUpdate(UserProfileItem item) { told.add(item.GetType() + " " + item.GetTid() + " " + item.GetOper()); }
		});
		up.Add("agenda", "note", "s1", "0", "store", "bring laptop");
		// Three server changes: a remove of the synced like, a new note, and a like whose ts is
		// 100 seconds old.
		Post(profileUrl, "", "userprofile", Doc(new String[] { "agenda", "like", "s2", "0", Now(0), "remove", "s2" },
				new String[] { "agenda", "note", "s2", "0", Now(0), "store", "other note" },
				new String[] { "agenda", "like", "s3", "0", Now(-100), "store", "s3" }));
		// Moves the main looper's clock 30 seconds ahead, running everything posted with a delay
		// up to then; this reaches the next sync without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		TestServer.Await(() -> up.ItemExists("agenda", "note", "s2"));
		assertEquals("other note", up.GetItem("agenda", "note", "s2").GetVal());
		assertFalse(up.ItemExists("agenda", "like", "s2"));
		// The stub returns s3 along with the others, because it filters by when it stored an item
		// rather than by the item's ts, so the test expects the app itself to drop it and not tell
		// the handler.
		assertFalse(up.ItemExists("agenda", "like", "s3"));
		assertTrue(told.contains("like s2 remove"));
		assertTrue(told.contains("note s2 store"));
		assertFalse(told.toString().contains("s3"));
		// Reading back the whole store shows that the app uploaded its local note.
		assertTrue(Post(profileUrl, "", "userprofile", Doc()).contains("val=\"bring laptop\""));
	}

	@Test
	public void syncRetriesWhenTheServerDidNotAnswer() throws Exception {
		// The port is kept so the restarted server matches the URLs already written into the
		// defines.
		int port = server.getAddress().getPort();
		server.stop(0);
		NowActivity now = Robolectric.buildActivity(NowActivity.class).setup().get();
		UserProfile up = ApplicationData.GetUserProfile(now);
		// The real sleep lets the app's background request to the stopped server fail, and idle
		// then runs the failure callback on the main looper.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		server = (HttpServer) Class.forName("EventServer").getMethod("start", int.class, String.class).invoke(null, port, "stubs/files");
		Post(profileUrl, "", "userprofile", Doc(new String[] { "agenda", "like", "s2", "0", Now(0), "store", "s2" }));
		// No retry has run yet, so nothing has fetched the new item.
		assertFalse(up.ItemExists("agenda", "like", "s2"));
		// 30 seconds of looper time must bring a retry of the sync.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		TestServer.Await(() -> up.ItemExists("agenda", "like", "s2"));
	}

	@Test
	public void testModeRunsTheExecuteUrnOnStart() throws Exception {
		// This is set before the activity is built so that test mode is already on at startup.
		ApplicationData.Get(RuntimeEnvironment.getApplication()).EP_APP_TESTMODE = true;
		NowActivity now = Robolectric.buildActivity(NowActivity.class).setup().get();
		UserProfile up = ApplicationData.GetUserProfile(now);
		TestServer.Await(() -> !ApplicationData.GetSettingString("urn:norbera:all:userprofile:ts:val", now).equals(""));
		assertEquals("tester", ApplicationData.GetUsername(now, "urn:norbera:udent:userprofile"));

		// As user tester, posts a START state and an execute URN with an empty idx.
		Post(profileUrl, "tester", "userprofile", Doc(new String[] { "", "test", "state", "0", Now(0), "store", "START" },
				new String[] { "", "test", "execute", "", Now(0), "store", "urn:norbera:all:session:agenda:s1" }));
		// The test relies on the next sync in test mode coming due within 4 seconds of looper
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		TestServer.Await(() -> up.GetItem("", "test", "state") != null);
		assertEquals("RUNNING", up.GetItem("", "test", "state").GetVal());
		assertEquals("urn:norbera:all:session:agenda:s1", up.GetTestURN());
		// Running the URN opens SessionViewActivity with the last URN segment, s1, as its uid.
		Intent started = shadowOf(now).getNextStartedActivity();
		assertEquals(SessionViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("s1", started.getStringExtra("uid"));

		// Given directly, a URN that names no known screen turns the state to FAILURE at once,
		// before any looper time passes.
		up.HttpPostFileReceived(Doc(new String[] { "", "test", "state", "0", Now(0), "store", "START" },
				new String[] { "", "test", "execute", "", Now(0), "store", "urn:norbera:all:nowhere:x:y" }));
		assertEquals("FAILURE", up.GetItem("", "test", "state").GetVal());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Each check posts an empty Doc as tester and reads back all stored items, until the app
		// has uploaded FAILURE and the launch error text; the checked exception is wrapped because
		// BooleanSupplier cannot throw one.
		TestServer.Await(() -> {
			try {
				String reply = Post(profileUrl, "tester", "userprofile", Doc());
				return reply.contains("val=\"FAILURE\"") && reply.contains("val=\"Unable to launch: urn:norbera:all:nowhere:x:y\"");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
