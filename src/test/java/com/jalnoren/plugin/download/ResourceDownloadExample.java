/*
 * Publishes a resource pack on the stub file server and drives the Download plugin through start,
 * immediate pause, restart and unzip, printing what happens at each step. The zip holds a short
 * text entry and 3,000,000 random bytes, so the transfer is long enough to show several progress
 * values. The helper poll() sleeps, runs the main looper's pending tasks and prints the plugin's
 * progress string whenever it differs from the static last value it saw. That value is shared
 * across calls, so only changes are printed.
 */
package com.jalnoren.plugin.download;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.app.App;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.stubserver.AdFileServer;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.UrlUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Example (README), playing the game's part: publishes a resource pack on the server replacement, has the
 * download plugin fetch it (paused at once, then started again), polls the progress the plugin keeps, unzips it and
 * prints the unzip status and the files.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadExample {

    /**
     * Runs this Robolectric test class through JUnitCore, so the example can be launched as an
     * ordinary program.
     */
    public static void main(String[] args) {
        JUnitCore.main(ResourceDownloadExample.class.getName());
    }

    @Test
    public void download() throws Exception {
        System.out.println("server: " + StubServer.start());
        AdFileServer.folder = new File("target/example/resources");
        File zip = new File(AdFileServer.folder, "packs/level2.zip");
        zip.getParentFile().mkdirs();
        // A fixed seed of 2 gives the same bytes on every run, and random data barely deflates, so
        // the zip stays about 3 MB.
        byte[] noise = new byte[3_000_000];
        new Random(2).nextBytes(noise);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("level2/map.txt"));
            out.write("level 2 map".getBytes());
            out.putNextEntry(new ZipEntry("level2/sounds.bin"));
            out.write(noise);
        }
        System.out.println("pack on the server: " + zip + ", " + zip.length() + " bytes");

        PluginDownload plugin = (PluginDownload) PluginManager.get().getPlugin("Download");
        String url = UrlUtil.getUrl4ResourceUrl() + "packs/level2.zip";
        String dir = App.get().getFilesDir() + "/game/level2";
        plugin.startDownload(url, dir, ".zip");
        plugin.pauseDownload();
        // Ten polls of at least 20 ms each give the paused download about 200 ms to settle before
        // its state is printed.
        poll(plugin, 10);
        System.out.println("paused: progress " + plugin.getProgress() + ", pack there: " + new File(dir, "resource.zip").exists());
        plugin.startDownload(url, dir, ".zip");
        // This loop is capped at 400 polls, each at least 20 ms, so at least 8 s. It ends early on
        // "100" (finished) or "-1" (failed).
        for (int i = 0; i < 400 && !"100".equals(plugin.getProgress()) && !"-1".equals(plugin.getProgress()); i++) {
            poll(plugin, 1);
        }
        plugin.unzipResource(dir);
        System.out.println("unzip status: " + plugin.getUnzipStatus());
        // Files.walk holds directory handles open, so the stream is closed by try-with-resources.
        try (var files = Files.walk(new File(dir).toPath())) {
            files.filter(Files::isRegularFile).forEach(f -> System.out.println("  " + f + " " + f.toFile().length() + " bytes"));
        }
    }

    /**
     * Starts empty so the first poll always prints the current progress.
     */
    private static String last = "";

    private static void poll(PluginDownload plugin, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(20);
            // Runs whatever has been posted to the main thread, so progress updates delivered
            // there are applied before getProgress() is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (!plugin.getProgress().equals(last)) {
                last = plugin.getProgress();
                System.out.println("progress " + last);
            }
        }
    }
}
