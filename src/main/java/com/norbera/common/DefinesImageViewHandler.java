package com.norbera.common;

/**
 * Told when a requested image has been stored, or could not be fetched.
 */
public interface DefinesImageViewHandler {
	void OnDefinesImageViewUpdate(String filename);
	void OnDefinesImageViewUpdateFailed(String filename);
}
