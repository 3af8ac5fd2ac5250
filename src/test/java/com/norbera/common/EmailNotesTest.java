/*
 * Covers two users of the user profile. The first test stores notes and likes across several
 * tables, plus contact and layout files, then builds the notes report and checks its HTML in full.
 * The report has one table per section, marks liked items with a star entity, and takes section
 * headings from layout tab titles. The second test opens the session filter popover and checks
 * that switching the like filter narrows or restores the agenda table and is kept in the profile.
 * It also checks that a filter with nothing stored warns and stays off.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailNotesTest {

	/**
	 * Writes xml into the app's local file of that name, which the report and layout code read.
	 */
	static void Write(Activity activity, String name, String xml) throws Exception {
		try (FileWriter w = new FileWriter(ApplicationData.GetLocalPath(activity, name))) {
			w.write(xml);
		}
	}

	@Test
	public void reportListsNotesAndLikesOfEveryTable() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserProfile profile = ApplicationData.GetUserProfile(activity);
		// The session like goes through SessionViewActivity. The other items go straight into the
		// profile as table, type, id, index, operation and value.
		SessionViewActivity.LikeAdd("s1");
		profile.Add("agenda", "note", "s1", "0", "store", "Bring <b>laptop</b>\nand pen");
		profile.Add("speakers", "note", "sp1", "0", "store", "Ask about exams");
		profile.Add("speakers", "like", "sp2", "0", "store", "true");
		profile.Add("members", "like", "mb1", "0", "store", "true");
		profile.Add("exhibitors", "note", "ex1", "0", "store", "Visit");
		profile.Add("media", "like", "m1", "0", "store", "true");
		// Index 2 ties this note to the third slide of the media item, as the expected report
		// shows.
		profile.Add("media", "note", "m1", "2", "store", "slide three");
		profile.Add("media", "like", "m2", "0", "store", "true");
		// Only the second contact appears in the expected report below.
		Write(activity, "contacts.xml", "<contacts><Contact><FirstName s=\"Me\"/></Contact><Contact><FirstName s=\"Eve\"/>"
				+ "<LastName s=\"Ray\"/><Org s=\"Acme\"/><Phone s=\"555\"/></Contact></contacts>");
		// Tab titles rename sections: the Expo tab turns the exhibitors heading into "Booths
		// Notes", and the Members tab turns the members heading into "People Notes".
		Write(activity, "layout.xml", "<layout><Tab><Activity s=\"Expo\"/><Title s=\"Booths\"/></Tab>"
				+ "<Tab><Activity s=\"Members\"/><Title s=\"People\"/></Tab></layout>");

		// As README.md shows
		EmailNotes notes = new EmailNotes(activity);
		// email builds the report that GetEmail returns, so it must run before the launch.
		notes.email(activity);
		NorbeRaLaunchFactory.LaunchEmailActivity(activity, activity, "",
				ApplicationData.GetDefine(activity, "EP_EMAIL_REPORT_TITLE"), notes.GetEmail());
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("My Event Notes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String html = mail.getStringExtra(Intent.EXTRA_TEXT);

		// Breaking the one-line HTML before each row tag lets it be compared line by line. Angle
		// brackets in notes come out escaped, and newlines become br tags.
		assertEquals("""
				<html><body><h2>My Event Notes: </h2><table>
				<tr><th align="left">Sessions Notes</th></tr>
				<tr><td><b>Opening Keynote &#9733</b><br/>Alice Moreau Bruno Keller </td></tr>
				<tr><td>Bring &lt;b&gt;laptop&lt;/b&gt;<br/>and pen</td></tr></table><table>
				<tr><th align="left">Speakers Notes</th></tr>
				<tr><td><b>Alice Moreau</b><br/>Dean of Studies</td></tr>
				<tr><td>URL: <a href="http://northwind.example/alice">http://northwind.example/alice</a></td></tr>
				<tr><td>Email: <a href="mailto:alice@northwind.example">alice@northwind.example</a></td></tr>
				<tr><td><br/>Ask about exams</td></tr>
				<tr><td><b>Bruno Keller &#9733</b><br/>Data Engineer</td></tr>
				<tr><td>Email: <a href="mailto:bruno@blueharbor.example">bruno@blueharbor.example</a></td></tr>
				<tr><td></td></tr></table><table>
				<tr><th align="left">People Notes</th></tr>
				<tr><td><b>Carla Ngata &#9733</b><br/>Member</td></tr>
				<tr><td>Email: <a href="mailto:carla@lakeside.example">carla@lakeside.example</a></td></tr>
				<tr><td></td></tr></table><table>
				<tr><th align="left">Booths Notes</th></tr>
				<tr><td><b>Northwind College</b></td></tr>
				<tr><td>URL: <a href="http://northwind.example">http://northwind.example</a></td></tr>
				<tr><td>Email: <a href="mailto:info@northwind.example">info@northwind.example</a></td></tr>
				<tr><td><br/>Visit</td></tr></table><table>
				<tr><th align="left">Slides Notes</th></tr>
				<tr><td><b>Keynote Slides &#9733</b><br/>Slides of the opening keynote.</td></tr>
				<tr><td><img src="http://127.0.0.1:8888/media/keynote/OEBPS/images/slide1.png" alt="Slide 1"/><br/><b>Slide 1</b><br/></td></tr>
				<tr><td><img src="http://127.0.0.1:8888/media/keynote/OEBPS/images/slide3.png" alt="Slide 3"/><br/><b>Slide 3</b><br/>slide three</td></tr>
				<tr><td><b>Keynote Recording &#9733</b><br/>Buy the keynote recording.</td></tr>
				<tr><td><img src="http://127.0.0.1:8888/store/keynote.html/OEBPS/images/slide1.png" alt="Slide 1"/><br/><b>Slide 1</b><br/></td></tr></table><table>
				<tr><th align="left">Contacts Notes</th></tr>
				<tr><td><b>Eve Ray</b></td></tr>
				<tr><td>Organization: Acme</td></tr>
				<tr><td>Phone: 555</td></tr></table></body></html>""", html.replace("<tr>", "\n<tr>"));
		// A second report is built afresh, not appended
		notes.email(activity);
		// A second build must give identical text, which shows the report is reset rather than
		// appended to.
		assertEquals(html, notes.GetEmail());
	}

	@Test
	public void popoverLikeFilterRestrictsAndClearsTheTable() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApplicationData.GetUserProfile(activity);
		SessionViewActivity.LikeAdd("s2");
		NorbeRaTable agenda = ApplicationData.GetTable(activity, "agenda");
		// Four sessions are listed before any filter applies.
		assertEquals(4, agenda.GetNumItems());

		// As the screens' filter buttons open it
		boolean[] updated = { false };
		// The intersection cast lets one lambda serve as both handler types.
		assertTrue(NorbeRaLaunchFactory.LaunchURN(activity, ApplicationData.Get(activity).EP_SESSION_FILTER_URN,
				(NorbeRaLaunchFactoryHandler & PopoverViewHandler) () -> updated[0] = true));

		Dialog dialog = ShadowDialog.getLatestDialog();
		// Filter rows are found by their tags; each row holds its icon as the first child and a
		// checkbox as the second.
		assertTrue(SessionViewActivityTest.Shows(Row(dialog, "metaid1").getChildAt(0), R.drawable.menu_filter));
		CheckBox like = Box(dialog, "like");
		assertFalse(like.isChecked());

		like.performClick();
		assertTrue(updated[0]);
		// Only the one liked session remains.
		assertEquals(1, agenda.GetNumItems());
		// The state is kept in the profile: a new popover finds it on and restricts the table again
		agenda.ClearWhereIn();
		ArrayList<Boolean> stored = new ArrayList<>();
		EPPopoverView.FillFilters(activity, "agenda", new ArrayList<>(Arrays.asList("like", "note", "schedule")), new ArrayList<>(), new ArrayList<>(), stored);
		// The flags follow the order of the names passed in: like on, note and schedule off.
		assertEquals("[true, false, false]", stored.subList(0, 3).toString());
		assertEquals(1, agenda.GetNumItems());

		like.performClick();
		assertEquals(4, agenda.GetNumItems());
		// Turning the filter off removes the stored like_filter item as well as the restriction.
		assertFalse(ApplicationData.GetUserProfile().ItemExists("agenda", "like_filter", ""));

		// A filter with no stored items says so and stays off
		CheckBox note = Box(dialog, "note");
		note.performClick();
		// No agenda notes are stored, so the box refuses to check and the table stays whole.
		assertEquals("No Matching Items", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(note.isChecked());
		assertEquals(4, agenda.GetNumItems());
	}

	static ViewGroup Row(Dialog dialog, String name) {
		return (ViewGroup) dialog.getWindow().getDecorView().findViewWithTag(name);
	}

	/**
	 * The checkbox is the row's second child.
	 */
	static CheckBox Box(Dialog dialog, String name) {
		return (CheckBox) Row(dialog, name).getChildAt(1);
	}
}
