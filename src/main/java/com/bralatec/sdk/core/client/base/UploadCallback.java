package com.bralatec.sdk.core.client.base;

import android.os.Bundle;

/**
 * 上传结果回调
 */
public interface UploadCallback {

	/**
	 * @param ids 文件id
	 * @param progress 总进度
	 * @param total 进度的满值
	 */
	void onProgress(String ids, int progress, double total);

	void onSuccess(String ids, Bundle meta);

	void onFailure(UploadException e);
}
