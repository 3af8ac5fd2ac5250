/*
 * Builds a header row of a home button, a title and one right image button, all sharing one click
 * listener that tells them apart by their tags. The title text and the right image can be set
 * before or after BuildView. The setters store each value and also update the widgets once they
 * exist, and BuildView replays the stored image through SetImg.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Screen header: a home button ("HomeButton", hidden on root screens), the title, and a right
 * button ("results:filter", slot "R1") shown once SetImg has given it an image.
 */
public class DefinesTitleButtonHeaderView extends DefinesView {

	private final View.OnClickListener listener;
	private final boolean isRoot;
	private String text = "";
	private String rightImg = "";
	private TextView textView = null;
	private ImageButton rightButton = null;

	public DefinesTitleButtonHeaderView(Activity a, View.OnClickListener listener, boolean isRoot) {
		this.listener = listener;
		this.isRoot = isRoot;
		// Setting the colour here makes ApplyBackground in BuildView paint the row in the banner
		// colour.
		SetBackgroundColor(ApplicationData.Get(a).BANNER_COLOR);
	}

	public void SetText(String t) {
		text = t;
		if (textView != null)
			textView.setText(text);
	}

	public void SetImg(Context ctx, String drawableName, String slot) {
		// Only the "R1" slot exists; any other slot is logged and ignored.
		if (!"R1".equals(slot)) {
			Log.e("DefinesTitleButtonHeaderView", "SetImg: unknown slot " + slot);
			return;
		}
		rightImg = drawableName;
		if (rightButton != null) {
			int res = ApplicationData.GetDrawableResource(rightImg, ctx);
			if (res != 0)
				rightButton.setImageResource(res);
			// A lookup result of 0 hides the button, so it stays hidden until a name resolves to a
			// drawable.
			rightButton.setVisibility(res != 0 ? View.VISIBLE : View.GONE);
		}
	}

	public View BuildView(Context ctx) {
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageButton home = NewImageButton(ctx, "button_home", "HomeButton", listener);
		home.setVisibility(isRoot ? View.GONE : View.VISIBLE);
		row.addView(home);
		textView = NewText(ctx, text, 18);
		textView.setGravity(Gravity.CENTER);
		row.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// Created with no image; the SetImg call below sets its image and visibility.
		rightButton = NewImageButton(ctx, "", "results:filter", listener);
		row.addView(rightButton);
		SetImg(ctx, rightImg, "R1");
		ApplyBackground(row);
		return row;
	}
}
