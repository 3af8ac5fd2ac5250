package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Images stored in the app's files folder, named by file name or full http URL, downloaded on
 * request from the server's images folder (or the URL itself).
 */
public class DownloadLibrary {
	private final Context context;
	private UrlFileStore store = null;
	/** Names being downloaded, with the handlers waiting for each. */
	private final Map<String, ArrayList<DefinesImageViewHandler>> pending = new HashMap<String, ArrayList<DefinesImageViewHandler>>();

	public DownloadLibrary(Context ctx) {
		context = ctx;
	}

	private static boolean IsUrl(String name) {
		return name.startsWith("http://") || name.startsWith("https://");
	}

	/**
	 * The item for an image name; null for an empty name.
	 */
	public DownloadLibraryItem GetItem(String name) {
		if (name == null || UrlFileStore.FileName(name).equals(""))
			return null;
		return new DownloadLibraryItem(ApplicationData.GetLocalPath(context, UrlFileStore.FileName(name)));
	}

	/**
	 * Where an image name is fetched from: the name itself when it is a URL, else the server's
	 * images folder.
	 */
	public String GetUrl(String name) {
		return IsUrl(name) ? name : ApplicationData.Get(context).GetDomain(context) + "images/" + name;
	}

	/**
	 * Downloads the image unless it is stored already; h (may be null) is told when it arrives or
	 * fails. A name already being downloaded is not requested again.
	 */
	public void Request(final String name, DefinesImageViewHandler h) {
		DownloadLibraryItem item = GetItem(name);
		if (item == null || item.GetLocal())
			return;
		ArrayList<DefinesImageViewHandler> waiting = pending.get(name);
		if (waiting != null) {
			if (h != null && !waiting.contains(h))
				waiting.add(h);
			return;
		}
		waiting = new ArrayList<DefinesImageViewHandler>();
		if (h != null)
			waiting.add(h);
		pending.put(name, waiting);
		if (store == null)
			store = new UrlFileStore(context, null);
		String url = GetUrl(name);
		Log.i("DownloadLibrary", "Request " + url);
		store.loadData(url, new UrlFileStoreHandler() {
			public void UrlFileUpdate(String host, String path, String filename) {
				for (DefinesImageViewHandler w : pending.remove(name))
					w.OnDefinesImageViewUpdate(name);
			}

			public void UrlFileUpdateFailed(String host, int status) {
				Log.e("DownloadLibrary", "Request " + name + " failed: " + status);
				for (DefinesImageViewHandler w : pending.remove(name))
					w.OnDefinesImageViewUpdateFailed(name);
			}
		});
	}
}
