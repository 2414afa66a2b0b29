/*
 * Keeps, for the whole process, how many bytes of each chunk have been sent, keyed by file id and
 * then by chunk index, so a new upload task can resume from the last acknowledged offset. Both map
 * levels are concurrent, so several chunk threads of one file can write at once.
 */
package com.bralatec.sdk.core.client.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传缓存 记录每个文件各块已上传的字节数，用于续传
 */
public class FileCacheUtil {

	private static FileCacheUtil instance;

	// 文件id -> (块序号 -> 已上传字节数)
	private final Map<String, Map<Integer, Long>> cache = new ConcurrentHashMap<String, Map<Integer, Long>>();

	public static synchronized FileCacheUtil getInstance() {
		if (instance == null) {
			instance = new FileCacheUtil();
		}
		return instance;
	}

	/**
	 * An unknown file or chunk yields 0, which means start from the chunk's first byte.
	 */
	public long get(String fileId, int index) {
		Map<Integer, Long> chunks = cache.get(fileId);
		Long sent = chunks == null ? null : chunks.get(index);
		return sent == null ? 0 : sent;
	}

	public void put(String fileId, int index, long sent) {
		cache.computeIfAbsent(fileId, k -> new ConcurrentHashMap<Integer, Long>()).put(index, sent);
	}

	/**
	 * Drops every chunk count for the file, so the next upload starts all of its chunks from zero.
	 */
	public void remove(String fileId) {
		cache.remove(fileId);
	}
}
