/*
 * Runnable example, also a Robolectric test, that uploads 1536000 random bytes through
 * ChunkedUploader to the stub server and prints each step. main hands the class to JUnitCore so
 * that the Robolectric runner sets up the Android environment. The test waits up to 60 seconds on
 * a latch released by success or failure. It then asks the server for the joined file's MD5, so
 * the MD5 printed for the local data can be compared with it by eye.
 */
package com.bralatec.upload;

import android.os.Bundle;

import com.bralatec.sdk.core.client.auth.AuthSession;
import com.bralatec.sdk.core.client.base.UploadCallback;
import com.bralatec.sdk.core.client.base.UploadConstants;
import com.bralatec.sdk.core.client.base.UploadException;
import com.bralatec.sdk.core.client.http.HttpClient;
import com.bralatec.sdk.core.client.model.ApiResponse;
import com.jalnoren.stubserver.StubServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.JUnitCore;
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

/**
 * Example (README): makes a 1.5 MB file, uploads it in chunks to the server replacement and prints
 * the progress, the result and the MD5 the server answers for the joined file.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {

    public static void main(String[] args) {
        JUnitCore.main(UploadExample.class.getName());
    }

    @Test
    public void upload() throws Exception {
        System.out.println("server: " + StubServer.start());
        byte[] data = new byte[1536000];
        // Unseeded, so each run uploads different bytes.
        new Random().nextBytes(data);
        File file = File.createTempFile("upload", ".bin");
        // deleteOnExit removes the temp file when the JVM ends.
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        System.out.printf("file %s, %d bytes, md5 %032x%n", file, data.length,
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));

        CountDownLatch done = new CountDownLatch(1);
        // The timestamp gives each run its own file id on the server.
        String fileId = "example-" + System.currentTimeMillis();
        ChunkedUploader uploader = new ChunkedUploader(new ChunkInfo(fileId, file.getPath()), new AuthSession("example-token"), new UploadCallback() {
            // Last printed progress value. Starting at -1 means the first event is printed even
            // when it is 0, while repeats of the same value are skipped.
            int last = -1;

            // synchronized because last is read and then written on each event, which may come
            // from different threads.
            public synchronized void onProgress(String fileId, int progress, double total) {
                if (progress != last) {
                    System.out.println("progress " + fileId + ": " + progress + "/" + (int) total);
                    last = progress;
                }
            }

            public void onSuccess(String fileId, Bundle meta) {
                System.out.println("success " + fileId + ": code " + meta.getString("code"));
                done.countDown();
            }

            public void onFailure(UploadException e) {
                System.out.println("failure: " + e.getMessage() + " " + e.getCode());
                done.countDown();
            }
        });
        System.out.println("chunks: " + uploader.chunkCount);
        uploader.start();
        // Prints false if the 60 seconds ran out; the MD5 query below runs either way.
        System.out.println("done: " + done.await(60, TimeUnit.SECONDS));
        System.out.println("server md5 of the joined file: " + ApiResponse.parse(HttpClient.getInstance().get(
                UploadConstants.UPLOAD_URL, Collections.singletonList(new BasicNameValuePair("file_id", fileId)))).getMd5());
    }
}
