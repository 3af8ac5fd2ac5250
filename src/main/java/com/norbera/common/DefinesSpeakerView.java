/*
 * Shows one speaker in two steps. BuildView lays out an empty row whose children carry the tags
 * "image", "name", "title", "org", "note" and "like". BuildViewFromTags finds those tags in a
 * given view and fills them from the values stored by SetIconImage and SetParameters. The fill
 * step can therefore run on a row built earlier, as long as its tags match. Image download results
 * reach the speaker handler through an inner image handler.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Speaker row: picture, name, title, organisation and note/like marks. BuildView lays out the
 * tagged children; BuildViewFromTags fills them.
 */
public class DefinesSpeakerView extends DefinesView {

	private final DefinesSpeakerViewHandler handler;
	private final DefinesImageViewHandler imageHandler;
	private String imageName = "";
	private String first = "", last = "", title = "", org = "";
	private boolean hasNote, liked;

	public DefinesSpeakerView(Context ctx, DefinesSpeakerViewHandler h) {
		handler = h;
		// Adapter so the image loader reports to the speaker handler; with a null speaker handler
		// both callbacks do nothing.
		imageHandler = new DefinesImageViewHandler() {
			public void OnDefinesImageViewUpdate(String filename) {
				if (handler != null)
					handler.OnDefinesSpeakerViewUpdate(filename);
			}

			public void OnDefinesImageViewUpdateFailed(String filename) {
				if (handler != null)
					handler.OnDefinesSpeakerViewUpdateFailed(filename);
			}
		};
	}

	public void SetIconImage(String imageName) {
		this.imageName = imageName;
	}

	public void SetParameters(String first, String last, String title, String org, boolean hasNote, boolean liked) {
		this.first = first;
		this.last = last;
		this.title = title;
		this.org = org;
		this.hasNote = hasNote;
		this.liked = liked;
	}

	@Override
	public View BuildView(Context ctx) {
		LinearLayout row = NorbeRaViewFactory.Row(ctx);
		ApplyBackground(row);
		ImageView iv = NorbeRaViewFactory.Icon(ctx, 56);
		iv.setTag("image");
		row.addView(iv);
		LinearLayout col = new LinearLayout(ctx);
		col.setOrientation(LinearLayout.VERTICAL);
		col.addView(Tagged(NorbeRaViewFactory.Text(ctx, "", 16, true), "name"));
		col.addView(Tagged(NorbeRaViewFactory.Text(ctx, "", 12, false), "title"));
		col.addView(Tagged(NorbeRaViewFactory.Text(ctx, "", 12, false), "org"));
		row.addView(col, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		row.addView(Tagged(NorbeRaViewFactory.Text(ctx, "Note", 12, false), "note"));
		row.addView(Tagged(NorbeRaViewFactory.Text(ctx, "\u2605", 16, false), "like"));
		return row;
	}

	/**
	 * Each child is looked up by tag and skipped when missing, so a view lacking some tags is only
	 * partly filled and raises no error.
	 */
	public View BuildViewFromTags(Context ctx, View view) {
		ImageView iv = (ImageView) view.findViewWithTag("image");
		if (iv != null)
			NorbeRaViewFactory.SetImage(ctx, iv, imageName, 0, true, imageHandler);
		// The name line joins first and last with one space, e.g. "Ada" and "Lee" give "Ada Lee".
		SetText(view, "name", first + " " + last);
		SetText(view, "title", title);
		SetText(view, "org", org);
		Show(view, "note", hasNote);
		Show(view, "like", liked);
		return view;
	}

	private static View Tagged(View v, String tag) {
		v.setTag(tag);
		return v;
	}

	private static void SetText(View root, String tag, String s) {
		TextView tv = (TextView) root.findViewWithTag(tag);
		if (tv != null)
			tv.setText(s == null ? "" : s);
	}

	/**
	 * GONE rather than INVISIBLE, so hidden marks give their space back to the text column.
	 */
	private static void Show(View root, String tag, boolean b) {
		View v = root.findViewWithTag(tag);
		if (v != null)
			v.setVisibility(b ? View.VISIBLE : View.GONE);
	}
}
