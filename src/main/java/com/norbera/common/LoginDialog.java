/*
 * Builds an AlertDialog with username and password fields for one login identifier, saves what the
 * user enters through ApplicationData and reports the choice to a LoginDialogHandler.
 * NoCredentials and CancelledCredentials inspect the stored username without showing anything: an
 * empty value counts as no credentials, "not set" as declined. Show returns at once when the
 * activity is finishing, so no dialog is attached to a closing screen.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Asks for a username and password, stores them for the login identifier and tells the handler.
 */
public class LoginDialog {
	private final Activity activity;
	private final LoginDialogHandler handler;
	private final String loginIdentifier;
	private final String message;
	private final String iconName;

	public LoginDialog(Activity activity, LoginDialogHandler handler, String loginIdentifier, String message, String iconName) {
		this.activity = activity;
		this.handler = handler;
		this.loginIdentifier = loginIdentifier;
		this.message = message;
		this.iconName = iconName;
	}

	public boolean NoCredentials() {
		return ApplicationData.GetUsername(activity, loginIdentifier).equals("");
	}

	/**
	 * True once the user has declined to log in (the stored username is "not set").
	 */
	public boolean CancelledCredentials() {
		return ApplicationData.GetUsername(activity, loginIdentifier).equals("not set");
	}

	public void Show() {
		if (activity.isFinishing())
			return;
		final EditText user = new EditText(activity);
		user.setHint("Username");
		user.setSingleLine(true);
		// After a declined login the stored value is the "not set" marker, so the field stays
		// blank instead of showing it.
		if (!CancelledCredentials())
			user.setText(ApplicationData.GetUsername(activity, loginIdentifier));
		final EditText pass = new EditText(activity);
		pass.setHint("Password");
		pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(user);
		layout.addView(pass);

		// Not cancelable, so back or outside taps cannot close the dialog without one of the two
		// callbacks.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(message)
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The username is trimmed, the password kept as typed; both are saved
						// before LoginOk, so a handler reading ApplicationData already sees them.
						String u = user.getText().toString().trim();
						String p = pass.getText().toString();
						ApplicationData.SetUsername(activity, loginIdentifier, u);
						ApplicationData.SetPassword(activity, loginIdentifier, p);
						dialog.dismiss();
						handler.LoginOk(u, p);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						handler.LoginCancel();
					}
				});
		// A returned 0 leaves the dialog without an icon.
		int icon = ApplicationData.GetDrawableResource(iconName, activity);
		if (icon != 0)
			builder.setIcon(icon);
		builder.create().show();
	}
}
