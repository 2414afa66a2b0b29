package com.elravik.a;

public final class PayRequestCallback implements RequestCallback {
    final RequestCallback callback;
	PayRequestCallback(RequestCallback callback) {
		this.callback = callback;
	}
	@Override
	public final void onError() {
	   this.callback.onError();
	   RequestQueue.sendNext();
	}
	@Override
	public final void onResponse(String data) {
	   this.callback.onResponse(data);
	   RequestQueue.sendNext();
	}
}
