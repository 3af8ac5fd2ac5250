package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NowActivityTest {

	/** The texts of a view tree, depth first. */
	static void Texts(View v, ArrayList<String> out) {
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
		assertEquals(2, rows.size());
		assertEquals("Alerts", rows.get(0));
		assertTrue(rows.get(1).startsWith("Welcome to the event"));
	}
}
