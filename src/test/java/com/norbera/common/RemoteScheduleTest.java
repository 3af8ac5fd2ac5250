/*
 * Drives the session screen's schedule button against a local test server to check remote schedule
 * sync in its two forms: the calendar-file manager and the ScheduleSync XML manager. Each test
 * opens the app through Session, then presses schedule with PressSchedule and steps through
 * warning and login dialogs with Dialog and Click. It then waits with TestServer.Await for the
 * agenda or the server copy to change. Told taps the manager's callback to record each true or
 * false result. The managers keep once-per-process static flags, so first-use tests reset them by
 * reflection with SetStatic before building any screen.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteScheduleTest {
	/**
	 * Key under which ApplicationData stores the schedule username and password; also passed when
	 * reading them back.
	 */
	static final String ICS = "urn:norbera:udent:ics";
	HttpServer server;
	String root;
	Properties defines;
	UserProfile up;

	@Before
	public void start() throws Exception {
		// A fresh server per test serves stubs/files and keeps uploaded calendars; stop in the
		// After method shuts it down so the next test can start its own.
		server = TestServer.Start("stubs/files");
		defines = ApplicationData.Get(RuntimeEnvironment.getApplication()).defines;
		// Base address of the test server, read from the app's defines; every upload and download
		// in these tests is root plus an ics path.
		root = defines.getProperty("ROOT_DOMAIN");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Starts the app (which creates the user profile), then the session screen of uid. */
	SessionViewActivity Session(String uid) {
		// The Now screen is built first because building it creates the user profile; up keeps
		// that profile so tests can check agenda items directly.
		up = ApplicationData.GetUserProfile(Robolectric.buildActivity(NowActivity.class).setup().get());
		return Robolectric.buildActivity(SessionViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SessionViewActivity.class).putExtra("uid", uid)).setup().get();
	}

	/**
	 * Builds each list cell fresh with getView and clicks the first one that holds a view tagged
	 * schedule; throws AssertionError when no cell has one.
	 */
	static void PressSchedule(SessionViewActivity a) {
		ListView list = NowActivityTest.Find(a.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View button = list.getAdapter().getView(i, null, list).findViewWithTag("schedule");
			if (button != null) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError("no schedule button");
	}

	static AlertDialog Dialog() {
		// Runs the main looper's pending work first so that a dialog shown by a posted task
		// exists. Returns null when no alert dialog has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void Click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling after the click lets the button's follow-up, such as the next dialog or a toast,
		// happen before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String Calendar(String user) throws Exception {
		// Reads back the user's calendar as the server holds it, by posting to the ics/download
		// endpoint.
		return UserProfileTest.Post(root + "ics/download", user, "x", "");
	}

	static String Vcal(String... uids) {
		StringBuilder sb = new StringBuilder("BEGIN:VCALENDAR\nVERSION:2.0\n");
		for (String uid : uids)
			sb.append("BEGIN:VEVENT\nUID:norbera_demo2026_").append(uid).append("@web.example\nEND:VEVENT\n");
		return sb.append("END:VCALENDAR").toString();
	}

	/** Records what the screen's schedule manager tells the screen, still passing it on. */
	static ArrayList<Boolean> Told(SessionViewActivity a) {
		// Each result is recorded and then still handed to IcsManagerUpdated, so the screen reacts
		// as it would without the hook.
		ArrayList<Boolean> told = new ArrayList<Boolean>();
		IcsManagerHandler h = r -> {
			told.add(r);
			a.IcsManagerUpdated(r);
		};
		// The screen's manager is either kind, depending on the defines, and the cast picks the
		// one in use to replace its handler.
		if (a.icsManager instanceof IcsManager)
			((IcsManager) a.icsManager).icsMgrhandler = h;
		else
			((ScheduleSyncManager) a.icsManager).icsMgrhandler = h;
		return told;
	}

	/** The managers' once-per-process flags outlive a test; first-use tests set them back. */
	static void SetStatic(Class<?> c, String name, boolean value) throws Exception {
		// setBoolean gets null as its target because the field is static.
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.setBoolean(null, value);
	}

	@Test
	public void icsFirstUseWarnsLogsInDownloadsAndUploadsMergedSchedule() throws Exception {
		// Resetting both flags makes this press behave as the first one in the process: the
		// warning shows and a download follows.
		SetStatic(IcsManager.class, "warningMsgDisplayed", false);
		SetStatic(IcsManager.class, "downloadSchedule", true);
		// The server already holds ann's calendar with session s2 before the app logs in.
		UserProfileTest.Post(root + "ics/upload", "ann", "ics", Vcal("s2_ann"));
		SessionViewActivity session = Session("s1");
		PressSchedule(session);
		// The press adds s1 to the local agenda at once, before any dialog.
		assertTrue(up.ItemExists("agenda", "schedule", "s1"));
		AlertDialog warning = Dialog();
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("Would you like to download your schedule?"));
		Click(warning, DialogInterface.BUTTON_POSITIVE);

		AlertDialog login = Dialog();
		assertEquals("Schedule login", shadowOf(login).getTitle());
		ViewGroup fields = (ViewGroup) shadowOf(login).getView();
		((EditText) fields.getChildAt(0)).setText("ann");
		((EditText) fields.getChildAt(1)).setText("pw");
		// The login view's first two children are the username and password fields; accepting
		// stores the username under the ICS key.
		Click(login, DialogInterface.BUTTON_POSITIVE);
		assertEquals("ann", ApplicationData.GetUsername(session, ICS));

		TestServer.Await(() -> up.ItemExists("agenda", "schedule", "s2"));
		assertTrue(ShadowToast.showedToast("Schedule Received ..."));
		// Done once the server copy holds both the local s1 and the downloaded s2, which shows the
		// merged schedule was uploaded. The checked exception is rethrown unchecked because the
		// lambda cannot throw it.
		TestServer.Await(() -> {
			try {
				String ics = Calendar("ann");
				return ics.contains("UID:norbera_demo2026_s1_ann@") && ics.contains("UID:norbera_demo2026_s2_ann@");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void icsSlaveModeDropsSessionsNotOnServerAndSendsNothing() throws Exception {
		// In Slave mode the server's calendar wins: the local s1 that the server lacks must go,
		// the server's s2 and s1a must appear, and nothing is uploaded.
		defines.setProperty("EP_ICS_MODE", "Slave");
		ApplicationData.SetUsername(RuntimeEnvironment.getApplication(), ICS, "bob");
		ApplicationData.SetPassword(RuntimeEnvironment.getApplication(), ICS, "pw");
		String web = Vcal("s2_bob", "s1a_bob");
		UserProfileTest.Post(root + "ics/upload", "bob", "ics", web);
		SessionViewActivity session = Session("s2");
		// s1 is added only locally, after the screen opens, so Slave mode has a session to drop.
		up.Add("agenda", "schedule", "s1", "0", "store", "s1");
		ArrayList<Boolean> told = Told(session);
		PressSchedule(session);
		TestServer.Await(() -> !up.ItemExists("agenda", "schedule", "s1"));
		assertEquals("[true]", told.toString());
		assertTrue(up.ItemExists("agenda", "schedule", "s2"));
		assertTrue(up.ItemExists("agenda", "schedule", "s1a"));
		// The pause gives any upload time to arrive; the server copy still equal to web shows that
		// nothing was sent.
		Thread.sleep(200);
		assertEquals(web, Calendar("bob"));
	}

	@Test
	public void icsDisabledDoesNothingAndFailedDownloadAsksLoginAgain() throws Exception {
		defines.setProperty("EP_ICS_MODE", "Slave");
		// With the feature disabled, the press only toggles s2 locally and no dialog appears.
		defines.setProperty("EP_ICS_ENABLED", "Disabled");
		SessionViewActivity session = Session("s2");
		PressSchedule(session);
		assertTrue(up.ItemExists("agenda", "schedule", "s2"));
		assertNull(Dialog());

		defines.setProperty("EP_ICS_ENABLED", "Remote");
		// A download URL the server does not serve makes the download fail. The test expects false
		// reported, an Invalid login toast, and the login dialog shown again.
		defines.setProperty("EP_ICS_DOWNLOAD_URL", root + "ics/missing");
		ApplicationData.SetUsername(session, ICS, "ann");
		ArrayList<Boolean> told = Told(session);
		PressSchedule(session);
		TestServer.Await(() -> ShadowToast.showedToast("Invalid login!"));
		assertEquals("[false]", told.toString());
		assertEquals("Schedule login", shadowOf(Dialog()).getTitle());
		assertTrue(Dialog().isShowing());
	}

	/**
	 * Builds a ScheduleSync reply with ts and lastTs both set to lastTs. When id is null the item
	 * is left out. For example, SyncDoc("demo2026", "0", "false", "store", "s2") carries one store
	 * item for s2, stamped with UserProfileTest.Now(0).
	 */
	static String SyncDoc(String confid, String lastTs, String err, String oper, String id) {
		return "<ScheduleSync confid=\"" + confid + "\" ts=\"" + lastTs + "\" lastTs=\"" + lastTs + "\" err=\"" + err + "\">"
				+ (id == null ? "" : "<Item oper=\"" + oper + "\" ts=\"" + UserProfileTest.Now(0) + "\" id=\"" + id + "\"/>") + "</ScheduleSync>";
	}

	@Test
	public void scheduleSyncPostsChangesAndAppliesServerItems() throws Exception {
		// This define makes the screen use ScheduleSyncManager instead of the calendar manager.
		defines.setProperty("EP_SCHEDULE_SYNC", "true");
		ApplicationData.SetUsername(RuntimeEnvironment.getApplication(), ICS, "cat");
		// The server starts with a store item for s2 for user cat.
		UserProfileTest.Post(root + "ics/upload", "cat", "schedulesync", SyncDoc("demo2026", "0", "false", "store", "s2"));
		SessionViewActivity session = Session("s1");
		ArrayList<Boolean> told = Told(session);
		PressSchedule(session);
		TestServer.Await(() -> up.ItemExists("agenda", "schedule", "s2"));
		assertEquals("[true]", told.toString());
		// After the sync, the saved server timestamp is later than TS_2000, and tslocal equals the
		// ts of the local s1 item.
		assertTrue(Long.parseLong(ApplicationData.GetSettingString("urn:norbera:all:schedulesync:ts:val", session)) > ScheduleSyncManager.TS_2000);
		assertEquals(up.GetItem("agenda", "schedule", "s1").GetTS(),
				ApplicationData.GetSettingString("urn:norbera:all:schedulesync:tslocal:val", session));
		// Posting a document with no item returns the server's items; s1 among them shows that the
		// app posted its local change.
		assertTrue(UserProfileTest.Post(root + "ics/upload", "cat", "schedulesync", SyncDoc("demo2026", "0", "false", null, null))
				.contains("id=\"s1\""));

		// A second sync, with a new manager and no new local change, leaves tslocal unchanged.
		ArrayList<Boolean> again = new ArrayList<Boolean>();
		new ScheduleSyncManager(session, again::add).Sync();
		TestServer.Await(() -> again.size() == 1);
		assertEquals(up.GetItem("agenda", "schedule", "s1").GetTS(),
				ApplicationData.GetSettingString("urn:norbera:all:schedulesync:tslocal:val", session));
	}

	@Test
	public void scheduleSyncLoginCancelAndRejectedReplies() throws Exception {
		// Reset so the first-use warning dialog shows on this press.
		SetStatic(ScheduleSyncManager.class, "warningMsgDisplayed", false);
		defines.setProperty("EP_SCHEDULE_SYNC", "true");
		SessionViewActivity session = Session("s1");
		PressSchedule(session);
		// Accepting the warning syncs with no username stored, which the server rejects; the login
		// dialog then follows the toast.
		Click(Dialog(), DialogInterface.BUTTON_POSITIVE);
		TestServer.Await(() -> ShadowToast.showedToast("Invalid login, please try again."));
		AlertDialog login = Dialog();
		assertEquals("Schedule login", shadowOf(login).getTitle());
		Click(login, DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the login leaves the username unset.
		assertEquals("not set", ApplicationData.GetUsername(session, ICS));

		ScheduleSyncManager sync = (ScheduleSyncManager) session.icsManager;
		ArrayList<Boolean> told = Told(session);
		String now = UserProfileTest.Now(0);
		// A reply for another confid, and one whose timestamp is only TS_2000, are both rejected:
		// false is reported twice, s2 is not stored, and no server timestamp is saved.
		sync.HttpPostFileReceived(SyncDoc("other", now, "false", "store", "s2"));
		sync.HttpPostFileReceived(SyncDoc("demo2026", String.valueOf(ScheduleSyncManager.TS_2000), "false", "store", "s2"));
		assertEquals("[false, false]", told.toString());
		assertFalse(up.ItemExists("agenda", "schedule", "s2"));
		assertEquals("", ApplicationData.GetSettingString("urn:norbera:all:schedulesync:ts:val", session));
		// A reply with err true still applies its remove of s1 but does not save its timestamp.
		sync.HttpPostFileReceived(SyncDoc("demo2026", now, "true", "remove", "s1"));
		assertFalse(up.ItemExists("agenda", "schedule", "s1"));
		assertEquals("", ApplicationData.GetSettingString("urn:norbera:all:schedulesync:ts:val", session));
		// A valid reply stores s2 and saves its timestamp as the last server ts.
		sync.HttpPostFileReceived(SyncDoc("demo2026", now, "false", "store", "s2"));
		assertTrue(up.ItemExists("agenda", "schedule", "s2"));
		assertEquals(now, ApplicationData.GetSettingString("urn:norbera:all:schedulesync:ts:val", session));
	}
}
