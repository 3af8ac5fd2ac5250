package com.norbera.common;

/**
 * Receives the search bar's button presses, text changes and focus.
 */
public interface DefinesSearchBarViewHandler {
	int OnSearchBarButtonClick(String buttonName, String contents);
	int OnSearchBarButtonKeyInput(String contents);
	void OnSearchBarSelect(String buttonName);
}
