/*
 * Lazily created, process-wide relay that forwards upload progress, success and failure to a
 * single registered UploadCallback. The callback field is volatile, so a callback set on one
 * thread is seen by the upload threads that call the notify methods.
 */
package com.bralatec.sdk.core.client.base;

import android.os.Bundle;

/**
 * 上传消息通知 把进度和结果交给回调
 */
public class UploadNotifier {

	private static UploadNotifier instance;

	private volatile UploadCallback callback;

	public static synchronized UploadNotifier getInstance() {
		if (instance == null) {
			instance = new UploadNotifier();
		}
		return instance;
	}

	public void setCallback(UploadCallback callback) {
		this.callback = callback;
	}

	/**
	 * setCallback must have run first, because each notify method calls the stored callback
	 * directly on the caller's thread.
	 */
	public void notifyProgress(String fileId, int progress, double total) {
		callback.onProgress(fileId, progress, total);
	}

	public void notifySuccess(String fileId, Bundle meta) {
		callback.onSuccess(fileId, meta);
	}

	public void notifyFailure(UploadException e) {
		callback.onFailure(e);
	}
}
