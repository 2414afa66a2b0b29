/*
 * Runs the engine's requests in order against RouteHandler.dispatch under Robolectric, printing
 * each reply instead of asserting. It starts the stub server and writes a zip into the folder that
 * server serves. It then sends System, Ad, Download, File, JsBridge and Game requests. The
 * download step polls until the reply shows downloadState 4, or until 100 tries pass, before the
 * File requests that read the unzipped tree. The main method runs the class through JUnitCore, so
 * the Robolectric runner still sets up the app when it is launched as a program.
 */
package com.jalnoren.bbmodule.system.route;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.route.action.RouteHandler;
import com.jalnoren.stubserver.AdFileServer;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.UrlUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Example (README), playing the game engine's part: sends requests by module and action with their params to the
 * app (RouteHandler.dispatch) and prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteExample {

    public static void main(String[] args) {
        JUnitCore.main(RouteExample.class.getName());
    }

    /**
     * Prints "module.action params -> reply", leaving params out when null. String.valueOf turns a
     * null reply, which is what unknown names give, into "null".
     */
    private static String send(String module, String action, String params) {
        RouteResult result = RouteHandler.dispatch(new RouteRequest(module, action, params, "1"));
        System.out.println(module + "." + action + " " + (params == null ? "" : params + " ") + "-> " + result);
        return String.valueOf(result);
    }

    @Test
    public void engine() throws Exception {
        System.out.println("server: " + StubServer.start());
        // Set before the zip is written, so the stub server serves levels.zip from
        // target/example/route.
        AdFileServer.folder = new File("target/example/route");
        File zip = new File(AdFileServer.folder, "levels.zip");
        // FileOutputStream does not create missing directories, so the parent is made first.
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("level1/map.txt"));
            out.write("level 1 map".getBytes());
        }
        // The app's files directory is the root for the download target, the unzip folder, the
        // copied asset and the PNGs below.
        String files = App.get().getFilesDir().getPath();

        send("System", "getPackageName", null);
        send("System", "getVersionName", null);
        send("System", "getMetaData", "{\"key\":\"APP_AGE\",\"parmType\":\"int\"}");
        send("System", "getDeviceInfo", null);
        send("System", "getGUID", null);
        send("System", "setAKeyChain", "{\"key\":\"level\",\"value\":\"3\"}");
        send("System", "getAKeyChain", "{\"key\":\"level\"}");
        send("System", "getAllAKeyChain", null);
        // Sent with no key, to show the error reply; RouteHandlerTest expects missingKey here.
        send("System", "getAKeyChain", "{}");
        send("System", "setSharedPreferences", "{\"key\":\"score\",\"value\":\"120\"}");
        send("System", "getStringForKey", "{\"key\":\"score\"}");

        send("Ad", "getAppAge", null);
        send("Ad", "getLangGroup", null);
        send("Ad", "isInspireOpen", null);
        send("Ad", "isOpenLocalBox", null);
        send("Ad", "getADData", "{\"kind\":\"2\"}");
        send("Ad", "requestAdList", "{}");

        // Only files under the stub server's resource URL are served, so the zip is addressed
        // through UrlUtil.
        String url = UrlUtil.getUrl4ResourceUrl() + "levels.zip";
        String path = files + "/dl/levels.zip";
        send("Download", "startZipDownload", "{\"url\":\"" + url + "\",\"filePath\":\"" + path + "\",\"upZipPath\":\"" + files + "/levels\"}");
        String info = "{\"filePath\":\"" + path + "\"}";
        // The loop calls dispatch directly so the polls are not printed. The quote before 4 is
        // escaped twice because the data sits in the reply as a quoted JSON string. Each round
        // sleeps 100 ms and idles the main looper so posted callbacks run, for at most about 10 s.
        for (int i = 0; i < 100 && !RouteHandler.dispatch(new RouteRequest("Download", "getDownloadInfoByFilePath", info, "1")).toString().contains("downloadState\\\":4"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        send("Download", "getDownloadInfoByFilePath", info);
        // The path is relative to the files directory and only exists once the download above has
        // unzipped into files/levels.
        send("File", "checkFileInFilesDir", "{\"filePath\":\"/levels/level1/map.txt\"}");
        send("File", "copyAssets", "{\"filePath\":\"plugin_config.properties\",\"dir\":\"" + files + "/copy\",\"fileName\":\"config.txt\"}");
        send("File", "assetsPathFiles", "{\"dirPath\":\"web\"}");
        send("File", "removeFile", "{\"filePath\":\"" + files + "/copy/config.txt\"}");
        // Only filePath is given; RouteHandlerTest expects failure for unZip without desPath.
        send("File", "unZip", "{\"filePath\":\"" + path + "\"}");

        // Writes a real 64x32 PNG so that isCompletePng and imageScaleByPercentage have input to
        // read.
        try (FileOutputStream out = new FileOutputStream(files + "/shot.png")) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        send("JsBridge", "isCompletePng", "{\"filePath\":\"" + files + "/shot.png\"}");
        send("JsBridge", "imageScaleByPercentage", "{\"pathIn\":\"" + files + "/shot.png\",\"pathOut\":\"" + files + "/half.png\",\"scale\":0.5}");
        send("JsBridge", "getNetworkType", null);
        send("JsBridge", "showToast", "{\"toastStr\":\"你好\"}");
        // Robolectric records toasts instead of drawing them, so the text is read back from
        // ShadowToast.
        System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());
        send("JsBridge", "joinQQGroup", null);
        send("Game", "start", null);
    }
}
