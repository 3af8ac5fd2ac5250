package com.norbera.common;

/**
 * Progress and outcome of a library download, by request id.
 */
public interface DownloadLibraryHandler {
	void DownloadLibraryUpdate(String requestId);
	void DownloadLibraryUpdatePercent(String requestId, int percent);
	void DownloadLibraryUpdateFailed(String requestId);
	void DownloadLibraryAuthenticationError(String requestId);
}
