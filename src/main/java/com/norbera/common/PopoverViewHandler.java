package com.norbera.common;

/**
 * Told after a popover press changed a filter, so the list screen can refresh.
 */
public interface PopoverViewHandler {
	void PopoverViewUpdate();
}
