package com.elravik.a;

import android.content.Context;

public final class e implements Runnable {
	final HttpHelper if_;
	final Context do_;
    e(HttpHelper requester, Context context) {
	    this.if_ = requester;
	    this.do_ = context;
    }

	public final void run() {
		  if(if_.progressDialog == null) {
			  if_.progressDialog = HttpHelper.showProgressDialog(do_, "请稍等", "数据通信中...");
		  }
	}
}
