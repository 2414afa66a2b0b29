/*
 * Describes either a whole local file or one byte range of it, using inclusive start and end
 * offsets from which getSize derives the length. A chunk copies the file's id, path and upload
 * URL. It also keeps a link to the whole-file object, whose size ChunkUploadTask uses as the
 * progress denominator.
 */
package com.bralatec.upload;

import com.bralatec.sdk.core.client.base.UploadConstants;

import java.io.File;

/**
 * 文件或文件块的信息 一整个文件也用它表示（file 为空）
 */
public class ChunkInfo {

	// 所属的整个文件，整个文件自身为空
	private ChunkInfo file;
	private String fileId;
	private String path;
	private String url;
	private int index;
	// 该块已上传部分占整个文件的百分比
	private double progress;
	// 块在文件中的起止位置（含）
	private long start;
	private long end;

	/**
	 * 整个文件
	 * 
	 * @param fileId
	 *            服务器上的文件id
	 * @param path
	 *            本地文件路径
	 */
	public ChunkInfo(String fileId, String path) {
		this.fileId = fileId;
		this.path = path;
		this.url = UploadConstants.UPLOAD_URL;
		// start stays 0, so the size equals the file length: a 1000-byte file gives end 999 and
		// size 1000, while an empty or missing file gives end -1 and size 0.
		this.end = new File(path).length() - 1;
	}

	/**
	 * 文件中的一块
	 */
	public ChunkInfo(ChunkInfo file, int index, double progress, long start,
			long end) {
		this.file = file;
		this.fileId = file.fileId;
		this.path = file.path;
		this.url = file.url;
		this.index = index;
		this.progress = progress;
		this.start = start;
		this.end = end;
	}

	public ChunkInfo getFile() {
		return file;
	}

	public String getFileId() {
		return fileId;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public int getIndex() {
		return index;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public long getStart() {
		return start;
	}

	public long getSize() {
		// Both ends are inclusive, so start 250 and end 499 give 250 bytes.
		return end - start + 1;
	}
}
