package com.norbera.common;

/**
 * Told when a feed's rows changed.
 */
public interface NowFeedHandler {
	void NowFeedUpdate(NowFeedInterface feed);
}
