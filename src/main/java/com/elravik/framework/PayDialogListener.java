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
		// -1 is the positive button and -2 the negative one; other buttons do nothing.
		case -1:
			AgentManager.confirmPay(info.productInfo, info.payType);
			break;
		case -2:
			AgentManager.payResult(2, "the pay has been canceled");
			return;
		}
	}
}
