package com.bralatec.sdk.core.client.base;

import com.jalnoren.utils.UrlUtil;

/**
 * 上传相关常量
 */
public class UploadConstants {

	// /大文件分成的块数
	public static final int MAX_CHUNK_COUNT = 4;
	// /小于该大小的文件只用一块上传
	public static final long SINGLE_CHUNK_MAX_SIZE = 512000L;
	// /上传地址 取自应用的服务器设置
	public static final String UPLOAD_URL = UrlUtil.getBaseUrl() + "/bralatec/upload";
}
