/*
 * Confirm-pay dialog listener: positive passes the stored product info and pay type to
 * AgentManager.confirmPay, and negative reports code 2 as a cancelled payment.
 */
package com.elravik.framework;

import android.content.DialogInterface;

public class PayDialogListener implements DialogInterface.OnClickListener {

	final PayDialogRunnable info;

	PayDialogListener(PayDialogRunnable pinfo) {
		info = pinfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Other buttons do nothing.
		case DialogInterface.BUTTON_POSITIVE:
			AgentManager.confirmPay(info.productInfo, info.payType);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			AgentManager.payResult(2, "the pay has been canceled");
			return;
		}
	}
}
