/*
 * Shows the shared progress dialog only when none is held, so repeated requests reuse one dialog
 * until DismissProgressTask clears it.
 */
package com.elravik.a;

import android.content.Context;

public final class ShowProgressTask implements Runnable {
	final HttpHelper requester;
	final Context context;
    ShowProgressTask(HttpHelper requester, Context context) {
	    this.requester = requester;
	    this.context = context;
    }

	public final void run() {
		  if(requester.progressDialog == null) {
			  requester.progressDialog = HttpHelper.showProgressDialog(context, "请稍等", "数据通信中...");
		  }
	}
}
