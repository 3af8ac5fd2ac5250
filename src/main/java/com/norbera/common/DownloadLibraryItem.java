package com.norbera.common;

import java.io.File;

/**
 * Where an image's stored copy lives, and whether it is there yet.
 */
public class DownloadLibraryItem {
	private final String path;

	DownloadLibraryItem(String path) {
		this.path = path;
	}

	public boolean GetLocal() {
		return new File(path).isFile();
	}

	public String GetPath() {
		return path;
	}
}
