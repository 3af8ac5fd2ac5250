/*
 * Builds Android views for list cells from plain values: each public Create method lays out a row
 * or column from the shared helpers Row, Icon and Text and fills its image through SetImage.
 * SetImage tries a drawable resource, then a file already stored by the application's image
 * library, then a fallback, and can ask the library to fetch a missing file. The handler passed
 * along is either given by the caller or taken by HandlerOf from a context that implements
 * DefinesImageViewHandler. The media overloads all end in MediaRow, whose fallback image is the
 * "nav_media" drawable.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the list cells shared by several screens: icon banners, session, media, ad and
 * exhibitor cells.
 */
public class NorbeRaViewFactory {

	public static View CreateIconBannerCellView(Context ctx, String iconName, String text) {
		LinearLayout row = Row(ctx);
		row.setBackgroundColor(ApplicationData.Get(ctx).BANNER_COLOR);
		ImageView icon = Icon(ctx, 24);
		// Banner icons pass no default and never request a download, so an unknown name leaves the
		// icon empty.
		SetImage(ctx, icon, iconName, 0, false, null);
		row.addView(icon);
		row.addView(Text(ctx, text, 16, true));
		return row;
	}

	public static View CreateSessionCellView(Context ctx, AgendaData a) {
		LinearLayout col = new LinearLayout(ctx);
		col.setOrientation(LinearLayout.VERTICAL);
		col.addView(Text(ctx, a.GetTitle(), 16, true));
		// The date and the localized start-to-stop range share one line, separated by two spaces.
		String time = a.GetDate() + "  " + EPUtility.GetLocalizedTimeRange(ctx, a.GetStart(), a.GetStop());
		col.addView(Text(ctx, time, 12, false));
		col.addView(Text(ctx, a.GetLocation(), 12, false));
		return col;
	}

	/** bRequest: fetch the icon when it is neither a drawable nor stored. */
	public static View CreateMediaCell(NowActivity a, AlertXml x, Integer idx, boolean bRequest, DefinesImageViewHandler h) {
		// Icon, name and description all come from the alert entry at idx.
		return MediaRow(a, x.GetIcon(idx), x.GetName(idx), x.GetDesc(idx), bRequest, h);
	}

	public static View CreateMediaCell(Context ctx, MediaData m, boolean bRequest, DefinesImageViewHandler h) {
		return MediaRow(ctx, m.GetIcon(), m.GetName(), m.GetDesc(), bRequest, h);
	}

	/** width and height are minimum cell sizes in pixels (0 = none). */
	public static View CreateMediaCell(Context ctx, String id, String mediaType, String iconName, String url,
			String title, String desc, int index, int width, int height, boolean bRequest) {
		// The handler is the context itself only when it implements DefinesImageViewHandler,
		// otherwise null.
		View v = MediaRow(ctx, iconName, title, desc, bRequest, HandlerOf(ctx));
		// A width or height of 0 sets no minimum.
		v.setMinimumWidth(width);
		v.setMinimumHeight(height);
		return v;
	}

	public static View CreateAdCell(Context ctx, String imgName, String url, int color, int w, int h, boolean b) {
		DefinesAdView adView = new DefinesAdView(ctx);
		adView.SetDefaultImgRes(ApplicationData.GetDrawableResource("ep_inproduct_ad", ctx));
		adView.SetImage(imgName, color, w, h);
		return adView.BuildView2(ctx);
	}

	public static View CreateExhibitorPreviewView(Context ctx, String img, String title, String location, boolean note, boolean like) {
		// Same cell with the handler taken from ctx, or null when ctx does not implement it.
		return CreateExhibitorPreviewView(ctx, HandlerOf(ctx), img, title, location, note, like);
	}

