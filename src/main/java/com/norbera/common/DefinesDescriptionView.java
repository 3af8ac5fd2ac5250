/*
 * Shows one text at size 14 on the view's background. The text is read only in BuildView, so
 * SetDescription must be called before that.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A block of descriptive body text.
 */
public class DefinesDescriptionView extends DefinesView {

	private String description = "";

	public DefinesDescriptionView(Context ctx) {
	}

	public void SetDescription(String d) {
		description = d;
	}

	public View BuildView(Context ctx) {
		TextView tv = NewText(ctx, description, 14);
		ApplyBackground(tv);
		return tv;
	}
}
