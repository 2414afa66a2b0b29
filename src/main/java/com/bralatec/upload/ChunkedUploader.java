/*
 * Uploads one file as several byte ranges in parallel and reports a single combined result. A
 * ChunkInfo list is either cut from the whole file or handed in ready-made, and start() builds one
 * ChunkUploadTask per range. All tasks share the state field and the chunkTasks list through their
 * listeners: each listener adds its chunk's progress to a file-wide total. The listener that finds
 * every task finished posts range_finished to the server. pause() and resume() forward to every
 * task built by the last start().
 */
package com.bralatec.upload;

import android.os.Bundle;

import com.bralatec.sdk.core.client.auth.AuthSession;
import com.bralatec.sdk.core.client.base.ApiResultChecker;
import com.bralatec.sdk.core.client.base.UploadCallback;
import com.bralatec.sdk.core.client.base.UploadConstants;
import com.bralatec.sdk.core.client.base.UploadException;
import com.bralatec.sdk.core.client.base.UploadNotifier;
import com.bralatec.sdk.core.client.cache.FileCacheUtil;
import com.bralatec.sdk.core.client.http.HttpClient;
import com.bralatec.sdk.core.client.model.ApiResponse;
import com.bralatec.sdk.core.client.model.ChunkListener;
import com.bralatec.sdk.core.client.model.ResponseReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 拆分上传的总入口 逻辑包括对文件的分片，并分配给各个上传线程，并负责暂停，续传相关的逻辑
 * 
 */
public class ChunkedUploader {

	// /空闲状态
	private static final int STATE_IDLE = 1;
	// /上传中
	private static final int STATE_UPLOADING = 2;
	// /已经暂停
	private static final int STATE_PAUSED = 3;
	// /完成状态
	private static final int STATE_FINISHED = 4;

	// 处理的分片
	private List<ChunkUploadTask> chunkTasks = new ArrayList<ChunkUploadTask>();
	// 处理出块信息
	private List<ChunkInfo> chunks = null;
	// /消息通知对象
	private UploadNotifier notifier = UploadNotifier.getInstance();
	// /当前状态
	private int state = STATE_IDLE;
	// /该分片对应的一整个大文件对象
	private ChunkInfo fileInfo = null;
	// /分成多少块
	public int chunkCount = UploadConstants.MAX_CHUNK_COUNT;
	// /分片失败的数量
	private int failureCount = 0;

	// 授权信息
	private AuthSession session;

	/**
	 * 带触发信息的构造方法
	 * 
	 * @param fileInfo
	 * @param session
	 * @param callback
	 */
	public ChunkedUploader(ChunkInfo fileInfo, AuthSession session,
			UploadCallback callback) {
		this.fileInfo = fileInfo;
		this.session = session;
		this.notifier.setCallback(callback);
		// Must run after fileInfo is assigned, because splitting reads it; with a null fileInfo,
		// chunks stays null and start() does nothing.
		splitIntoChunks();
	}

	/**
	 * 构造方法
	 * 
	 * @param fileInfos
	 * @param session
	 * @param callback
	 */
	public ChunkedUploader(List<ChunkInfo> fileInfos, AuthSession session,
			UploadCallback callback) {
		// No splitting here: the given ranges are uploaded as they are.
		this.chunks = fileInfos;
		this.session = session;
		this.notifier.setCallback(callback);
	}

	/**
	 * 重新设置块信息
	 * 
	 * @param fileInfos
	 * @param callback
	 */
	public void setChunks(List<ChunkInfo> fileInfos, UploadCallback callback) {
		this.chunks = fileInfos;
		this.notifier.setCallback(callback);
	}

	/**
	 * 拆分块
	 */
	private void splitIntoChunks() {
		if (fileInfo != null) {
			this.chunks = new ArrayList<ChunkInfo>();
			// 计算分段规则
			long fileSize = fileInfo.getSize();
			chooseChunkCount(fileSize);
			// Integer division leaves the remainder to the last chunk. For example, 1001 bytes in
			// 2 chunks gives a chunkSize of 500, so the ranges are 0-499 and 500-1000.
			long chunkSize = fileSize / chunkCount;
			// 不是最后一个块 处理
			for (int i = 0; i < chunkCount - 1; i++) {
				// Both range ends are inclusive, so each range stops one byte before the next
				// range starts.
				chunks.add(new ChunkInfo(fileInfo, i, 0, i * chunkSize,
						(i + 1) * chunkSize - 1));
			}
			// 最后一个块的处理
			chunks.add(new ChunkInfo(fileInfo, chunkCount - 1, 0,
					(chunkCount - 1) * chunkSize, fileSize - 1));
		}
	}

