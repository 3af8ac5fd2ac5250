package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL by HTTP GET into a file, writing a temporary file first and renaming it into
 * place so readers never see a partial copy.
 */
public class NetworkFile {

	/**
	 * Synchronous download; a path without "/" is a name in the app's files folder. Returns 0 on
	 * success, else the HTTP status, or -1 on an I/O error.
	 */
	public int ReadFileFromNetwork(String url, String path, Context ctx) {
		String dest = path.contains("/") ? path : ApplicationData.GetLocalPath(ctx, path);
		return GetToFile(url, new File(dest));
	}

	static int GetToFile(String url, File dest) {
		HttpURLConnection conn = null;
		File tmp = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e("NetworkFile", "GET " + url + ": " + status);
				return status;
			}
			File dir = dest.getAbsoluteFile().getParentFile();
			if (dir != null)
				dir.mkdirs();
			tmp = File.createTempFile(dest.getName(), ".tmp", dir);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; )
					out.write(buf, 0, n);
			}
			if (!tmp.renameTo(dest) && !(dest.delete() && tmp.renameTo(dest)))
				throw new IOException("cannot rename to " + dest);
			tmp = null;
			return 0;
		} catch (IOException | RuntimeException e) {
			Log.e("NetworkFile", "GET " + url + ": " + e);
			return -1;
		} finally {
			if (tmp != null)
				tmp.delete();
			if (conn != null)
				conn.disconnect();
		}
	}
}
