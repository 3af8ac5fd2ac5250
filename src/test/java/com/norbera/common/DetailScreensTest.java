/*
 * Drives the course and K12 detail screens from URNs through NorbeRaLaunchFactory and checks the
 * texts of their list rows and the intents their taps and buttons start. Start launches from a
 * bare activity and builds the screen from the captured intent. Tap and Press then take the next
 * intent that screen started, so each call sees only the launch its own click caused. A further
 * test adds sections straight into the local database copy to check the org selector, the fee
 * format and the credit range.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	/** Starts the screen NorbeRaLaunchFactory.LaunchURN opens for the urn. */
	static <T extends Activity> T Start(Class<T> screen, String urn) {
		// A plain activity is enough to launch from; Robolectric records the started intent
		// without running it.
		Activity from = Robolectric.buildActivity(Activity.class).get();
		assertTrue(NorbeRaLaunchFactory.LaunchURN(from, urn));
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The URN must resolve to the expected screen class before that screen is built with the
		// same intent and taken through setup.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps list row pos and returns the screen it started (null when none). */
	static Intent Tap(Activity a, int pos) {
		ListView list = NowActivityTest.Find(a.getWindow().getDecorView(), ListView.class);
		// Builds the row view fresh and clicks it, as a user tap on a list row does.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Presses the handout button tagged name in list row pos. */
	static Intent Press(Activity a, int pos, String name) {
		ListView list = NowActivityTest.Find(a.getWindow().getDecorView(), ListView.class);
		// The button is found by its tag inside a freshly built view of that row.
		list.getAdapter().getView(pos, null, list).findViewWithTag(name).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void courseScreenShowsCourseAndSectionsAndOpensTheirLinks() {
		CourseDetailActivity course = Start(CourseDetailActivity.class, "urn:norbera:all:course:course:c1");
		ArrayList<String> rows = NowActivityTest.Rows(course);
		// Six fixed rows, then one row per section; the second section's row carries its fees and
		// dates.
		assertEquals(8, rows.size());
		assertEquals(Arrays.asList("Computer Science", "", "Introduction to Programming",
				"Type: ugrad | Course Credits: 3 | Calendar: Fall 2026", "Northwind College",
				"Subject: Computer Science\n \nProgramming basics with small projects."), rows.subList(0, 6));
		assertEquals("Section Number: 002 | Email | Web |   In-District Fee: $150\n  In-State Fee: $250\n  Out-of-State Fee: $350\n"
				+ "  Course Starts On: 9/2/26\n  Course Ends On: 12/16/26\n  Registration Starts: 6/1/26\n  Registration Deadline: 8/26/26", rows.get(7));

		assertEquals("http://northwind.example", Tap(course, 4).getStringExtra("url"));
		// The email button in the second section's row builds a SENDTO intent whose body names the
		// course and that section's id.
		Intent email = Press(course, 7, "email");
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:info@northwind.example", email.getDataString());
		assertEquals("Request Info on Course: Introduction to Programming Section: sec2", email.getStringExtra(Intent.EXTRA_TEXT));
		// The first section's web link carries both the course id and the section id in its query.
		Intent web = Press(course, 6, "url");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.catalog.example/catalog/displaycourse.php?cid=c1&sid=sec1", web.getStringExtra("url"));
	}

	/** Credits show a range only when they differ; sections keep to the course table's org; fees need three parts. */
	@Test
	public void courseCreditRangeOrgSelectorAndFeeRule() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The selector limits sections to the given org, so the row inserted for another org is
		// left out.
		ApplicationData.GetTable(ctx, "course").AddSelector("org", "Lakeside Institute");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ApplicationData.GetLocalPath(ctx, "course_0.jet"), null, SQLiteDatabase.OPEN_READWRITE);
		// Only the first value has exactly three "/"-separated parts. The others, including a
		// trailing empty part and the empty string, show no fee lines.
		String[] fees = {"10/20/30", "10/20", "10/20/30/40", "10/20/", ""};
		for (int i = 0; i < fees.length; i++)
			db.execSQL("INSERT INTO section VALUES (?, 'ED050', 'Lakeside Institute', ?, '', '', ?, '2026-07-01 09:00:00', '', '', '')",
					new Object[] {"t" + i, "00" + i, fees[i]});
		db.execSQL("INSERT INTO section VALUES ('t9', 'ED050', 'Northwind College', '009', '', '', '1/2/3', '', '', '', '')");
		db.close();

		ArrayList<String> rows = NowActivityTest.Rows(Start(CourseDetailActivity.class, "urn:norbera:all:course:course:c3"));
		// Six fixed rows plus one per inserted section of the selected org.
		assertEquals(6 + fees.length, rows.size());
		assertEquals("Section Number: 000 | Email | Web |   In-District Fee: $10\n  In-State Fee: $20\n  Out-of-State Fee: $30\n"
				+ "  Course Starts On: 7/1/26\n  Course Ends On:   Registration Starts:   Registration Deadline: ", rows.get(6));
		for (int i = 1; i < fees.length; i++)
			assertTrue(rows.get(6 + i), rows.get(6 + i).startsWith("Section Number: 00" + i + " | Email | Web |   Course Starts On: 7/1/26"));

		rows = NowActivityTest.Rows(Start(CourseDetailActivity.class, "urn:norbera:all:course:course:c2"));
		// Course c2 has differing credits, so they show as a range.
		assertEquals("Type: grad | Course Credits: 3 - 4 | Calendar: Spring 2027", rows.get(3));
		assertEquals(6, rows.size());
	}

	@Test
	public void k12ScreenFillsCellsAndOpensLinks() throws Exception {
		K12DetailActivity k12 = Start(K12DetailActivity.class, "urn:norbera:all:k12:k12:k1");
		assertEquals(Arrays.asList("Math", "", "Algebra I", "Credits: 1 | Cost: $250 | Level: High School | Calendar: Fall 2026",
				"Lakeside Institute", "", "Subject: Math\n \nAdditional Required Resources: \nGraphing calculator\n \n"
						+ "Course Description: \nLinear equations and functions.\n \n", "Course Syllabus", "Alignment Document"),
				NowActivityTest.Rows(k12));

		String docs = "http://docs.google.com/gview?embedded=true&url=http://www.k12-courses.example/uploads/";
		// Row 5 opens registration with the course id in the query.
		assertEquals("https://secure.k12-courses.example/registration_path.php?cid=k1", Tap(k12, 5).getStringExtra("url"));
		// Document links open through a viewer URL that embeds the file's upload address.
		assertEquals(docs + "algebra1_syllabus.pdf", Tap(k12, 7).getStringExtra("url"));
		assertEquals(docs + "algebra1_alignment.pdf", Tap(k12, 8).getStringExtra("url"));

		// Row 1 is the ad slot; with no ad file, a tap on it starts nothing.
		assertNull(Tap(k12, 1));
		FileWriter ad = new FileWriter(ApplicationData.GetLocalPath(k12, "ad.xml"));
		// Once an ad file with a URL exists, the same row opens that URL in WebActivity.
		ad.write("<ad><Ad id=\"1\"><URL s=\"http://127.0.0.1:8888/sponsor.html\"/><Img s=\"ad1.png\" c=\"#FFFFFF\" w=\"320\" h=\"80\"/></Ad></ad>");
		ad.close();
		Intent web = Tap(k12, 1);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8888/sponsor.html", web.getStringExtra("url"));
	}
}
