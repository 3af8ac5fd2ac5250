package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

/**
 * Loads the ad list from the stored ad.xml and tells the handler when a new copy arrives.
 */
public class AdData extends XmlData {
	private AdXml adXml = null;
	private final AdDataHandler handler;

	public AdData(Context context, AdDataHandler handler) {
		super(context);
		this.handler = handler;
	}

	/**
	 * Parses the stored ad.xml into adData's AdXml; null when there is no stored copy or it does
	 * not parse.
	 */
	public static AdXml GetAdXml(Context ctx, AdData adData) {
		InputStream is = adData.OpenFileInputStream(ctx, "ad.xml");
		if (is == null)
			return null;
		if (adData.adXml == null)
			adData.adXml = new AdXml(ApplicationData.GetLocalPath(ctx, "ad.xml"));
		if (!adData.adXml.parseXmlFile(is, true)) {
			Log.e("AdData", "GetAdXml: stored ad.xml does not parse");
			return null;
		}
		return adData.adXml;
	}

	@Override
	public void UrlFileUpdate(String host, String path, String filename) {
		handler.AdDataUpdate(context);
	}

	@Override
	public void UrlFileUpdateFailed(String host, int status) {
		handler.AdDataUpdateFailed();
	}
}
