/*
 * Base class whose subclasses return their widget tree from BuildView and call ApplyBackground on
 * its root. Its static helpers make text in the app's foreground colour with 5 dp padding, and
 * transparent image buttons.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Base of the code-built views: each subclass builds its Android view in BuildView and shares
 * the colour, padding and widget helpers here.
 */
public abstract class DefinesView {

	protected int backgroundColor = Color.TRANSPARENT;
	/**
	 * Separates "no colour chosen" from a chosen transparent colour; while this is false,
	 * ApplyBackground leaves the view's own background.
	 */
	protected boolean hasBackground = false;

	public abstract View BuildView(Context ctx);

	public void SetBackgroundColor(int c) {
		backgroundColor = c;
		hasBackground = true;
	}

	protected void ApplyBackground(View v) {
		if (hasBackground)
			v.setBackgroundColor(backgroundColor);
	}

	/**
	 * Parses "#RRGGBB" (or any Color.parseColor form); null, empty or bad values give fallback.
	 */
	protected static int ParseColor(String s, int fallback) {
		if (s == null || s.equals(""))
			return fallback;
		try {
			return Color.parseColor(s);
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	protected static int ForegroundColor(Context ctx) {
		return ParseColor(ApplicationData.Get(ctx).EP_FOREGROUND_COLOR, Color.BLACK);
	}

	protected static int Dp(Context ctx, int dp) {
		// Scaled by screen density and rounded: 5 dp at density 1.5 gives 7.5, which rounds to 8
		// pixels.
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}

	protected static TextView NewText(Context ctx, String text, int sp) {
		TextView tv = new TextView(ctx);
		tv.setText(text == null ? "" : text);
		tv.setTextSize(sp);
		tv.setTextColor(ForegroundColor(ctx));
		int p = Dp(ctx, 5);
		tv.setPadding(p, p, p, p);
		return tv;
	}

	protected static ImageButton NewImageButton(Context ctx, String drawable, String tag, View.OnClickListener l) {
		ImageButton b = new ImageButton(ctx);
		int res = ApplicationData.GetDrawableResource(drawable, ctx);
		// A result of 0 sets no image, so the button stays an empty transparent target until it is
		// given one.
		if (res != 0)
			b.setImageResource(res);
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setTag(tag);
		b.setOnClickListener(l);
		return b;
	}
}
