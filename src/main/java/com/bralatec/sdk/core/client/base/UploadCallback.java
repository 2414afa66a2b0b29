package com.bralatec.sdk.core.client.base;

import android.os.Bundle;

/**
 * 上传结果回调
 */
public interface UploadCallback {

	/**
	 * @param fileId 文件id
	 * @param progress 总进度
	 * @param total 进度的满值
	 */
	void onProgress(String fileId, int progress, double total);

	void onSuccess(String fileId, Bundle meta);

	/**
	 * The error code is readable through getCode().
	 */
	void onFailure(UploadException e);
}
