/*
 * The LinearLayout is created in the constructor, and AddDefinesView builds each child at once and
 * adds it. BuildView only sets the container's own size and background and returns the same layout
 * object, so children added after BuildView still appear in it.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A horizontal or vertical LinearLayout of built DefinesViews. A list view child takes the
 * remaining space.
 */
public class DefinesLinearView extends DefinesView {

	private final LinearLayout layout;
	private final boolean horizontal;
	private boolean widthWrap = false;

	public DefinesLinearView(Context ctx, boolean horizontal) {
		this.horizontal = horizontal;
		layout = new LinearLayout(ctx);
		layout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
	}

	public void SetWidthWrap(boolean wrap) {
		widthWrap = wrap;
	}

	public void AddDefinesView(DefinesView child, Context ctx) {
		View v = child.BuildView(ctx);
		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		int match = ViewGroup.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams lp;
		// A list child gets 0 along the main axis with weight 1, so it fills whatever the other
		// children leave. Other children wrap along the axis and match the cross axis. For
		// example, in a vertical layout with a header and a list, the header wraps its height and
		// the list takes the rest.
		if (child instanceof DefinesListView)
			lp = horizontal ? new LinearLayout.LayoutParams(0, match, 1) : new LinearLayout.LayoutParams(match, 0, 1);
		else
			lp = horizontal ? new LinearLayout.LayoutParams(wrap, match) : new LinearLayout.LayoutParams(match, wrap);
		layout.addView(v, lp);
	}

	public View BuildView(Context ctx) {
		// The height always matches the parent; only the width can be set to wrap.
		int w = widthWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
		layout.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
		ApplyBackground(layout);
		return layout;
	}
}
