package com.elravik.a;

public final class UserRequestCallback implements RequestCallback {
    final RequestCallback callback;
	UserRequestCallback(RequestCallback callback) {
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
