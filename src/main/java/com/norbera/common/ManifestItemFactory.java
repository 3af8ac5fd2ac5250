package com.norbera.common;

import android.content.Context;

import java.io.File;

/**
 * Checks for stored copies of manifest files in the app's files folder.
 */
public class ManifestItemFactory {

	/**
	 * Whether file exists locally; a name containing "/" is taken as a full path.
	 */
	public static boolean FileExistsLocal(String file, Context context)
	{
		if (file == null)
			return false;
		return new File(file.contains("/") ? file : ApplicationData.GetLocalPath(context, file)).exists();
	}

	public static boolean FileExistsLocal(String file, Context context, String confid)
	{
		if (file == null)
			return false;
		return new File(file.contains("/") ? file : ApplicationData.GetLocalPath(context, file, confid)).exists();
	}
}
