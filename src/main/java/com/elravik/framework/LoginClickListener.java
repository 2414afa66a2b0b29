/*
 * Handles the login dialog's buttons: positive reads both text fields and starts manager.login,
 * and negative marks the user logged out and reports code 2.
 */
package com.elravik.framework;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public class LoginClickListener implements DialogInterface.OnClickListener {
	final View view;
	final AgentManager manager;

	LoginClickListener(AgentManager pmanager, View vw) {
		manager = pmanager;
		view = vw;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Code 5 is only a default, since every path that reaches payResult below sets its own
		// code.
		int code = 5;
		String msg = "";
		switch (which) {
		// Empty fields report code 1 without a network call.
		case DialogInterface.BUTTON_POSITIVE:
			// The view must be the inflated login layout holding txt_username and txt_password, or
			// findViewById returns null and reading the text throws.
			EditText etUsername = (EditText) view.findViewById(AgentManager.getResourceId("txt_username", "id"));
			EditText etPassword = (EditText) view.findViewById(AgentManager.getResourceId("txt_password", "id"));
			if (etUsername.getText().toString().isEmpty()||etPassword.getText().toString().isEmpty()) {
				msg = "username or password is empty";
				code = 1;
				break;
			}
			// Returns here because PayLoginCallback reports the result once login finishes.
			manager.login(etUsername.getText().toString(), etPassword.getText().toString(), new PayLoginCallback(this));
			return;
		case DialogInterface.BUTTON_NEGATIVE:
			msg = "";
			code = 2;
			// Cancelling clears the login flag before the code-2 result is reported.
			LoginState.setLoggedIn(false);
			break;
		default:
			// The neutral button and any other value end here without reporting a result.
			return;
		}
		AgentManager.payResult(code, msg);
	}
}
