package com.norbera.common;

/**
 * Outcome of an HttpPostFileUpload or HttpPostFileDownload, delivered on the main thread.
 */
public interface HttpPostFileHandler {
	void HttpPostFileReceived(String data);
	void HttpPostFileReceivedError(int responseCode);
	void HttpPostFileSent();
	void HttpPostFileSentError(int responseCode);
	void HttpPostFileUsernameCancel();
	void HttpPostFileDisplayLogin(String loginIdentifier);
}
