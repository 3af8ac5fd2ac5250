/*
 * Hosts a DefinesWebView inside an activity and decides what it shows: an HTTP URL or inline HTML
 * passed as intent extras, the activity's configured URL, or a built-in offline page with a dialog
 * when there is no network. SetHandler attaches an existing or new view and sets its zoom from the
 * "zoom" extra or the screen shape. BuildActivityAfterViewsCreated creates the view itself when
 * none is attached yet, then picks the content. The back key walks the view's history before
 * finishing, WebError ends the activity and onDestroy cancels the view's work.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

public class WebActivity extends NorbeRaActivity implements 
	DefinesWebViewHandler {

	/**
	 * Set by SetHandler or created in BuildActivityAfterViewsCreated; ReloadBaseURL and LoadURL
	 * use it without a null check, so one of those must have run first.
	 */
	protected DefinesWebView definesWebView = null;
    protected NorbeRaWebViewReceiver webViewReceiver;
    
    public void ReloadBaseURL() {
    	// Clears the view's history first, then reloads through LoadURL; a failed load is only
    	// logged.
    	definesWebView.clearHistory();
    	if (LoadURL() == false)
			Log.e("WebActivity", "LoadURL failed");
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Only the back key is acted on: the view's pending work is cancelled, then the view steps
        // back in its history if it can, and the activity finishes when it cannot or when no view
        // exists.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	if (WebActivity.this.definesWebView != null) {
            	WebActivity.this.definesWebView.Cancel();
            	if (WebActivity.this.definesWebView.canGoBack())
            		WebActivity.this.definesWebView.goBack();
            	else 
            		finish();
	        }
	    	else
	    		finish();
        }
		// Returns false for every key, including back, and never calls the superclass handler.
		return false;
	}
    
    // Loads the activity's URL, or an offline notice when there is no network
    protected boolean LoadURL() {
    	
		boolean ret = false;
		// Offline, a non-cancelable dialog with one dismiss button is shown and the view gets a
		// static page built from two EPLocal strings; the URL is not tried at all.
		if (ApplicationData.isOnline(this) == false) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(EPLocal.GetString(74))
					.setCancelable(false)
					.setPositiveButton(EPLocal.GetString(82),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
								}
							});

			final AlertDialog alert = builder.create();
			alert.show();
			String title;
			String desc;
			
			title = EPLocal.GetString(54);
			desc = EPLocal.GetString(55);
			String str;
			
			// The page has a black background with a white heading and a grey paragraph.
			str = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body>";
			str = str + "<style type=\"text/css\">body {margin: 0; padding:0; background-color:#000000} p {margin:10; color:#BEBEBE} h1 {margin:10; color:#FFFFFF} </style>";
			str = str + "<h1>" + title + "</h1>";
			str = str + "<p>" + desc +"</p>";			
			str = str + "</body></html>";
			ret = definesWebView.loadString(str);
		} else {
			// With a base activity, the URL comes from that activity's "url" attribute; otherwise
			// the view's own no-argument loadUrl decides what to load.
			if (baseActivity != null) {
				String url = GetActivity(getBaseContext()).GetAttr("url");
				
				Log.i("WebActivity", "DefinesWebView.loadUrl("+url+")");
				ret = definesWebView.loadUrl(url);
			} else {
				Log.i("WebActivity", "DefinesWebView.loadUrl()");
				ret = definesWebView.loadUrl();
			}
		}
		return ret;
	}
    
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
    	return true;
    }
    
    /**
     * Always returns true; the outcomes below are reported only through logs.
     */
    protected boolean BuildActivityAfterViewsCreated() {
    	Log.d("WebActivity", "BuildActivityAfterViewsCreated\n");
    	boolean ret;
    	
    	ret = true;
    	// No extras, or missing "url" or "str" extras, are treated as empty strings.
    	Bundle extras = getIntent().getExtras(); 
    	if (extras == null)
    		extras = new Bundle();
    	String url = extras.getString("url"); 
		String str = extras.getString("str");
		if (url == null)
			url = "";
		if (str == null)
			str = "";

		// Offline is handled here only when no inline "str" is supplied, so inline HTML is still
		// shown without a network. This branch creates no view, so the offline page appears only
		// if SetHandler already attached one.
		if(ApplicationData.isOnline(this) == false && str.equals("")) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Network is currently unavailable!")
					.setCancelable(false)
					.setPositiveButton(EPLocal.GetString(82),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
								}
							});

			final AlertDialog alert = builder.create();
			alert.show();
			String title;
			String desc;
			
			title = EPLocal.GetString(54);
			desc = EPLocal.GetString(55);
			String offlinePage;
			
			offlinePage = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body>";
			offlinePage = offlinePage + "<style type=\"text/css\">body {margin: 0; padding:0; background-color:#000000} p {margin:10; color:#BEBEBE} h1 {margin:10; color:#FFFFFF} </style>";
			offlinePage = offlinePage + "<h1>" + title + "</h1>";
			offlinePage = offlinePage + "<p>" + desc +"</p>";			
			offlinePage = offlinePage + "</body></html>";
			if (definesWebView != null)
				definesWebView.loadString(offlinePage);
		} else {
			if (definesWebView == null) {
				// Built with the parent activity as its context, unlike SetHandler, which uses
				// this activity, and then installed as the content view.
				definesWebView = new DefinesWebView(this.getParent());
				definesWebView.SetActivity(this);
				definesWebView.SetHandler(this);
				definesWebView.SetProgOn(true);
				definesWebView.SetBackgroundColor(Color.WHITE);
				setContentView(definesWebView.BuildView(this));
			}
				
			// Content is chosen in this order: a URL that EPUtility.IsHTTP accepts, unless
			// LaunchIfYouTube takes it; else a non-empty "str" loaded as inline HTML; else
			// LoadURL. For example, url="" with str="<p>Hi</p>" loads the string even when
			// offline.
			if (EPUtility.IsHTTP(url)) {
				if (DefinesWebView.LaunchIfYouTube(this, url) == false) {
					Log.e("DefinesWebView", "BuildView: Loading URL/STR");
					definesWebView.loadUrl(url);
				}
			} else {
				if(!str.equals(""))
					definesWebView.loadString(str);
				else {
					if(LoadURL() == false)
						Log.e("WebActivity", "LoadURL failed");
				}
			}
		}
    	
    	return(ret);
    }
    
    public void setWebViewReceiver(NorbeRaWebViewReceiver receiver){
    	this.webViewReceiver = receiver;
    }
    
    public NorbeRaWebViewReceiver getWebViewReceiver(){
    	return this.webViewReceiver;
    }

	protected boolean HasHandler() {
		return true;
	}

   /**
    * Returns true for every URL without inspecting it.
    */
   public boolean WebLoad(String url) {
       
       return true;
   }
   
   /**
    * Any web error closes the activity.
    */
   public void WebError() {
       
       finish();
   }
   
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void CallDidYouKnow(Context ctx, int index) {
	}

	/**
	 * Receives the view built elsewhere, or null to make a new one here; either way the view is
	 * bound to this activity as both its activity and its handler, then returned.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView activityView) {
		
		if (activityView != null)
			definesWebView = (DefinesWebView) activityView;
		else {
			definesWebView = new DefinesWebView(this);
			activityView = definesWebView;
		}
		definesWebView.SetActivity(this);
		definesWebView.SetHandler(this);
		String zoom;
		Bundle extras = getIntent().getExtras();
		if (extras == null)
			extras = new Bundle();
		zoom = extras.getString("zoom");
		if (zoom == null)
			zoom = "";
		definesWebView.SetProgOn(true);
		definesWebView.SetZoomOn();
		Display display = this.getWindowManager().getDefaultDisplay(); 
		float fScreenX = display.getWidth();
		float fScreenY = display.getHeight();
		Log.i("WebActivity", "zoom = "+zoom);
		// A "zoom" extra wins and must parse as an integer, otherwise Integer.parseInt throws
		// NumberFormatException. Without it, landscape gets 125 and portrait or square gets 75:
		// 1280x720 gives 125, 720x1280 gives 75.
		if(!zoom.equals(""))
			definesWebView.SetZoomFactor(Integer.parseInt(zoom));
		else if (fScreenX > fScreenY)
			definesWebView.SetZoomFactor(125);
		else
			definesWebView.SetZoomFactor(75);
		
		return activityView;
	}
	
	protected void onDestroy() {	
		// The view's pending work is cancelled after the superclass teardown.
		super.onDestroy();
		if (definesWebView != null) 
			definesWebView.Cancel();
	}

}
