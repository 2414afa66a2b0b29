/*
 * Shows a one-button alert whose title and message are string resources looked up by name through
 * AgentManager, built on AgentManager.context.
 */
package com.elravik.framework;

import android.app.AlertDialog;

public final class ShowAlertTask implements Runnable {
	final String title;
	final String message;

	ShowAlertTask(String pTitle, String pMessage) {
		title = pTitle;
		message = pMessage;
	}

	@Override
	public final void run() {
		// Android requires a Looper thread to show a dialog, so this task must run on one such as
		// the main thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(AgentManager.context);
		builder
				.setTitle(AgentManager.getResourceId(title, "string"))
				.setMessage(
						AgentManager.getResourceId(message, "string"))
				.setPositiveButton("Ok", new EmptyClickListener(this))
				.create().show();
	}
}
