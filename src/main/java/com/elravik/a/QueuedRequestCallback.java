/*
 * Wraps a caller's RequestCallback so that, once either outcome has reached it,
 * RequestQueue.sendNext releases the next queued request.
 */
package com.elravik.a;

// 应答交给监听之后发队列中的下一个请求
public final class QueuedRequestCallback implements RequestCallback {
    final RequestCallback callback;
	QueuedRequestCallback(RequestCallback callback) {
		this.callback = callback;
	}
	@Override
	public final void onError() {
	   this.callback.onError();
	   // Runs only after the wrapped callback returns, so the next request starts once this one
	   // has been handled.
	   RequestQueue.sendNext();
	}
	@Override
	public final void onResponse(String data) {
	   this.callback.onResponse(data);
	   RequestQueue.sendNext();
	}
}
