/*
 * Builds a two-row grid of texts from the four strings given to SetParameters, taken in the order
 * top-left, top-right, bottom-left, bottom-right.
 */
package com.norbera.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Four short texts in a 2x2 grid: left column left-aligned, right column right-aligned.
 */
public class DefinesCorner4View extends DefinesView {

	/**
	 * Starts as four empty strings, so BuildView works even before SetParameters is called.
	 */
	private String[] corners = { "", "", "", "" };

	public DefinesCorner4View(Context ctx) {
	}

	public void SetParameters(String topLeft, String topRight, String bottomLeft, String bottomRight) {
		corners = new String[] { topLeft, topRight, bottomLeft, bottomRight };
	}

	public View BuildView(Context ctx) {
		LinearLayout grid = new LinearLayout(ctx);
		grid.setOrientation(LinearLayout.VERTICAL);
		for (int r = 0; r < 2; r++) {
			LinearLayout row = new LinearLayout(ctx);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int c = 0; c < 2; c++) {
				// The index r * 2 + c maps row and column to the array slot: r = 1 and c = 0 give
				// 2, the bottom-left text.
				TextView tv = NewText(ctx, corners[r * 2 + c], 14);
				tv.setGravity(c == 0 ? Gravity.LEFT : Gravity.RIGHT);
				// Width 0 with weight 1 splits each row into equal halves, whatever the length of
				// each text.
				row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			grid.addView(row);
		}
		ApplyBackground(grid);
		return grid;
	}
}
