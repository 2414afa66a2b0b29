package com.elravik.a;

public final class i implements RequestCallback {
    final RequestCallback do_;
	i(RequestCallback callback) {
		this.do_ = callback;
	}
	@Override
	public final void onError() {
	   this.do_.onError();
	   RequestQueue.sendNext();
	}
	@Override
	public final void onResponse(String data) {
	   this.do_.onResponse(data);
	   RequestQueue.sendNext();
	}
}
