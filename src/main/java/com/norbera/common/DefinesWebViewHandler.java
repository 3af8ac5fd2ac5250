package com.norbera.common;

/**
 * Decides which URLs a DefinesWebView may load and hears about main-frame load errors.
 */
public interface DefinesWebViewHandler {
	boolean WebLoad(String url);
	void WebError();
}
