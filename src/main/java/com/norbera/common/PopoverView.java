/*
 * Shows a dialog of filter toggles built from lists indexed together: nameList gives each row's
 * key, labelList and iconList its text and icon where they have an entry, and stateList its
 * checked state. Show rebuilds all rows and the toggles list each time. A click stores the new
 * state, then hands the name to ButtonPress, which returns false here, so the handler is told only
 * when a subclass reports a change. SetState and SetStateByIndex change a filter from code.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Filter dialog: one toggle row (icon, label, check box) per filter, the first numPrimaryFilters
 * rows above a divider and the others below. A press goes to ButtonPress, and the handler is
 * told when that reports a change.
 */
public class PopoverView {

	Context context;
	Activity activity;
	ArrayList<String> nameList, labelList, iconList;
	ArrayList<Boolean> stateList;
	String title;
	/**
	 * offset becomes the dialog window's y position, measured from the top of the screen.
	 */
	int numPrimaryFilters, offset;
	PopoverViewHandler handler;
	/**
	 * Entry i is the check box of row i of the last shown dialog.
	 */
	private final ArrayList<CheckBox> toggles = new ArrayList<CheckBox>();

	public PopoverView(Context c, Activity a, ArrayList<String> nameList, ArrayList<String> labelList,
			ArrayList<String> iconList, ArrayList<Boolean> stateList, String title, int numPrimaryFilters,
			int offset, PopoverViewHandler h) {
		context = c;
		activity = a;
		this.nameList = nameList;
		this.labelList = labelList;
		this.iconList = iconList;
		this.stateList = stateList;
		this.title = title;
		this.numPrimaryFilters = numPrimaryFilters;
		this.offset = offset;
		handler = h;
	}

	public void Show() {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(title);
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		// Cleared so indexes match the new dialog; boxes of an earlier dialog are no longer
		// updated.
		toggles.clear();
		for (int i = 0; i < nameList.size(); i++) {
			// The divider goes before row numPrimaryFilters: with 3 primary among 5 filters, rows
			// 0 to 2, divider, rows 3 and 4; a count of 0, or one not below the list size, gives
			// no divider.
			if (i == numPrimaryFilters && i > 0) {
				View divider = new View(activity);
				divider.setBackgroundColor(Color.GRAY);
				list.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
			}
			list.addView(Row(i));
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);
		dialog.setContentView(scroll);
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lp.y = offset;
			window.setAttributes(lp);
		}
		dialog.show();
	}

	private View Row(final int i) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setTag(nameList.get(i));
		ImageView icon = NorbeRaViewFactory.Icon(activity, 24);
		// A row past the end of iconList keeps an empty icon.
		if (i < iconList.size())
			NorbeRaViewFactory.SetImage(activity, icon, iconList.get(i), 0, false, null);
		row.addView(icon);
		final CheckBox box = new CheckBox(activity);
		box.setText(i < labelList.size() ? labelList.get(i) : nameList.get(i));
		// stateList needs an entry for every name, or get(i) throws.
		box.setChecked(stateList.get(i));
		box.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The box has already toggled when onClick runs, so isChecked is the new state,
				// stored before ButtonPress so it sees the updated list.
				boolean state = box.isChecked();
				stateList.set(i, state);
				if (ButtonPress(activity, nameList.get(i), state) && handler != null)
					handler.PopoverViewUpdate();
			}
		});
		toggles.add(box);
		row.addView(box);
		return row;
	}

	/** Acts on a press; returns true when a filter changed. Subclasses supply the work. */
	boolean ButtonPress(Activity activity, String name, boolean state) {
		return false;
	}

	public void SetState(Activity activity, String name, boolean state) {
		// An unknown name is ignored; with duplicate names the first one wins.
		int index = nameList.indexOf(name);
		if (index >= 0)
			SetStateByIndex(activity, index, state);
	}

	public void SetStateByIndex(Context ctx, int index, boolean state) {
		// index must lie within stateList; setChecked does not fire the click listener, so
		// ButtonPress and the handler are not called here.
		stateList.set(index, state);
		if (index < toggles.size())
			toggles.get(index).setChecked(state);
	}
}
