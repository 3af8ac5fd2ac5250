package com.norbera.common;

/**
 * Told when a speaker view's image has been stored, or could not be fetched.
 */
public interface DefinesSpeakerViewHandler {
	void OnDefinesSpeakerViewUpdate(String id);
	void OnDefinesSpeakerViewUpdateFailed(String id);
}
