package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import java.util.Random;

/**
 * Base of the detail list screens: the urn comes from the "url" extra, the cells share these views
 * and FillAdView shows a random ad from the ad XML.
 */
public abstract class DetailActivity extends NorbeRaActivity implements DefinesListViewHandler, AdDataHandler,
		DefinesHandoutViewHandler, DefinesSpeakerViewHandler, DefinesImageViewHandler, NorbeRaLaunchFactoryHandler {

	protected String urn = "";
	protected AdData adData = null;
	protected int adIndex = 0;

	protected DefinesCategoryBannerView bannerView = null;
	protected DefinesAdView adView = null;
	protected DefinesTitleView titleView = null;
	protected DefinesCorner4View detailView = null;
	protected DefinesDescriptionView descriptionView = null;
	protected DefinesHandoutView handoutView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("url") != null)
			urn = extras.getString("url");
		return true;
	}

	/**
	 * Picks one of the ads at random (adIndex, so a tap opens the same one) and puts its image in
	 * adView; without ads adView keeps its default image.
	 */
	protected void FillAdView(Context ctx, AdXml adXml) {
		if (adXml == null || adXml.GetNumSubItems(0) == 0)
			return;
		adIndex = new Random().nextInt(adXml.GetNumSubItems(0));
		NorbeRaElement img = adXml.GetElement(0, adIndex).GetSubElement("Img");
		if (img == null)
			return;
		int color = Color.WHITE;
		int w = 320;
		int h = 80;
		try {
			if (img.GetAttribute("c").startsWith("#"))
				color = Color.parseColor(img.GetAttribute("c"));
			if (!img.GetAttribute("w").equals("") && !img.GetAttribute("h").equals("")) {
				w = Integer.parseInt(img.GetAttribute("w"));
				h = Integer.parseInt(img.GetAttribute("h"));
			}
		} catch (IllegalArgumentException e) {
			Log.e("DetailActivity", "Invalid ad image attributes: " + e.getLocalizedMessage());
		}
		adView.SetImage(img.GetAttribute("s"), color, w, h);
	}

	public int OnHandoutButtonClick(String name, int state, int itemIndex) {
		return state;
	}

	public void AdDataUpdate(Context ctx) {
		GetListViewAdapter().notifyDataSetChanged();
	}

	public void AdDataUpdateFailed() {
		Log.i("DetailActivity", "No ad update");
	}

	public void OnDefinesSpeakerViewUpdate(String id) {
		GetListViewAdapter().notifyDataSetChanged();
	}

	public void OnDefinesSpeakerViewUpdateFailed(String id) {
	}

	public void OnDefinesImageViewUpdate(String filename) {
		GetListViewAdapter().notifyDataSetChanged();
	}

	public void OnDefinesImageViewUpdateFailed(String filename) {
	}
}
