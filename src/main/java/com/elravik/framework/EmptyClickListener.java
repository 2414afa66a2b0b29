/*
 * Dialog button listener whose click does nothing, so pressing the button only closes the dialog.
 */
package com.elravik.framework;

import android.content.DialogInterface;

public class EmptyClickListener implements DialogInterface.OnClickListener {
	final ShowAlertTask alertTask;
	
	EmptyClickListener(ShowAlertTask palert) {
		alertTask = palert;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
