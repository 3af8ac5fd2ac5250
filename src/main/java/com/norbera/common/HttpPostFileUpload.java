/*
 * Sends the username and password stored for a login identifier, plus an optional named data
 * field, as one HTTP POST on a new thread, then reports the outcome to the handler on the main
 * looper. Request gathers the fields and starts the thread, Post encodes and sends them and
 * returns a status, and Deliver turns that status into handler calls; HttpPostFileDownload
 * overrides Deliver to report differently. SetUseMultipart takes effect only if called before
 * Request, since the worker reads the flag while encoding.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts the stored username and password for a login identifier, plus one data field, on a
 * background thread as multipart/form-data (or URL-encoded) and reports to the handler on the
 * main thread: a refused post as HttpPostFileSentError(status), no reply at all as
 * HttpPostFileReceivedError(-1).
 */
public class HttpPostFileUpload {
	private final String url;
	private final String data;
	private final String fieldName;
	protected final HttpPostFileHandler handler;
	private boolean useMultipart = true;

	public HttpPostFileUpload(String url, String loginIdentifier, String data, String fieldName, HttpPostFileHandler h) {
		this.url = url;
		this.data = data;
		this.fieldName = fieldName;
		handler = h;
	}

	public void SetUseMultipart(boolean multipart) {
		useMultipart = multipart;
	}

	/**
	 * Starts the post and returns true. Returns false without posting when there is no URL, or
	 * when the user declined to log in (username "not set"), which is reported as
	 * HttpPostFileUsernameCancel.
	 */
	public boolean Request(String requestUrl, Context ctx, String loginIdentifier) {
		// An empty or null requestUrl falls back to the URL given at construction; when both are
		// empty nothing is posted.
		final String target = (requestUrl == null || requestUrl.equals("")) ? url : requestUrl;
		if (target == null || target.equals(""))
			return false;
		String user = ApplicationData.GetUsername(ctx, loginIdentifier);
		// A stored username of "not set" marks a declined login, so the handler hears a cancel
		// instead of a post.
		if (user.equals("not set")) {
			handler.HttpPostFileUsernameCancel();
			return false;
		}
		// LinkedHashMap keeps username, password, then the data field, in that order in the body.
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("username", user);
		fields.put("password", ApplicationData.GetPassword(ctx, loginIdentifier));
		// Without a field name the data is left out; a null data with a field name is sent as an
		// empty value.
		if (fieldName != null)
			fields.put(fieldName, data == null ? "" : data);
		// Bound to the main looper so Deliver and every handler callback run on the UI thread, not
		// on the worker.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// A one-element array lets Post hand the body back while its return value carries
				// the status.
				final String[] body = new String[1];
				final int code = Post(target, fields, body);
				main.post(new Runnable() {
					public void run() {
						Deliver(code, body[0]);
					}
				});
			}
		}, "HttpPostFile").start();
		return true;
	}

	/**
	 * A 200 reports both sent and received with the body; -1 from Post means no reply and becomes
	 * a receive error; any other status is a send error, e.g. 404 gives
	 * HttpPostFileSentError(404).
	 */
	protected void Deliver(int code, String body) {
		if (code == HttpURLConnection.HTTP_OK) {
			handler.HttpPostFileSent();
			handler.HttpPostFileReceived(body);
		} else if (code < 0) {
			handler.HttpPostFileReceivedError(code);
		} else {
			handler.HttpPostFileSentError(code);
		}
	}

	/**
	 * Returns the HTTP status (body[0] holds the reply on 200), or -1 on an I/O error.
	 */
	private int Post(String target, Map<String, String> fields, String[] body) {
		HttpURLConnection conn = null;
		try {
			byte[] payload;
			String type;
			StringBuilder sb = new StringBuilder();
			if (useMultipart) {
				// The boundary ends in the current time in milliseconds, so each request gets its
				// own.
				String boundary = "----NorbeRa" + System.currentTimeMillis();
				for (Map.Entry<String, String> f : fields.entrySet()) {
					sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
							.append(f.getKey()).append("\"\r\n\r\n").append(f.getValue()).append("\r\n");
				}
				sb.append("--").append(boundary).append("--\r\n");
				type = "multipart/form-data; boundary=" + boundary;
			} else {
				// The URL-encoded branch joins key=value pairs with '&', encoding both in UTF-8,
				// e.g. a value "a b" is sent as "a+b".
				for (Map.Entry<String, String> f : fields.entrySet()) {
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(f.getValue(), "UTF-8"));
				}
				type = "application/x-www-form-urlencoded; charset=UTF-8";
			}
			payload = sb.toString().getBytes(StandardCharsets.UTF_8);
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", type);
			// Fixed-length streaming sends the exact byte count as Content-Length, so the whole
			// payload is built before the connection opens.
			conn.setFixedLengthStreamingMode(payload.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(payload);
			}
			int code = conn.getResponseCode();
			// Only a 200 reply body is read; other statuses are logged and returned with body[0]
			// left null.
			if (code == HttpURLConnection.HTTP_OK) {
				try (InputStream in = conn.getInputStream()) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					// read returns -1 at end of stream, which ends the loop.
					for (int n; (n = in.read(buf)) > 0; )
						bytes.write(buf, 0, n);
					body[0] = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
				}
			} else {
				Log.e("HttpPostFileUpload", "POST " + target + ": " + code);
			}
			return code;
		} catch (IOException | RuntimeException e) {
			Log.e("HttpPostFileUpload", "POST " + target + ": " + e);
			return -1;
		} finally {
			// The connection is released on every path, including after a failure.
			if (conn != null)
				conn.disconnect();
		}
	}
}
