package com.elravik.a;

import android.content.Context;

public final class e implements Runnable {
	final d if_;
	final Context do_;
    e(d requester, Context context) {
	    this.if_ = requester;
	    this.do_ = context;
    }

	public final void run() {
		  if(if_.try_ == null) {
			  if_.try_ = d.do_(do_, "请稍等", "数据通信中...");
		  }
	}
}
