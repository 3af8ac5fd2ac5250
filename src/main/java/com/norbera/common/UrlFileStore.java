package com.norbera.common;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Fetches a URL on a background thread into the app's files folder under the URL's file name and
 * reports the result to the handler on the main thread.
 */
public class UrlFileStore {
	private final Context context;
	private final UrlFileStoreHandler handler;

	public UrlFileStore(Context ctx, UrlFileStoreHandler h) {
		context = ctx;
		handler = h;
	}

	/**
	 * The last path segment of a URL or file name, without query or fragment.
	 */
	static String FileName(String url) {
		String name = url.replaceFirst("[?#].*$", "");
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * h receives UrlFileUpdate(host, urlPath, fileName) or UrlFileUpdateFailed(host, status);
	 * when h is null the constructor's handler does.
	 */
	public void loadData(final String url, UrlFileStoreHandler h) {
		final UrlFileStoreHandler target = h != null ? h : handler;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Uri uri = Uri.parse(url);
				final String host = uri.getHost() == null ? "" : uri.getHost();
				final String path = uri.getPath() == null ? "" : uri.getPath();
				final String name = FileName(url);
				final int status = name.equals("") ? -1
						: NetworkFile.GetToFile(url, new File(ApplicationData.GetLocalPath(context, name)));
				main.post(new Runnable() {
					public void run() {
						if (status == 0)
							target.UrlFileUpdate(host, path, name);
						else
							target.UrlFileUpdateFailed(host, status);
					}
				});
			}
		}, "UrlFileStore").start();
	}
}
