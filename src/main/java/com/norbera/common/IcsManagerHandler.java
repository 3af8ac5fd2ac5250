package com.norbera.common;

/**
 * Told when a remote schedule exchange finished; replaced is true when local schedule data changed.
 */
public interface IcsManagerHandler {
	void IcsManagerUpdated(boolean replaced);
}
