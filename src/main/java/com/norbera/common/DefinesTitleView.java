/*
 * Builds one bold TextView from a stored title, gravity and text size, by default centred
 * horizontally at 20 sp. The setters only store values, so they must run before BuildView to take
 * effect.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A bold title line.
 */
public class DefinesTitleView extends DefinesView {

	private String title = "";
	private int gravity = Gravity.CENTER_HORIZONTAL;
	private int size = 20;

	public DefinesTitleView(Context ctx) {
	}

	public void SetTitle(String t) {
		title = t;
	}

	public void SetGravity(int g) {
		gravity = g;
	}

	public void SetSize(int sp) {
		size = sp;
	}

	public View BuildView(Context ctx) {
		TextView tv = NewText(ctx, title, size);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setGravity(gravity);
		ApplyBackground(tv);
		return tv;
	}
}
