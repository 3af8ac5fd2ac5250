package com.norbera.common;

/**
 * Told whether the user confirmed or cancelled a LoginDialog.
 */
public interface LoginDialogHandler {
	void LoginOk(String username, String password);
	void LoginCancel();
}
