package com.bralatec.sdk.core.client.model;

import android.os.Bundle;

import com.bralatec.sdk.core.client.base.UploadException;

/**
 * 单个分片的上传监听
 */
public interface ChunkListener {

	/**
	 * @param index 块序号
	 * @param fileId 文件id
	 * @param current 该块已上传部分占整个文件的百分比
	 * @param total 进度的满值
	 */
	void onProgress(int index, String fileId, double current, double total);

	/**
	 * Called once per chunk after its last piece is accepted. ChunkUploadTask passes null for
	 * meta.
	 */
	void onSuccess(String fileId, Bundle meta);

	void onFailure(UploadException ex);
}