	/**
	 * 根据文件的大小设置分片数量
	 * 
	 * @param fileSize
	 */
	private void chooseChunkCount(long fileSize) {
		// Below SINGLE_CHUNK_MAX_SIZE the file goes up as one chunk, up to 1024000 bytes as two,
		// and otherwise as MAX_CHUNK_COUNT chunks.
		if (fileSize < UploadConstants.SINGLE_CHUNK_MAX_SIZE) {
			chunkCount = 1;
		} else if (fileSize < 1024000L
				&& fileSize >= UploadConstants.SINGLE_CHUNK_MAX_SIZE) {
			chunkCount = 2;
		} else {
			chunkCount = UploadConstants.MAX_CHUNK_COUNT;
		}
	}

	/**
	 * 分片失败数量增加
	 * 
	 * @return
	 */
	synchronized private boolean incrementFailureCount() {
		// start() resets this counter to zero, so the single failure report happens once per
		// start.
		failureCount++;
		// True exactly once, at the first failure, so a failure is reported a single time. Later
		// failures push the count past that value and stay silent.
		return failureCount == 1;
	}

	/**
	 * 启动文件上传 文件上传状态的变化
	 */
	public void start() {
		if (null != chunks) {
			// A second start while uploading is refused through the failure callback with code
			// C00004 rather than by an exception.
			if (isUploading()) {
				notifier.notifyFailure(new UploadException("已经正在上传",
						"C00004"));
			} else {
				// 开始上传 先将状态设置成上传中
				state = STATE_UPLOADING;
				// Tasks from an earlier run are paused before the list is cleared, so they stop
				// before their references are dropped.
				if (chunkTasks != null) {
					for (ChunkUploadTask task : chunkTasks) {
						task.pause();
					}
					chunkTasks.clear();
				}
				failureCount = 0;

				// Each listener captures its own chunk, which is how progress reports are matched
				// to a range.
				for (final ChunkInfo chunk : chunks) {
					ChunkUploadTask task = new ChunkUploadTask(chunk,
							session.getAccessToken(), new ChunkListener() {
								/**
								 * 完成百分比换算更改
								 * 
								 * @param index
								 * @param fileId
								 * @param current
								 * @param total
								 */
								@Override
								public void onProgress(int index, String fileId,
										double current, double total) {

									// Only a report for this listener's chunk, matched by file id
									// and index, updates the stored progress.
									if (chunk.getFileId().compareTo(fileId) == 0
											&& chunk.getIndex() == index) {
										chunk
												.setProgress(current);
									}

									// 换算成总的百分比
									double totalProgress = 0.0;
									// This loop variable shadows the captured chunk and sums the
									// progress of every range.
									for (ChunkInfo chunk : chunks) {
										totalProgress += chunk.getProgress();
									}
									// 四舍五入计算
									int wholeProgress = (int) totalProgress;
									int progress;
									// A fraction above 0.5 rounds up and exactly 0.5 rounds down,
									// so 42.7 becomes 43 and 42.5 becomes 42.
									if (totalProgress - wholeProgress > 0.5) {
										progress = wholeProgress + 1;
									} else {
										progress = wholeProgress;
									}
									notifier.notifyProgress(fileId,
											progress, total);
								}

								/**
								 * 所有文件块全部上传完成之后 通知服务器，通知成功之后相关的文件上传成功 （到此文件上传的整个流程完毕）
								 * 
								 * @param fileId
								 * @param metaData
								 */
								@Override
								public void onSuccess(
										String fileId,
										Bundle metaData) {
									// Every chunk's success runs this check. Only a callback that
									// finds all tasks finished goes on to the finish request, and
									// earlier ones return silently.
									boolean isFinished = true;
									for (ChunkUploadTask task : chunkTasks) {
										if (!task.isFinished()) {
											isFinished = false;
											break;
										}
									}
									if (isFinished) {
										// 分片传输成功，通知服务器
										ChunkInfo chunk = chunks.get(0);
										if (chunk != null) {
											List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
											params
													.add(new BasicNameValuePair(
															"range_finished",
															"true"));
											params.add(new BasicNameValuePair(
													"file_id", chunk.getFileId()));
											params.add(new BasicNameValuePair(
													"access_token",
													session.getAccessToken()));
											try {
												ApiResponse finish = ResponseReader
														.read(HttpClient
																.getInstance()
																.post(
																		UploadConstants.UPLOAD_URL,
																		params));
												if (ApiResultChecker
														.isSuccess(finish.getErrorCode())) {
													// The state, the cache entry and the success notice
													// change only when the server accepts
													// range_finished. A non-success error code is
													// reported as a failure.
													state = STATE_FINISHED;
													// 完成信息
													Bundle meta = new Bundle();
													// This bundle, not the task's metaData, is what the
													// success callback receives.
													meta
															.putString("code",
																	"A00000");
													meta
															.putString(
																	"msg",
																	"");
													// 将缓存数据删除
													FileCacheUtil.getInstance().remove(
															chunk.getFileId());
													// 通知上传完成
													notifier.notifySuccess(
															fileId, meta);
												} else {
													// Caught just below, so a rejected finish ends like
													// an UploadException from the request: state returns
													// to idle and the failure is notified.
													throw new UploadException("完成上传失败",
															finish.getErrorCode());
												}

											} catch (UploadException e) {

												e.printStackTrace();
												// 回掉出去
												state = STATE_IDLE;
												notifier.notifyFailure(e);
											}
										}
									}
								}

								@Override
								public void onFailure(UploadException ex) {
									// Only the first failing chunk resets the state and notifies;
									// failures from other chunks after it are dropped.
									if (incrementFailureCount()) {
										state = STATE_IDLE;
										notifier.notifyFailure(ex);
									}
								}

							});
					// 加入到集合中
					chunkTasks.add(task);
				}
				// 全部加入集合后再启动，完成判断时集合里已有所有分片
				for (ChunkUploadTask task : chunkTasks) {
					// 设置为启动状态
					task.start();
				}
			}
		}
	}

