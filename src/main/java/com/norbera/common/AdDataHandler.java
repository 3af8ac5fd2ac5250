package com.norbera.common;

import android.content.Context;

/**
 * Told when a new ad list has been stored, or that fetching it failed.
 */
public interface AdDataHandler {
	void AdDataUpdate(Context ctx);
	void AdDataUpdateFailed();
}
