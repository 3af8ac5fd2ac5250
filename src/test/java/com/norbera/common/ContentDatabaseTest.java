/*
 * Checks, in an in-process app context, that the course database is copied from the bundled asset
 * on first use and replaced when the local copy is not a database. It also checks that a
 * downloaded file is kept only when it validates. Further cases cover the course table's full-name
 * labels for field values and the mapping from language and country codes to AtivLocal locale
 * constants, which are read by reflection from public static fields.
 */
package com.norbera.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentDatabaseTest {

	/**
	 * Path of the local database copy; the tests overwrite it or check that it is absent.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final String local = ApplicationData.GetLocalPath(app, "course_0.jet");

	/**
	 * The asset bytes are served over HTTP as the example of a valid download.
	 */
	private byte[] Asset() throws Exception {
		try (InputStream is = app.getAssets().open("data/course_0.jet")) {
			return is.readAllBytes();
		}
	}

	@Test
	public void firstOpenCopiesAssetAndTablesReadIt() throws Exception {
		// Nothing exists before the first table access, so the lookup below must be what creates
		// the copy.
		assertFalse(new File(local).exists());
		AgendaData session = new AgendaData();
		assertTrue(ApplicationData.GetTable(app, "agenda").GetTableData("s1", session));
		assertEquals("Opening Keynote", session.GetTitle());
		assertTrue(NorbeRaDatabase.Validate(app, "course_0.jet"));
	}

	@Test
	public void corruptLocalCopyIsReplacedAndOpened() throws Exception {
		// Text with no SQLite header makes the next table access replace the file with the asset
		// copy.
		Files.write(Paths.get(local), "not a database, just some text that is no SQLite header".getBytes(UTF_8));
		CourseData course = new CourseData();
		assertTrue(ApplicationData.GetTable(app, "course").GetTableData("c1", course));
		assertEquals("Introduction to Programming", course.GetTitle());
		assertTrue(NorbeRaDatabase.Validate(app, "course_0.jet"));

		// Validate does not repair the file: after this overwrite it reports false, and a missing
		// file also gives false.
		Files.write(Paths.get(local), "garbage again, still not SQLite".getBytes(UTF_8));
		assertFalse(NorbeRaDatabase.Validate(app, "course_0.jet"));
		assertFalse(NorbeRaDatabase.Validate(app, "absent.jet"));
	}

	@Test
	public void downloadKeepsValidFileAndDeletesInvalidOne() throws Exception {
		File served = Files.createTempDirectory("manifest").toFile();
		Files.write(Paths.get(served.getPath(), "course_0.jet"), Asset());
		Files.write(Paths.get(served.getPath(), "bad.jet"), "<html>not a database</html>".getBytes(UTF_8));
		HttpServer server = TestServer.Start(served.getPath());
		try {
			String base = ApplicationData.Get(app).GetDomain(app);
			NorbeRaDatabase good = new NorbeRaDatabase("./course_0.jet", "course_0");
			assertTrue(good.DownloadFile(ApplicationData.GetLocalPath(app, "good.jet"), base, app));
			assertTrue(ManifestItemFactory.FileExistsLocal("good.jet", app));

			// An HTML body fails validation, so DownloadFile returns false and no local file is
			// left.
			NorbeRaDatabase bad = new NorbeRaDatabase("./bad.jet", "bad");
			assertFalse(bad.DownloadFile(ApplicationData.GetLocalPath(app, "bad.jet"), base, app));
			assertFalse(ManifestItemFactory.FileExistsLocal("bad.jet", app));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void courseLabelsAndLocales() {
		NorbeRaTable course = ApplicationData.GetTable(app, "course");
		// A null item gives "All". Matching is case-sensitive, so "CEU" falls to "N/A", and a
		// field with no labels returns the item unchanged.
		assertEquals("All", course.GetFullNameFromFieldItem("metadata1", null));
		assertEquals("Continuing Education", course.GetFullNameFromFieldItem("metadata1", "ceu"));
		assertEquals("Graduate", course.GetFullNameFromFieldItem("metadata1", "grad"));
		assertEquals("Undergraduate", course.GetFullNameFromFieldItem("metadata1", "ugrad"));
		assertEquals("Certificate", course.GetFullNameFromFieldItem("metadata1", "cert"));
		assertEquals("Non-Credit", course.GetFullNameFromFieldItem("metadata1", "noncred"));
		assertEquals("N/A", course.GetFullNameFromFieldItem("metadata1", "CEU"));
		assertEquals("grad", course.GetFullNameFromFieldItem("categoryid", "grad"));

		// Each case holds a language, a country (null when unused) and the name of the expected
		// constant. Bibliographic and terminology codes such as dut and nld map alike, and unknown
		// pairs fall back to EN_US.
		String[][] cases = { { "eng", "USA", "EN_US" }, { "eng", "CAN", "EN_CA" }, { "eng", "AUS", "EN_AU" }, { "eng", "GBR", "EN_GB" },
				{ "eng", "IRL", "EN_US" }, { "por", "BRA", "PT_BR" }, { "por", "PRT", "PT" }, { "dut", null, "NL" }, { "nld", null, "NL" },
				{ "fre", "CAN", "FR_CA" }, { "fra", "FRA", "FR" }, { "ger", null, "DE" }, { "deu", null, "DE" }, { "ita", null, "IT" },
				{ "jpn", null, "JA" }, { "kor", null, "KO" }, { "rus", null, "RU" }, { "chi", null, "ZH_CN" }, { "zho", null, "ZH_CN" },
				{ "spa", "MEX", "ES_MX" }, { "spa", "ESP", "ES" }, { "swe", null, "SV" }, { "jav", "IDN", "EN_US" }, { "xyz", "USA", "EN_US" } };
		for (String[] c : cases)
			assertEquals(c[0] + "/" + c[1], Locale(c[2]), AtivLocal.GetLocale(c[0], c[1]));
	}

	/**
	 * A missing field fails the test instead of returning a value.
	 */
	private static int Locale(String name) {
		try {
			return AtivLocal.class.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
