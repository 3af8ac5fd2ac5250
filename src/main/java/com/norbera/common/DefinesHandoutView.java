/*
 * Buttons are collected through the Add methods, and BuildView then lays them out in one row of
 * equal widths. Each HandoutButton keeps its own state and ImageView, and redraws its icon after
 * the handler returns a new state. A button added after BuildView does not appear in the row
 * already built. The labels are fixed English words, and "mic" is labelled "Buy".
 */
package com.norbera.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row of handout buttons (schedule, like, notes, slides, map, ...). Each shows its drawable
 * ("handout_<name>", "_on" when its state is 1 and such a drawable exists) over a word label; a
 * press passes name, state and item index to the handler and takes the returned state.
 */
public class DefinesHandoutView extends DefinesView {

	private final DefinesHandoutViewHandler handler;
	/**
	 * Buttons appear left to right in the order they were added.
	 */
	private final ArrayList<HandoutButton> buttons = new ArrayList<HandoutButton>();

	public DefinesHandoutView(Context ctx, DefinesHandoutViewHandler h) {
		handler = h;
	}

	/** One button: its name, label, state (1 on, 0 off) and the item index passed back. */
	public class HandoutButton {
		final String name, label;
		final boolean enabled;
		/**
		 * itemIndex stays -1 unless it is set; of the Add methods here, only AddUrl sets it.
		 */
		int state, itemIndex = -1;
		/**
		 * Assigned in Build; Draw is called only after that, from Build and from the click
		 * listener.
		 */
		ImageView image;

		HandoutButton(String name, String label, boolean enabled, int state) {
			this.name = name;
			this.label = label;
			this.enabled = enabled;
			this.state = state;
		}

		public void SetItemIndex(int index) {
			itemIndex = index;
		}

		View Build(Context ctx) {
			LinearLayout cell = new LinearLayout(ctx);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setTag(name);
			image = NorbeRaViewFactory.Icon(ctx, 32);
			Draw(ctx);
			cell.addView(image);
			TextView tv = NewText(ctx, label, 11);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.addView(tv);
			cell.setEnabled(enabled);
			if (enabled) {
				cell.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (handler != null) {
							// The handler decides the new state, and the icon is redrawn to match;
							// with a null handler a press changes nothing.
							state = handler.OnHandoutButtonClick(name, state, itemIndex);
							Draw(v.getContext());
						}
					}
				});
			}
			else {
				// A disabled cell is dimmed and gets no listener, so pressing it does nothing.
				cell.setAlpha(0.5f);
			}
			return cell;
		}

		void Draw(Context ctx) {
			// For "like" with state 1, "handout_like_on" is tried first, then "handout_like" if
			// that is 0; if neither exists, the image is left as it was.
			int res = state == 1 ? ApplicationData.GetDrawableResource("handout_" + name + "_on", ctx) : 0;
			if (res == 0)
				res = ApplicationData.GetDrawableResource("handout_" + name, ctx);
			if (res != 0)
				image.setImageResource(res);
		}
	}

	private HandoutButton Add(String name, String label, boolean enabled, int state) {
		HandoutButton b = new HandoutButton(name, label, enabled, state);
		buttons.add(b);
		return b;
	}

	public HandoutButton AddSchedule(Context ctx, boolean enabled, int state) {
		return Add("schedule", "Schedule", enabled, state);
	}

	public HandoutButton AddLike(Context ctx, boolean enabled, int state) {
		return Add("like", "Like", enabled, state);
	}

	public HandoutButton AddNotes(Context ctx, boolean enabled, int state) {
		return Add("notes", "Notes", enabled, state);
	}

	public HandoutButton AddSlides(Context ctx, boolean enabled) {
		return Add("slides", "Slides", enabled, 0);
	}

	public HandoutButton AddMap(Context ctx, boolean enabled) {
		return Add("map", "Map", enabled, 0);
	}

	public HandoutButton AddNearMe(Context ctx, boolean enabled) {
		return Add("nearme", "Near Me", enabled, 0);
	}

	public HandoutButton AddMic(Context ctx, boolean enabled) {
		return Add("mic", "Buy", enabled, 0);
	}

	public HandoutButton AddShare(Context ctx, boolean enabled, int state) {
		return Add("share", "Share", enabled, state);
	}

	public HandoutButton AddEmail(Context ctx, boolean enabled) {
		return Add("email", "Email", enabled, 0);
	}

	public HandoutButton AddUrl(Context ctx, boolean enabled, int itemIndex) {
		HandoutButton b = Add("url", "Web", enabled, 0);
		b.SetItemIndex(itemIndex);
		return b;
	}

	@Override
	public View BuildView(Context ctx) {
		LinearLayout row = NorbeRaViewFactory.Row(ctx);
		ApplyBackground(row);
		for (HandoutButton b : buttons)
			row.addView(b.Build(ctx), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return row;
	}
}
