package com.norbera.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header of a results list: a home button ("HomeButton"), the item count, a search button
 * ("results:search") and a filter button ("results:filter"), all reporting to the given listener.
 */
public class DefinesResultsHeaderView extends DefinesView {

	private final View.OnClickListener listener;
	private int number = 0;
	private TextView countView = null;

	public DefinesResultsHeaderView(Context ctx, View.OnClickListener listener) {
		this.listener = listener;
		SetBackgroundColor(ApplicationData.Get(ctx).BANNER_COLOR);
	}

	public void SetNumber(int n) {
		number = n;
		if (countView != null)
			countView.setText(number + " items");
	}

	public View BuildView(Context ctx) {
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(NewImageButton(ctx, "button_home", "HomeButton", listener));
		countView = NewText(ctx, "", 16);
		SetNumber(number);
		row.addView(countView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.addView(NewImageButton(ctx, "button_search", "results:search", listener));
		row.addView(NewImageButton(ctx, "menu_filter", "results:filter", listener));
		ApplyBackground(row);
		return row;
	}
}
