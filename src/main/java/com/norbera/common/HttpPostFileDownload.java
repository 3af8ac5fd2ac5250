package com.norbera.common;

import java.net.HttpURLConnection;

/**
 * Posts the stored username and password for a login identifier and hands the reply body to the
 * handler.
 */
public class HttpPostFileDownload extends HttpPostFileUpload {

	public HttpPostFileDownload(String url, String loginIdentifier, HttpPostFileHandler h) {
		super(url, loginIdentifier, null, null, h);
	}

	@Override
	protected void Deliver(int code, String body) {
		if (code == HttpURLConnection.HTTP_OK)
			handler.HttpPostFileReceived(body);
		else
			handler.HttpPostFileReceivedError(code);
	}
}
