/*
 * Loads alert definitions into one lazily created AlertXml and reports each load to an
 * AlertDataHandler. ReadAlertData prefers a stored alert.xml opened through OpenFileInputStream
 * and falls back to the bundled asset data/alert.xml. As a UrlFileStoreHandler it is also called
 * back after a download: success reparses the stored file, and failure reruns ReadAlertData so the
 * handler still receives stored or bundled alerts.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AlertData extends XmlData implements UrlFileStoreHandler 
{
	private AlertXml alertXml = null;
	
	private AlertDataHandler handler = null;
	
	public AlertData(Context context, AlertDataHandler handler)
	{	
		super(context);
		this.handler = handler;
	}

	/**
	 * Created on first use with the root element name alert; later calls return the same instance,
	 * so every parse and every reader shares it.
	 */
	AlertXml GetAlertXml()
	{
		if(alertXml == null)
			alertXml = new AlertXml(null,"alert");
		
		return alertXml;
	}
	
	int GetNumItems()
	{
		return alertXml.GetNumItems();
	}
	
	/**
	 * Returns true when either source was parsed. A missing asset normally surfaces as an
	 * IOException from AssetManager.open, which returns false without calling
	 * AlertDataUpdateFailed.
	 */
	public boolean ReadAlertData()
	{
		boolean bOk = true;

		alertXml = GetAlertXml();
		
		InputStream instream = OpenFileInputStream(context,"alert.xml");

		if (instream != null) 
		{
			Log.d("AlertData", "ReadAlertData - attempting to retrieve stored alert.xml");
			
			alertXml.parseXmlFile(instream,true);

			handler.AlertDataUpdate(this.context);
			
			bOk = true;
		}
		else
		{
			AssetManager assetManager = context.getAssets();
			try
			{
				instream = assetManager.open("data/alert.xml");
			
				if(instream != null)
				{
					Log.d("AlertData", "ReadAlertData - attempting to retrieve stored alert.xml");

					alertXml.parseXmlFile(instream,true);

					handler.AlertDataUpdate(this.context);
					
					bOk = true;
				}
				else
				{
					Log.d("AlertData", "ReadAlertData - no stored alert.xml");
					
					handler.AlertDataUpdateFailed();
					
					bOk = false;
				}
			}
			catch (IOException e)
			{
				Log.e("ManifestDownload", "Unable to get manifest.xml from assets");
				
				bOk = false;
			}
		}

		return bOk;
	}

	/**
	 * The host, path and filename arguments are not used; the stored alert.xml is always the
	 * source.
	 */
	@Override
	public void UrlFileUpdate(String host, String path, String filename) 
	{
		alertXml = GetAlertXml();
		
		InputStream instream = OpenFileInputStream(context,"alert.xml");

		alertXml.parseXmlFile(instream,true);

		handler.AlertDataUpdate(this.context);
	}

	@Override
	public void UrlFileUpdateFailed(String host, int status) 
	{
		ReadAlertData();
	}
}
