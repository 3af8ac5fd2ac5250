package com.norbera.common;

/**
 * Receives the outcome of a UrlFileStore download.
 */
public interface UrlFileStoreHandler {
	void UrlFileUpdate(String host, String path, String filename);
	void UrlFileUpdateFailed(String host, int status);
}