	public static View CreateExhibitorPreviewView(Context ctx, DefinesImageViewHandler h, String img, String title,
			String location, boolean note, boolean like) {
		LinearLayout row = Row(ctx);
		ImageView icon = Icon(ctx, 48);
		// Exhibitor images are requested when missing, unlike banner icons.
		SetImage(ctx, icon, img, 0, true, h);
		row.addView(icon);
		LinearLayout col = new LinearLayout(ctx);
		col.setOrientation(LinearLayout.VERTICAL);
		col.addView(Text(ctx, title, 16, true));
		// The location line is left out when it is null or empty, so the cell then shows the title
		// alone.
		if (location != null && !location.equals(""))
			col.addView(Text(ctx, location, 12, false));
		// Width 0 with weight 1 gives this column all space left after the icon and the optional
		// labels, which pushes the note and star labels to the right edge.
		row.addView(col, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		if (note)
			row.addView(Text(ctx, "Note", 12, false));
		if (like)
			row.addView(Text(ctx, "\u2605", 16, false));
		return row;
	}

	/**
	 * Shows name: a drawable when it names one, else the stored file when local, else defaultRes
	 * (0 = empty); a missing file is requested from the image library when bRequest is set.
	 */
	static void SetImage(Context ctx, ImageView iv, String name, int defaultRes, boolean bRequest, DefinesImageViewHandler h) {
		if (name != null && !name.equals("")) {
			// A name with a dot is taken as a file name and skips the drawable lookup: "logo" may
			// resolve to a drawable, while "logo.png" goes straight to the library.
			int res = name.indexOf('.') < 0 ? ApplicationData.GetDrawableResource(name, ctx) : 0;
			if (res != 0) {
				iv.setImageResource(res);
				return;
			}
			DownloadLibrary library = ApplicationData.Get(ctx).GetImageLibrary(ctx);
			DownloadLibraryItem item = library.GetItem(name);
			// A local file that fails to decode falls through to the default; a request is made
			// only when the item is missing or not yet local.
			if (item != null && item.GetLocal()) {
				Bitmap bitmap = BitmapFactory.decodeFile(item.GetPath());
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
					return;
				}
			}
			else if (bRequest) {
				// The request carries h; until then the icon shows the default set below.
				library.Request(name, h);
			}
		}
		// Reached for an empty name, a failed decode or a file not yet stored; the null branch
		// clears any image set earlier on this view.
		if (defaultRes != 0)
			iv.setImageResource(defaultRes);
		else
			iv.setImageDrawable(null);
	}

	static DefinesImageViewHandler HandlerOf(Context ctx) {
		return ctx instanceof DefinesImageViewHandler ? (DefinesImageViewHandler) ctx : null;
	}

	static TextView Text(Context ctx, String s, int sp, boolean bold) {
		TextView tv = DefinesView.NewText(ctx, s, sp);
		if (bold)
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		return tv;
	}

	static ImageView Icon(Context ctx, int dp) {
		ImageView iv = new ImageView(ctx);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The icon is square, its dp size converted to pixels for both sides.
		int px = DefinesView.Dp(ctx, dp);
		iv.setLayoutParams(new LinearLayout.LayoutParams(px, px));
		return iv;
	}

	static LinearLayout Row(Context ctx) {
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int p = DefinesView.Dp(ctx, 5);
		row.setPadding(p, p, p, p);
		return row;
	}

	private static View MediaRow(Context ctx, String icon, String name, String desc, boolean bRequest, DefinesImageViewHandler h) {
		LinearLayout row = Row(ctx);
		ImageView iv = Icon(ctx, 40);
		// Media cells fall back to the "nav_media" drawable instead of an empty icon.
		SetImage(ctx, iv, icon, ApplicationData.GetDrawableResource("nav_media", ctx), bRequest, h);
		row.addView(iv);
		LinearLayout col = new LinearLayout(ctx);
		col.setOrientation(LinearLayout.VERTICAL);
		col.addView(Text(ctx, name, 16, true));
		if (desc != null && !desc.equals(""))
			col.addView(Text(ctx, desc, 12, false));
		row.addView(col, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return row;
	}
}
