/*
 * Uploads one chunk on its own thread in pieces of at most 64 KiB. Each piece is sent as a POST
 * whose query names the file, the token and the absolute byte range. Before every piece the thread
 * blocks while paused. After each accepted piece the byte count goes into FileCacheUtil and
 * progress is reported, so a new task for the same chunk resumes where the last one stopped. A
 * read error or a server error ends the loop and reaches the listener as an UploadException.
 */
package com.bralatec.upload;

import com.bralatec.sdk.core.client.base.ApiResultChecker;
import com.bralatec.sdk.core.client.base.UploadException;
import com.bralatec.sdk.core.client.cache.FileCacheUtil;
import com.bralatec.sdk.core.client.http.HttpClient;
import com.bralatec.sdk.core.client.model.ApiResponse;
import com.bralatec.sdk.core.client.model.ChunkListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 单个文件块的上传线程 按段提交，每段之间可以暂停，已传字节数记入缓存以便续传
 */
public class ChunkUploadTask implements Runnable {

	// 每次提交的字节数
	private static final int PIECE_SIZE = 64 * 1024;

	private ChunkInfo chunk;
	private String accessToken;
	private ChunkListener listener;
	/**
	 * Guarded by this object's monitor: pause and resume write it under the lock, and run reads it
	 * inside synchronized (this).
	 */
	private boolean paused = false;
	/**
	 * Set only after every byte of the chunk is accepted; it is volatile so isFinished sees it
	 * from other threads.
	 */
	private volatile boolean finished = false;

	public ChunkUploadTask(ChunkInfo chunk, String accessToken,
			ChunkListener listener) {
		this.chunk = chunk;
		this.accessToken = accessToken;
		this.listener = listener;
	}

	public void start() {
		Thread thread = new Thread(this, "chunk-" + chunk.getIndex());
		thread.setDaemon(true);
		thread.start();
	}

	synchronized public void pause() {
		// Takes effect before the next piece; a piece that is already being sent still completes.
		paused = true;
	}

	synchronized public void resume() {
		paused = false;
		// Wakes the run loop blocked in wait() so that it rechecks the flag.
		notifyAll();
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public void run() {
		FileCacheUtil cache = FileCacheUtil.getInstance();
		String fileId = chunk.getFileId();
		// The resume point within the chunk, which is 0 when nothing was recorded.
		long sent = cache.get(fileId, chunk.getIndex());
		try (RandomAccessFile file = new RandomAccessFile(chunk.getPath(), "r")) {
			while (sent < chunk.getSize()) {
				synchronized (this) {
					while (paused) {
						wait();
					}
				}
				// The last piece is the remainder: a 150,000-byte chunk with 131,072 bytes sent
				// gives 18,928 bytes. The value never exceeds 65,536, so the int cast holds.
				byte[] data = new byte[(int) Math.min(PIECE_SIZE, chunk.getSize() - sent)];
				long from = chunk.getStart() + sent;
				file.seek(from);
				file.readFully(data);
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("file_id", fileId));
				params.add(new BasicNameValuePair("access_token", accessToken));
				params.add(new BasicNameValuePair("start", String.valueOf(from)));
				// The end is inclusive, so a 65,536-byte piece at offset 0 reports end 65,535.
				params.add(new BasicNameValuePair("end", String.valueOf(from + data.length - 1)));
				ApiResponse response = ApiResponse.parse(HttpClient.getInstance()
						.post(chunk.getUrl(), params, data));
				if (!ApiResultChecker.isSuccess(response.getErrorCode())) {
					throw new UploadException("分片上传失败", response.getErrorCode());
				}
				sent += data.length;
				// Stored only after the server accepted the piece, so a resumed upload never skips
				// unsent bytes.
				cache.put(fileId, chunk.getIndex(), sent);
				// The percentage of the whole file sent by this chunk. It needs chunk.getFile() to
				// be non-null, which means the chunk was built with the block constructor. For
				// example, 65,536 bytes of a 1,000,000-byte file give 6.5536.
				listener.onProgress(chunk.getIndex(), fileId,
						sent * 100.0 / chunk.getFile().getSize(), 100);
			}
			finished = true;
			listener.onSuccess(fileId, null);
		} catch (IOException e) {
			listener.onFailure(new UploadException("读取文件失败 " + e.getMessage(), "C00002"));
		} catch (UploadException e) {
			listener.onFailure(e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag and ends without calling the listener.
			Thread.currentThread().interrupt();
		}
	}
}
