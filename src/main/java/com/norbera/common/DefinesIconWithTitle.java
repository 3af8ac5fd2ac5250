/*
 * Builds one horizontal row: a square image looked up by drawable name, then a title at size 18.
 * The setters must be called before BuildView, which reads the fields once.
 */
package com.norbera.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A square icon (a drawable by name) followed by a title, in one row.
 */
public class DefinesIconWithTitle extends DefinesView {

	private String icon = "";
	private String title = "";
	private int width = 44;

	public DefinesIconWithTitle(Context ctx) {
	}

	public void SetIcon(String drawableName) {
		icon = drawableName;
	}

	public void SetTitle(String t) {
		title = t;
	}

	public void SetWidth(int px) {
		width = px;
	}

	public View BuildView(Context ctx) {
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView iv = new ImageView(ctx);
		// A result of 0 means there is no drawable of that name; the image then stays blank but
		// still takes width by width pixels.
		int res = ApplicationData.GetDrawableResource(icon, ctx);
		if (res != 0)
			iv.setImageResource(res);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The one width is used for both sides, so the icon stays square; it defaults to 44
		// pixels.
		row.addView(iv, new LinearLayout.LayoutParams(width, width));
		row.addView(NewText(ctx, title, 18));
		ApplyBackground(row);
		return row;
	}
}
