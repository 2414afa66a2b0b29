/*
 * Robolectric tests that run ChunkedUploader against a stub server started before each test,
 * observing it through a Result callback. They cover the chunk count for each file size and check
 * that a file arrived whole by comparing the local MD5 with the one the server reports. They also
 * cover failures from a deleted or truncated file and from a refused join, pausing then resuming,
 * and the refusal of a second start while an upload runs.
 */
package com.bralatec.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.bralatec.sdk.core.client.auth.AuthSession;
import com.bralatec.sdk.core.client.base.UploadCallback;
import com.bralatec.sdk.core.client.base.UploadConstants;
import com.bralatec.sdk.core.client.base.UploadException;
import com.bralatec.sdk.core.client.http.HttpClient;
import com.bralatec.sdk.core.client.model.ApiResponse;
import com.jalnoren.stubserver.StubServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ChunkedUploaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void server() throws Exception {
        StubServer.start();
    }

    /** Records what the uploader reports; the first progress event runs onFirstProgress. */
    static class Result implements UploadCallback {
        /**
         * Released once, by success or by any failure other than C00004. The tests expect C00004
         * for a refused second start, so await keeps waiting for the real end of the upload.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * The fields are volatile, so values written on the callback's thread are visible to the
         * test thread after await.
         */
        volatile int maxProgress;
        volatile Bundle meta;
        volatile UploadException failure;
        Consumer<Result> onFirstProgress;

        /**
         * The hook field is cleared before it is called, and the method is synchronized. So the
         * hook runs only once, even when progress arrives from several threads or the hook itself
         * starts the uploader again.
         */
        public synchronized void onProgress(String fileId, int progress, double total) {
            maxProgress = Math.max(maxProgress, progress);
            if (onFirstProgress != null) {
                Consumer<Result> run = onFirstProgress;
                onFirstProgress = null;
                run.accept(this);
            }
        }

        public void onSuccess(String fileId, Bundle meta) {
            this.meta = meta;
            done.countDown();
        }

        public void onFailure(UploadException e) {
            failure = e;
            if (!"C00004".equals(e.getCode())) {
                done.countDown();
            }
        }

        void await() throws InterruptedException {
            // The 30-second limit turns a hung upload into a failed assertion instead of a stuck
            // test.
            assertTrue("upload ends", done.await(30, TimeUnit.SECONDS));
        }
    }

    private File file(int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding the random generator with the size gives each size the same bytes in every run.
        new Random(size).nextBytes(data);
        File file = dir.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    private void assertArrivedWhole(String fileId, File file, Result result) throws Exception {
        assertEquals(null, result.failure);
        assertEquals("A00000", result.meta.getString("code"));
        assertEquals(100, result.maxProgress);
        // %032x pads the unsigned digest to 32 hex digits, so a digest with leading zero bytes
        // still matches the server's hex string.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
        // Asks the server for the joined file's MD5 with a GET on the upload URL, passing the
        // file_id.
        assertEquals(md5, ApiResponse.parse(HttpClient.getInstance().get(UploadConstants.UPLOAD_URL,
                Collections.singletonList(new BasicNameValuePair("file_id", fileId)))).getMd5());
    }

    @Test
    public void filesOfEachSizeArriveWholeInTheirChunks() throws Exception {
        // Three cases: a small file expected in one chunk, exactly SINGLE_CHUNK_MAX_SIZE bytes
        // expected in two chunks, and 1024000 bytes expected to reach MAX_CHUNK_COUNT.
        int[][] sizeAndChunks = {{1000, 1}, {(int) UploadConstants.SINGLE_CHUNK_MAX_SIZE, 2},
                {1024000, UploadConstants.MAX_CHUNK_COUNT}};
        for (int[] c : sizeAndChunks) {
            File file = file(c[0]);
            // A fresh Result for each file, because its latch can be released only once.
            Result result = new Result();
            ChunkedUploader uploader = new ChunkedUploader(new ChunkInfo("whole" + c[0], file.getPath()),
                    new AuthSession("token"), result);
            // chunkCount is already fixed at construction, before start is called.
            assertEquals(c[1], uploader.chunkCount);
            uploader.start();
            result.await();
            assertArrivedWhole("whole" + c[0], file, result);
        }
    }

    @Test
    public void failingChunksAreReportedAsFailure() throws Exception {
        File file = file((int) UploadConstants.SINGLE_CHUNK_MAX_SIZE);
        Result result = new Result();
        ChunkedUploader uploader = new ChunkedUploader(new ChunkInfo("gone", file.getPath()),
                new AuthSession("token"), result);
        // The file is deleted after the uploader has been built from it, so reading the chunks
        // fails.
        assertTrue(file.delete());
        uploader.start();
        result.await();
        assertEquals("C00002", result.failure.getCode());
        assertEquals(null, result.meta);
        assertFalse("a failed upload may be started again", uploader.isUploading());

        File cut = file(1024000);
        Result partly = new Result();
        uploader = new ChunkedUploader(new ChunkInfo("cut", cut.getPath()), new AuthSession("token"), partly);
        // Truncating to 600000 bytes after construction leaves the chunk plan made for 1024000
        // bytes, so the chunks past the new end cannot be read.
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(cut, "rw")) {
            raf.setLength(600000);
        }
        uploader.start();
        partly.await();
        assertEquals("the later chunks fail while the first ones pass", "C00002", partly.failure.getCode());
    }

    @Test
    public void refusedCompletionIsReportedAsFailure() throws Exception {
        File file = file(1000);
        // Only one later chunk is uploaded: a ChunkInfo built from the whole-file info with the
        // arguments 1, 0, 500 and 999. No chunk covers the start of the file.
        ChunkInfo second = new ChunkInfo(new ChunkInfo("gap", file.getPath()), 1, 0, 500, 999);
        Result result = new Result();
        ChunkedUploader uploader = new ChunkedUploader(Collections.singletonList(second),
                new AuthSession("token"), result);
        uploader.start();
        result.await();
        assertEquals("the server refuses to join a file with no start", "E00004", result.failure.getCode());
        assertFalse(uploader.isUploading());
    }

    @Test
    public void pauseThenResumeCompletes() throws Exception {
        File file = file(1024000);
        Result result = new Result();
        ChunkedUploader uploader = new ChunkedUploader(new ChunkInfo("paused", file.getPath()),
                new AuthSession("token"), result);
        CountDownLatch paused = new CountDownLatch(1);
        // The pause is made from within the first progress callback, so it lands while the upload
        // is under way.
        result.onFirstProgress = r -> {
            uploader.pause();
            paused.countDown();
        };
        uploader.start();
        assertTrue(paused.await(30, TimeUnit.SECONDS));
        // A 500 ms wait that times out shows that neither success nor a final failure arrived
        // while paused.
        assertFalse("no end while paused", result.done.await(500, TimeUnit.MILLISECONDS));
        uploader.resume();
        result.await();
        assertArrivedWhole("paused", file, result);
    }

    @Test
    public void secondStartWhileUploadingIsRefused() throws Exception {
        File file = file(1024000);
        Result result = new Result();
        ChunkedUploader uploader = new ChunkedUploader(new ChunkInfo("twice", file.getPath()),
                new AuthSession("token"), result);
        // The second start comes from inside the first progress callback, while the first upload
        // runs. It must fail with C00004 without ending that upload.
        result.onFirstProgress = r -> uploader.start();
        uploader.start();
        result.await();
        assertEquals("C00004", result.failure.getCode());
        // The refusal is cleared because assertArrivedWhole requires no failure; what remains
        // checks only the first upload.
        result.failure = null;
        assertArrivedWhole("twice", file, result);
    }
}
