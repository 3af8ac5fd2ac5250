/*
 * Exercises the session detail screen: its list of regions (category, ad, title, location,
 * handouts, speakers, exhibitor, description, sub-sessions, media), its handout buttons, and the
 * screens that taps and buttons start. Open builds the Now screen first, as the app does, then the
 * session screen for a uid. Cell and Press build a fresh view for a position each time, so every
 * check sees the profile's current state rather than a cached view. Tap and Press return the next
 * intent the screen started, and tests read its extras with Extra. Shows compares an image's
 * drawable with a resource by constant state.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionViewActivityTest {

	/** The session screen for uid, opened after the Now screen as the app opens it. */
	static ActivityController<SessionViewActivity> Open(String uid) {
		// The Now screen is built first and discarded; the session screen relies on what the app
		// sets up as it opens.
		Robolectric.buildActivity(NowActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionViewActivity.class).putExtra("uid", uid);
		return Robolectric.buildActivity(SessionViewActivity.class, intent).setup();
	}

	static View Cell(SessionViewActivity a, int pos) {
		// A null convertView and parent make the adapter build a new cell, reflecting current
		// profile data.
		return a.GetListViewAdapter().getView(pos, null, null);
	}

	static String Rows(SessionViewActivity a) {
		return String.join("\n", NowActivityTest.Rows(a));
	}

	static Intent Tap(SessionViewActivity a, int pos) {
		// The position is also passed as the row id; the result is null when the tap started
		// nothing.
		NowActivityTest.Find(a.getWindow().getDecorView(), ListView.class).performItemClick(null, pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Presses the handout button name in a freshly built handouts cell. */
	static Intent Press(SessionViewActivity a, String name) {
		Cell(a, a.GetHandoutsPos()).findViewWithTag(name).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Whether the image view shows drawable res. */
	static boolean Shows(View v, int res) {
		// Two drawables loaded from the same resource share a constant state, so equality here
		// means the same image resource.
		return ((ImageView) v).getDrawable().getConstantState().equals(v.getContext().getDrawable(res).getConstantState());
	}

	static String Extra(Intent i, String key) {
		return i.getStringExtra(key);
	}

	/** Whether a handout button shows drawable res. */
	static boolean ButtonShows(SessionViewActivity a, String name, int res) {
		// A handout button is a group whose first child is its image.
		return Shows(((ViewGroup) Cell(a, a.GetHandoutsPos()).findViewWithTag(name)).getChildAt(0), res);
	}

	@Test
	public void screenShowsSessionAndTogglesScheduleLikeAndNote() throws Exception {
		// The server has the ad list but not its images, so the ad keeps the default image
		Path folder = Files.createTempDirectory("ads");
		// Only ad.xml is served, so the ad list loads but none of its images do.
		Files.copy(Paths.get("stubs/files/ad.xml"), folder.resolve("ad.xml"));
		HttpServer server = TestServer.Start(folder.toString());
		try {
			SessionViewActivity a = Open("s1").get();
			// Added after the screen opened; the fresh cells built by Cell still show them.
			ApplicationData.GetUserProfile().Add("speakers", "note", "sp1", "0", "store", "Ask");
			ApplicationData.GetUserProfile().Add("speakers", "like", "sp2", "0", "store", "true");
			assertEquals("""
					Keynote

					Opening Keynote
					Wednesday, December 16, 2026 | 10:00 AM - 11:00 AM | Hall A | Session S1
					Schedule | Like | Notes | Slides | Map | Near Me | Buy | Share
					Alice Moreau | Dean of Studies | Northwind College | Note | \u2605
					Bruno Keller | Data Engineer | Blue Harbor Labs | Note | \u2605
					Northwind College | Booth 12
					Welcome and the year ahead.
					Sub-Sessions
					Keynote Part One | 2026-12-16  10:00 AM - 10:30 AM | Hall A
					Keynote Part Two | 2026-12-16  10:30 AM - 11:00 AM | Hall A
					Media
					Keynote Slides | Slides of the opening keynote.
					Keynote Recording | Buy the keynote recording.""", Rows(a));
			// Position 0 is the category cell, coloured from the session's category.
			assertEquals(Color.parseColor("#B22222"), ((ColorDrawable) Cell(a, 0).getBackground()).getColor());
			// Note and like marks of the speakers
			assertEquals(View.VISIBLE, Cell(a, 5).findViewWithTag("note").getVisibility());
			assertEquals(View.GONE, Cell(a, 5).findViewWithTag("like").getVisibility());
			assertEquals(View.GONE, Cell(a, 6).findViewWithTag("note").getVisibility());
			assertEquals(View.VISIBLE, Cell(a, 6).findViewWithTag("like").getVisibility());

			// The ad list arrives from AD_URL: one of its ads shows, and a tap opens that ad's URL
			View[] ad = new View[1];
			// Polls until the ad position builds an ImageView, which happens once the ad list has
			// arrived. The cell is kept for the checks below.
			TestServer.Await(() -> (ad[0] = Cell(a, a.GetAdPos())) instanceof ImageView);
			assertTrue(Shows(ad[0], R.drawable.ep_inproduct_ad));
			int color = ((ColorDrawable) ad[0].getBackground()).getColor();
			// The ad's background colour tells which of the two ads was picked, and therefore
			// which anchor its URL must end with.
			String anchor = color == Color.parseColor("#1E6FD0") ? "#exhibits" : "#sponsors";
			assertTrue(color == Color.parseColor("#1E6FD0") || color == Color.parseColor("#E07A1F"));
			assertTrue(Extra(Tap(a, a.GetAdPos()), "url").endsWith("welcome.html" + anchor));

			// Schedule and like toggle in the profile and redraw their buttons
			Press(a, "schedule");
			assertTrue(SessionViewActivity.ScheduleSessionExists("s1"));
			assertTrue(ButtonShows(a, "schedule", R.drawable.handout_schedule_on));
			assertFalse(ButtonShows(a, "schedule", R.drawable.handout_schedule));
			Press(a, "like");
			assertTrue(SessionViewActivity.LikeExists("s1"));
			Press(a, "schedule");
			Press(a, "like");
			assertFalse(SessionViewActivity.ScheduleSessionExists("s1"));
			assertFalse(SessionViewActivity.LikeExists("s1"));

			// Notes opens the note editor; the saved note is what NoteGet and the notes mark show
			Intent notes = Press(a, "notes");
			assertEquals(NotesViewActivity.class.getName(), notes.getComponent().getClassName());
			NotesViewActivity editor = Robolectric.buildActivity(NotesViewActivity.class, notes).setup().get();
			EditText edit = NowActivityTest.Find(editor.getWindow().getDecorView(), EditText.class);
			edit.setText("Bring a laptop");
			editor.getWindow().getDecorView().findViewWithTag("save").performClick();
			assertTrue(editor.isFinishing());
			assertEquals("Bring a laptop", SessionViewActivity.NoteGet("s1"));
			assertTrue(ButtonShows(a, "notes", R.drawable.handout_notes_on));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void tapsAndButtonsOpenTheirScreens() {
		ActivityController<SessionViewActivity> controller = Open("s1");
		SessionViewActivity a = controller.get();
		// Alice Moreau's row opens her URL; Bruno Keller, with no URL, gets a WebActivity built
		// from his name and title as HTML.
		assertEquals("http://northwind.example/alice", Extra(Tap(a, 5), "url"));
		Intent speaker = Tap(a, 6);
		assertEquals(WebActivity.class.getName(), speaker.getComponent().getClassName());
		assertTrue(Extra(speaker, "str").contains("<h1>Bruno Keller</h1><p>Data Engineer</p>"));
		Robolectric.buildActivity(WebActivity.class, speaker).setup();
		assertEquals("http://northwind.example", Extra(Tap(a, 7), "url"));
		// Header rows such as Sub-Sessions and Media start nothing.
		assertNull(Tap(a, 9));
		assertEquals("s1a", Extra(Tap(a, 10), "uid"));
		assertNull(Tap(a, 12));
		assertEquals("http://127.0.0.1:8888/media/keynote", Extra(Tap(a, 13), "url"));

		// Slides opens the session's media URL, and mic opens its store page.
		assertEquals("http://127.0.0.1:8888/media/keynote", Extra(Press(a, "slides"), "url"));
		assertEquals("http://127.0.0.1:8888/store/keynote.html", Extra(Press(a, "mic"), "url"));
		View filter = a.getWindow().getDecorView().findViewWithTag("results:filter");
		assertTrue(Shows(filter, R.drawable.menuab_filter_xml));
		// The filter spans all dates
		a.agendaTable.AddSelector("date", "2026-12-16");
		filter.performClick();
		assertEquals("", a.agendaTable.GetSelectorValue("date"));
		// A selector set while the screen was away narrows the sub-sessions and lights the filter
		a.agendaTable.AddSelector("metaid2", "hands-on");
		controller.pause().resume();
		// After resume, the selector is applied to the list and the filter icon switches to its on
		// state.
		assertEquals(12, a.NumDefinesListViewItems());
		assertTrue(Shows(filter, R.drawable.menuab_filteron_xml));
	}

	@Test
	public void shareMapAndNearMeDescribeTheSession() {
		SessionViewActivity a = Open("s1a").get();
		// Share starts a chooser; the share intent itself is its EXTRA_INTENT.
		Intent share = Press(a, "share").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Keynote Part One", Extra(share, Intent.EXTRA_SUBJECT));
		assertEquals("Keynote Part One\nWednesday, December 16, 2026\n10:00 AM - 10:30 AM\nHall A", Extra(share, Intent.EXTRA_TEXT));
		// A share urn of an id the table lacks still sends the urn
		NorbeRaLaunchFactory.LaunchURN(a, "urn:norbera:all:share:session:nope");
		assertEquals("urn:norbera:all:share:session:nope", Extra(shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT), Intent.EXTRA_TEXT));

		// The map page shows the room name with an image under the app's domain images folder.
		String img = ApplicationData.Get(a).GetDomain(a) + "images/map_hall_a.png";
		assertTrue(Extra(Press(a, "map"), "str").contains("<h1>Hall A</h1><img src=\"" + img + "\"/>"));

		// s1 overlaps 10:00-10:30; s1b starts as it ends and s2 is later
		String near = Extra(Press(a, "nearme"), "str");
		assertTrue(near, near.contains("<p>Opening Keynote | 10:00 AM - 11:00 AM | Hall A</p>"));
		assertFalse(near.contains("Keynote Part Two"));
		assertFalse(near.contains("Data Workshop"));
		// A session that overlaps none: the page says so
		NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(a, a, "2026-12-17", "600", "660", "Hall A");
		assertTrue(Extra(shadowOf(a).getNextStartedActivity(), "str").contains("No sessions at this time."));
	}

	@Test
	public void filterButtonOpensPopoverWhoseTrackEntryPicksAValue() {
		SessionViewActivity a = Open("s1").get();
		a.getWindow().getDecorView().findViewWithTag("results:filter").performClick();
		Dialog popover = ShadowDialog.getLatestDialog();
		// The session screen's popover adds the agenda table's Track and Level entries to the
		// three common ones.
		assertEquals("[Filter by, Liked, With notes, Scheduled, Track, Level]", ResultsWebTest.Texts(popover.getWindow()).toString());

		CheckBox track = EmailNotesTest.Box(popover, "metaid1");
		track.performClick();
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Track", list.getTitle());
		assertEquals("[All, track1, track2]", Arrays.toString(list.getItems()));
		// Picking track2 sets the selector, ticks the box and stores a metaid1_filter item in the
		// profile; picking All below clears all three.
		list.clickOnItem(2);
		assertEquals("track2", a.agendaTable.GetSelectorValue("metaid1"));
		assertTrue(track.isChecked());
		assertTrue(ApplicationData.GetUserProfile().ItemExists("agenda", "metaid1_filter", ""));

		track.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("", a.agendaTable.GetSelectorValue("metaid1"));
		assertFalse(track.isChecked());
		assertFalse(ApplicationData.GetUserProfile().ItemExists("agenda", "metaid1_filter", ""));
	}

	@Test
	public void regionsFollowTheCountsAndButtonsTheDefines() {
		SessionViewActivity a = Open("s2").get();
		// s2 has no exhibitor and no sub-sessions, so those regions are empty.
		assertEquals("""
				Workshop

				Data Workshop
				Wednesday, December 16, 2026 | 1:00 PM - 2:00 PM | Room 101 | Session S2
				Schedule | Like | Notes | Slides | Map | Near Me | Buy | Share
				Bruno Keller | Data Engineer | Blue Harbor Labs | Note | \u2605
				Hands-on data cleaning.
				Media
				Workshop Handout | Exercises for the data workshop.""", Rows(a));
		// Every position is in exactly one region, also with no exhibitor and no sub-session
		for (SessionViewActivity s : new SessionViewActivity[] { a, Open("s1").get() }) {
			for (int pos = 0; pos < s.GetNumSessionCells(); pos++) {
				boolean[] in = { s.CategoryPos(pos), s.AdPos(pos), s.TitlePos(pos), s.LocationPos(pos), s.HandoutsPos(pos),
						s.SpeakerPos(pos), s.ExhibitorPos(pos), s.DescriptionPos(pos), s.SubSessionPos(pos), s.MediaPos(pos) };
				int n = 0;
				for (boolean b : in)
					n += b ? 1 : 0;
				assertEquals("position " + pos, 1, n);
			}
		}
		// With no sub-sessions, the sub-session region is empty and starts where media starts, at
		// 7.
		assertEquals(7, a.GetMediaPos(0));
		assertEquals(a.GetMediaPos(0), a.GetSubSessionPos(0));

		// Without xpub, ext/html media or a maps row the buttons show disabled ...
		for (String name : new String[] { "slides", "map", "nearme", "mic" })
			assertFalse(name, Cell(a, 4).findViewWithTag(name).isEnabled());
		// Notes stays enabled; only buttons that need data the session lacks are disabled.
		assertTrue(Cell(a, 4).findViewWithTag("notes").isEnabled());
		// ... or hide as the defines say
		ApplicationData data = ApplicationData.Get(a);
		data.EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE = true;
		data.EP_HIDE_SCHEDULE_BUTTON = true;
		data.EP_HIDE_ALL_LIKE_HANDOUTS = true;
		data.defines.setProperty("SHARE_HANDOUT_OPTION_ENABLED", "false");
		ArrayList<String> labels = new ArrayList<String>();
		NowActivityTest.Texts(Cell(a, 4), labels);
		assertEquals("[Notes, Buy]", labels.toString());
	}

	@Test
	public void subSessionShowsItsParent() {
		SessionViewActivity parent = Open("s1").get();
		// Position 11 is the second sub-session row, which opens Keynote Part Two.
		Intent intent = Tap(parent, 11);
		SessionViewActivity a = Robolectric.buildActivity(SessionViewActivity.class, intent).setup().get();
		assertEquals("""
				Sub-Session
				Keynote

				Keynote Part Two
				Wednesday, December 16, 2026 | 10:30 AM - 11:00 AM | Hall A | Session S1.2
				Schedule | Like | Notes | Slides | Map | Near Me | Buy | Share
				Bruno Keller | Data Engineer | Blue Harbor Labs | Note | \u2605
				Second half of the keynote.
				Parent Session
				Opening Keynote | 2026-12-16  10:00 AM - 11:00 AM | Hall A""", Rows(a));
		// A sub-session screen puts a Sub-Session label cell first, then the parent's category
		// cell.
		assertEquals(Color.parseColor("#1D2321"), ((ColorDrawable) Cell(a, 0).getBackground()).getColor());
		assertEquals(Color.parseColor("#B22222"), ((ColorDrawable) Cell(a, 1).getBackground()).getColor());
		// Position 9 is the parent row, which opens s1.
		assertEquals("s1", Extra(Tap(a, 9), "uid"));
	}

	@Test
	public void unknownSessionClosesTheScreen() {
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), SessionViewActivity.class).putExtra("uid", "nope");
		// Both an unknown uid and a missing uid finish the screen during create.
		assertTrue(Robolectric.buildActivity(SessionViewActivity.class, unknown).create().get().isFinishing());
		Intent none = new Intent(RuntimeEnvironment.getApplication(), SessionViewActivity.class);
		assertTrue(Robolectric.buildActivity(SessionViewActivity.class, none).create().get().isFinishing());
	}
}
