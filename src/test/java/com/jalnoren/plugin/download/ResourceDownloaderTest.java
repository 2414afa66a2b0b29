/*
 * Tests the Download plugin's resource path against the stub server and against raw ServerSocket
 * endpoints that hold or trickle a reply, which fixes the order of events. One test pauses a
 * request that has no answer yet, then downloads afresh and unzips. Another runs two downloads
 * into one folder while the first is half written and checks that both end whole. A third checks
 * that a missing file reports "-1" and that an .apk lands in the game's apk folder. setUp starts
 * the server and fetches the plugin before each test.
 */
package com.jalnoren.plugin.download;

import static com.jalnoren.plugin.admanager.AdTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.jalnoren.stubserver.AdFileServer;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.UrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The game's resource download through the download plugin: progress, pause, unzip, failure, apk folder. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

    /**
     * Fetched anew in setUp before each test.
     */
    private PluginDownload plugin;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        plugin = (PluginDownload) PluginManager.get().getPlugin("Download");
    }

    /** The game's resource on the file server: res/pack.zip holding level1/a.txt. */
    private static File pack() throws Exception {
        // Written into whatever folder AdFileServer currently serves. The file is returned so a
        // test can read the exact bytes it will serve.
        File zip = new File(AdFileServer.folder, "res/pack.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("level1/a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    @Test
    public void pausedResourceIsDownloadedAgainAndUnzipped() throws Exception {
        pack();
        File dir = new File(App.get().getFilesDir(), "game/pack");
        // a server that takes the request and answers nothing, so the pause always comes before the answer
        try (ServerSocket held = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port. This socket accepts but never replies, so
            // the download cannot finish.
            plugin.startDownload("http://localhost:" + held.getLocalPort() + "/res/pack.zip", dir.getPath(), ".zip");
            // accept() blocks until the plugin's request has arrived, so the pause below always
            // hits a connection already in flight.
            try (Socket request = held.accept()) {
                plugin.pauseDownload();
                // The download record is keyed by the target file dir/resource.zip, not by the
                // URL's file name.
                BaseDownloadInfo info = DownloadManagerPao.getDownloadInfoByFilePath(new File(dir, "resource.zip").getPath());
                assertTrue(await(() -> info.getDownloadState() == BaseDownloadInfo.STATE_PAUSE));
            }
        }
        // The paused download left no progress and no zip behind.
        assertEquals("0", plugin.getProgress());
        assertFalse(new File(dir, "resource.zip").exists());

        // Restarting with the stub server's URL into the same folder shows that the paused entry
        // does not block a new download.
        plugin.startDownload(UrlUtil.getUrl4ResourceUrl() + "res/pack.zip", dir.getPath(), ".zip");
        assertTrue(await(() -> "100".equals(plugin.getProgress())));
        // After unzipping, status "1" goes with the contents extracted under dir/resource and the
        // zip removed, as the next three lines assert.
        plugin.unzipResource(dir.getPath());
        assertEquals("1", plugin.getUnzipStatus());
        assertEquals("hello", Files.readString(new File(dir, "resource/level1/a.txt").toPath()));
        assertFalse(new File(dir, "resource.zip").exists());
    }

    @Test
    public void resourceDownloadedTwiceAtOnceEndsWholeBothTimes() throws Exception {
        byte[] body = Files.readAllBytes(pack().toPath());
        File dir = new File(App.get().getFilesDir(), "game/twice");
        // the first download's server sends a part, then holds the rest until the second download has ended
        try (ServerSocket held = new ServerSocket(0)) {
            plugin.startDownload("http://localhost:" + held.getLocalPort() + "/res/pack.zip", dir.getPath(), ".zip");
            BaseDownloadInfo first = DownloadManagerPao.getDownloadInfoByFilePath(new File(dir, "resource.zip").getPath());
            try (Socket request = held.accept(); OutputStream out = request.getOutputStream()) {
                // A hand-written HTTP header that announces the full length, so the client keeps
                // waiting for the remaining bytes after the first ten.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body, 0, 10);
                out.flush();
                // The first download writes its partial data to resource.zip.tmp, so a length of
                // 10 means the first part has arrived.
                assertTrue(await(() -> new File(dir, "resource.zip.tmp").length() == 10));
                // The second download targets the same file while the first still holds its
                // partial data.
                plugin.startDownload(UrlUtil.getUrl4ResourceUrl() + "res/pack.zip", dir.getPath(), ".zip");
                assertTrue(await(() -> "100".equals(plugin.getProgress())));
                out.write(body, 10, body.length - 10);
                out.flush();
                // Accepting either end state lets the assertion after the block report which one
                // occurred instead of timing out.
                assertTrue(await(() -> first.getDownloadState() == BaseDownloadInfo.STATE_COMPLETED
                        || first.getDownloadState() == BaseDownloadInfo.STATE_FAILED));
            }
            assertEquals(BaseDownloadInfo.STATE_COMPLETED, first.getDownloadState());
        }
        plugin.unzipResource(dir.getPath());
        assertEquals("hello", Files.readString(new File(dir, "resource/level1/a.txt").toPath()));
    }

    @Test
    public void missingResourceFailsAndAnApkGoesToTheGamesApkFolder() throws Exception {
        // The stub server has no res/none.zip, so the plugin reports progress "-1".
        plugin.startDownload(UrlUtil.getUrl4ResourceUrl() + "res/none.zip", App.get().getFilesDir() + "/none", ".zip");
        assertTrue(await(() -> "-1".equals(plugin.getProgress())));

        File apk = new File(AdFileServer.folder, "res/demo.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // With the ".apk" type, the file ends up in C.Path.WONDERLAND_APK_PATH under its own name,
        // as the assertion below checks, rather than under the given relative path.
        plugin.startDownload(UrlUtil.getUrl4ResourceUrl() + "res/demo.apk", "games/demo.apk", ".apk");
        assertTrue(await(() -> "100".equals(plugin.getProgress())));
        assertTrue(new File(C.Path.WONDERLAND_APK_PATH, "demo.apk").isFile());
    }
}
