package com.norbera.common;

import android.content.Context;

/**
 * Told when a new alert list has been stored, or that fetching it failed.
 */
public interface AlertDataHandler {
	void AlertDataUpdate(Context ctx);
	void AlertDataUpdateFailed();
}