	/**
	 * 判断是否上传
	 * 
	 * @return
	 */
	public boolean isUploading() {
		// A paused upload is not uploading here, so calling start() while paused pauses the old
		// tasks and restarts every chunk from its range.
		return state == STATE_UPLOADING;
	}

	/**
	 * 暂停上传文件块
	 */
	public void pause() {
		// Sets paused whatever the current state, even idle or finished.
		state = STATE_PAUSED;
		for (ChunkUploadTask task : chunkTasks) {
			task.pause();
		}
	}

	/**
	 * 恢复上传
	 */
	synchronized public void resume() {
		// A paused upload is uploading again, so start() is refused until it ends.
		if (state == STATE_PAUSED) {
			state = STATE_UPLOADING;
		}
		// Tasks are resumed even when the state was not paused.
		for (ChunkUploadTask task : chunkTasks) {
			task.resume();
		}
	}

	/**
	 * 校验文件的md5
	 * 
	 * @param fileId
	 *            文件id
	 * @param md5
	 */
	private boolean verifyFileMd5(String fileId, String md5) {
		// Asks the first chunk's URL to confirm the md5. It returns true only when the error code
		// is a success and the md5 in the response matches, and false on an UploadException.
		ChunkInfo chunk = chunks.get(0);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("file_md5", md5));
		params.add(new BasicNameValuePair("file_id", fileId));
		try {
			ApiResponse response = ApiResponse.parse(HttpClient.getInstance()
					.get(chunk.getUrl(), params));
			if (ApiResultChecker.isSuccess(response.getErrorCode())
					&& (md5.compareTo(response.getMd5()) == 0)) {
				return true;
			} else {
				return false;
			}
		} catch (UploadException e) {
			e.printStackTrace();
		}
		return false;
	}
}
