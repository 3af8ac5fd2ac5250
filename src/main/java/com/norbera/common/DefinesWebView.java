/*
 * Wraps a WebView and a centred ProgressBar in a FrameLayout built by BuildView. Until BuildView
 * has made the WebView, the loading, history and cancel calls do nothing or return false. The zoom
 * and scale setters store values and reapply settings when the WebView exists, and BuildView
 * applies them too, so the order of these calls does not matter. Each in-page navigation first
 * hands YouTube links to another app, then asks the handler whether the WebView may load the URL.
 * If SetProgOn was set, the spinner shows while a page loads and hides when it finishes or fails.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Arrays;
import java.util.List;

/**
 * A WebView with JavaScript on, optional zoom and a progress spinner while pages load. The
 * handler vets each navigation and hears about main-frame errors; YouTube links open outside.
 */
public class DefinesWebView extends DefinesView {

	/**
	 * Hosts are compared exactly after lowercasing, so any subdomain not listed here stays in the
	 * WebView.
	 */
	private static final List<String> YOUTUBE_HOSTS = Arrays.asList("youtube.com", "www.youtube.com", "m.youtube.com", "youtu.be");

	private Activity activity;
	private DefinesWebViewHandler handler = null;
	private boolean progOn = false;
	private boolean zoomOn = false;
	/**
	 * Percent passed to setInitialScale; 0 or less keeps the WebView's own scale.
	 */
	private int zoomFactor = 0;
	private WebView webView = null;
	private ProgressBar progress = null;

	public DefinesWebView(Activity a) {
		activity = a;
	}

	public void SetActivity(Activity a) {
		activity = a;
	}

	public void SetHandler(DefinesWebViewHandler h) {
		handler = h;
	}

	public void SetProgOn(boolean on) {
		progOn = on;
	}

	public void SetZoomOn() {
		zoomOn = true;
		ApplySettings();
	}

	public void SetZoomFactor(int percent) {
		zoomFactor = percent;
		ApplySettings();
	}

	private void ApplySettings() {
		// Before BuildView there is no WebView; BuildView calls this again so the stored settings
		// still apply.
		if (webView == null)
			return;
		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setSupportZoom(zoomOn);
		s.setBuiltInZoomControls(zoomOn);
		if (zoomFactor > 0)
			webView.setInitialScale(zoomFactor);
	}

	public View BuildView(Context ctx) {
		FrameLayout frame = new FrameLayout(ctx);
		webView = new WebView(ctx);
		ApplySettings();
		ApplyBackground(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A handed-off YouTube link is not loaded here; if no app takes it,
				// LaunchIfYouTube returns false and the handler decides as for any other URL.
				if (activity != null && LaunchIfYouTube(activity, url))
					return true;
				// Returning true cancels the load: a null handler allows every URL, and WebLoad
				// returning false blocks that URL.
				return handler != null && !handler.WebLoad(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Hidden again by onPageFinished or onReceivedError.
				progress.setVisibility(progOn ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}

			// The WebResourceRequest variant forwards here for main-frame errors only.
			@Override
			public void onReceivedError(WebView view, int code, String description, String url) {
				Log.e("DefinesWebView", "onReceivedError " + code + " " + description + " " + url);
				progress.setVisibility(View.GONE);
				if (handler != null)
					handler.WebError();
			}
		});
		frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		progress = new ProgressBar(ctx);
		progress.setVisibility(View.GONE);
		frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return frame;
	}

	public boolean loadUrl(String url) {
		// Returns false when nothing was loaded, either because there is no WebView yet or because
		// the URL is null or empty.
		if (webView == null || url == null || url.equals(""))
			return false;
		webView.loadUrl(url);
		return true;
	}

	/**
	 * Loads the app's root domain.
	 */
	public boolean loadUrl() {
		if (webView == null)
			return false;
		Context ctx = webView.getContext();
		return loadUrl(ApplicationData.Get(ctx).GetDomain(ctx));
	}

	public boolean loadString(String html) {
		if (webView == null)
			return false;
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		return true;
	}

	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	public void goBack() {
		if (webView != null)
			webView.goBack();
	}

	public void clearHistory() {
		if (webView != null)
			webView.clearHistory();
	}

	public void Cancel() {
		if (webView != null)
			webView.stopLoading();
	}

	/**
	 * Opens YouTube links with ACTION_VIEW (the YouTube app or browser).
	 * @return true when url was a YouTube link and was handed off.
	 */
	public static boolean LaunchIfYouTube(Activity a, String url) {
		if (url == null)
			return false;
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host == null || !YOUTUBE_HOSTS.contains(host.toLowerCase()))
			return false;
		try {
			a.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Log.e("DefinesWebView", "LaunchIfYouTube: no activity for " + url);
			return false;
		}
		return true;
	}
}
