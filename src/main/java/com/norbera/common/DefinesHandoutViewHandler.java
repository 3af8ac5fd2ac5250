package com.norbera.common;

/**
 * Receives handout button presses; returns the button's new state (1 on, 0 off).
 */
public interface DefinesHandoutViewHandler {
	int OnHandoutButtonClick(String name, int state, int itemIndex);
}
