package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Ad banner: the stored ad image when local, else the default drawable, sized w x h pixels on the
 * ad's background colour. A missing image is requested; a context that is a
 * DefinesImageViewHandler is told when it arrives.
 */
public class DefinesAdView extends DefinesView {

	private int defaultRes = 0;
	private String imgName = "";
	private int width = 320;
	private int height = 80;

	public DefinesAdView(Context c) {
	}

	public void SetDefaultImgRes(int res) {
		defaultRes = res;
	}

	public void SetImage(String imgName, int bgColor, int w, int h) {
		this.imgName = imgName == null ? "" : imgName;
		SetBackgroundColor(bgColor);
		width = w;
		height = h;
	}

	public View BuildView2(Context c) {
		ImageView iv = new ImageView(c);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		ApplyBackground(iv);
		NorbeRaViewFactory.SetImage(c, iv, imgName, defaultRes, true, NorbeRaViewFactory.HandlerOf(c));
		return iv;
	}

	@Override
	public View BuildView(Context ctx) {
		return BuildView2(ctx);
	}
}
