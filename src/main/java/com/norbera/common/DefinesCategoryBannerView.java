package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * A coloured banner naming a category; colours are "#RRGGBB", with white background and black
 * text when empty or unparseable. Text of the background's own colour is drawn in the app's
 * foreground colour instead, so that it stays readable.
 */
public class DefinesCategoryBannerView extends DefinesView {

	private final String text;
	private final int textColor;

	public DefinesCategoryBannerView(Context ctx, String text, String bgColor, String fgColor) {
		this.text = text;
		SetBackgroundColor(ParseColor(bgColor, Color.WHITE));
		int fg = ParseColor(fgColor, Color.BLACK);
		textColor = (fg == backgroundColor) ? ForegroundColor(ctx) : fg;
	}

	public View BuildView(Context ctx) {
		TextView tv = NewText(ctx, text, 16);
		tv.setTextColor(textColor);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		ApplyBackground(tv);
		return tv;
	}
}
