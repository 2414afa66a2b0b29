/*
 * Checks RouteHandler.dispatch module by module by comparing the string form of each reply with
 * the expected JSON. route sends a request whose last field is null and turns a null reply into
 * "null", which is how an unknown module or action shows. ok builds the success shape. Several
 * tests run an action and then check its effect on the file system or on Robolectric shadows. The
 * download test starts the stub server and polls with await, which idles the main looper between
 * checks.
 */
package com.jalnoren.bbmodule.system.route.action;

import static com.jalnoren.plugin.admanager.AdTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.bbmodule.system.route.RouteRequest;
import com.jalnoren.plugin.account.activity.WebPrivacyAgreementActivity;
import com.jalnoren.stubserver.AdFileServer;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.UrlUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The engine's requests, by module and action, answered by the app through RouteHandler.dispatch. */
@RunWith(RobolectricTestRunner.class)
public class RouteHandlerTest {

    /**
     * The tests pass params with single quotes and unquoted keys, e.g. {key:'level'}, rather than
     * strict JSON.
     */
    private static String route(String module, String action, String params) {
        return String.valueOf(RouteHandler.dispatch(new RouteRequest(module, action, params, null)));
    }

    /**
     * ok("3") gives {"code":"success","data":"3"} and ok(null) gives {"code":"success"}. Data is
     * always quoted, so replies whose data is a boolean are written out in full, as in
     * fileActionsWorkOnFilesAndAssets.
     */
    private static String ok(Object data) {
        return "{\"code\":\"success\"" + (data == null ? "" : ",\"data\":" + JSONObject.quote(data.toString())) + "}";
    }

    @Test
    public void adRequestsReachTheAppAndUnknownNamesHaveNoResult() {
        assertEquals(ok("3"), route("Ad", "getAppAge", null));
        assertEquals("{\"code\":\"missingParam\"}", route("Ad", "requestAdList", "{}"));
        // This action answers success with no data; its effect is the started Intent, read from
        // the app's shadow.
        assertEquals(ok(null), route("Ad", "showWebPrivacyAgreement", null));
        assertEquals(WebPrivacyAgreementActivity.class.getName(),
                shadowOf(App.get()).getNextStartedActivity().getComponent().getClassName());
        // An unknown action and an unknown module both give a null reply, seen here as "null".
        assertEquals("null", route("Ad", "noSuchAction", null));
        assertEquals("null", route("Nope", "getAppAge", null));
    }

    @Test
    public void fileActionsWorkOnFilesAndAssets() throws Exception {
        File zip = new File(App.get().getFilesDir(), "in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lv/a.txt"));
            out.write("map".getBytes());
        }
        File dir = new File(C.Path.SELF_PATH, "out");
        // Without desPath the unZip reply is failure; with it the entry lv/a.txt is extracted
        // under dir.
        assertEquals("{\"code\":\"failure\"}", route("File", "unZip", "{filePath:'" + zip + "'}"));
        assertEquals("{\"code\":\"success\",\"data\":true}", route("File", "unZip", "{filePath:'" + zip + "',desPath:'" + dir + "'}"));
        assertEquals("map", Files.readString(new File(dir, "lv/a.txt").toPath()));
        // filePath here is relative: '/out/lv/a.txt' finds the file extracted under
        // C.Path.SELF_PATH/out.
        assertEquals("{\"code\":\"success\",\"data\":true}", route("File", "checkFileInFilesDir", "{filePath:'/out/lv/a.txt'}"));
        assertEquals("{\"code\":\"success\",\"data\":true}", route("File", "removeFile", "{filePath:'" + zip + "'}"));
        assertFalse(zip.exists());

        // The reply is not checked; only a non-empty c.txt shows that the asset was copied.
        route("File", "copyAssets", "{filePath:'plugin_config.properties',dir:'" + dir + "',fileName:'c.txt'}");
        assertTrue(new File(dir, "c.txt").length() > 0);
        assertTrue(route("File", "assetsPathFiles", "{dirPath:'web'}").contains("privacy_agreement.html"));
        // dir still holds lv/a.txt and c.txt, so the assertion shows that removeDirectory also
        // deletes contents.
        route("File", "removeDirectory", "{dirPath:'" + dir + "'}");
        assertFalse(dir.exists());
    }

    @Test
    public void downloadsComeFromTheServer() throws Exception {
        StubServer.start();
        // Placing the zip at route/pack.zip under AdFileServer.folder makes it answer the URL
        // ending in route/pack.zip.
        File zip = new File(AdFileServer.folder, "route/pack.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("b.txt"));
            out.write("level".getBytes());
        }
        String url = UrlUtil.getUrl4ResourceUrl() + "route/pack.zip";
        File path = new File(App.get().getFilesDir(), "dl/pack.zip");
        File dir = new File(App.get().getFilesDir(), "dl/pack");
        route("Download", "startZipDownload", "{url:'" + url + "',filePath:'" + path + "',upZipPath:'" + dir + "'}");
        // The data is a quoted JSON string, so its inner quote appears as \" in the reply; 4 is
        // the state waited for before reading the unzipped b.txt.
        assertTrue(await(() -> route("Download", "getDownloadInfoByFilePath", "{filePath:'" + path + "'}").contains("downloadState\\\":4")));
        assertEquals("level", Files.readString(new File(dir, "b.txt").toPath()));
        // With deleteFile true the downloaded zip is gone, and asking by URL afterwards gives data
        // "{}".
        route("Download", "cancelByUrl", "{url:'" + url + "',deleteFile:true}");
        assertFalse(path.exists());
        assertEquals(ok("{}"), route("Download", "getDownloadInfoByUrl", "{url:'" + url + "'}"));

        // The URL with an appended x names nothing the server holds, and the progress stored under
        // spKey k is expected to settle at -1.
        route("File", "downloadFile", "{url:'" + url + "x',filePath:'" + path + "',spKey:'k'}");
        assertTrue(await(() -> route("File", "getDownloadProcess", "{spKey:'k'}").equals(ok("-1"))));
    }

    @Test
    public void jsBridgeChecksScalesAndToasts() throws Exception {
        File png = new File(App.get().getFilesDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("{\"code\":\"success\",\"data\":true}", route("JsBridge", "isCompletePng", "{filePath:'" + png + "'}"));
        File cut = new File(App.get().getFilesDir(), "cut.png");
        // Keeps all but the last 6 bytes of the valid PNG, so the file is cut short of its end.
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(png.toPath()), (int) png.length() - 6));
        assertEquals("{\"code\":\"success\",\"data\":false}", route("JsBridge", "isCompletePng", "{filePath:'" + cut + "'}"));
        // Without filePath the reply is failure, not success with false.
        assertEquals("{\"code\":\"failure\"}", route("JsBridge", "isCompletePng", "{}"));

        File small = new File(App.get().getFilesDir(), "s.png");
        // Scaling the 40x20 bitmap by 0.5 gives a height of 10, checked below.
        assertEquals(ok(null), route("JsBridge", "imageScaleByPercentage", "{pathIn:'" + png + "',pathOut:'" + small + "',scale:0.5}"));
        assertEquals(10, BitmapFactory.decodeFile(small.getPath()).getHeight());
        // A missing input file answers error, a different code from the failure used for missing
        // params.
        assertEquals("{\"code\":\"error\"}", route("JsBridge", "imageScaleBySize", "{pathIn:'/none.png',pathOut:'" + small + "',width:5,height:5}"));

        route("JsBridge", "showToast", "{toastStr:'hello'}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyChainsRoundTripAndNeedAKey() {
        assertEquals(ok(null), route("System", "setAKeyChain", "{key:'level',value:'7'}"));
        assertEquals(ok("7"), route("System", "getAKeyChain", "{key:'level'}"));
        // Keys are stored under the package name, so "level" lists as packName + ".level".
        assertTrue(route("System", "getAllAKeyChain", null).contains(App.get().packName + ".level"));
        route("System", "removeAKeyChainKey", "{key:'level'}");
        // After removal the value reads as an empty string with success, not as an error.
        assertEquals(ok(""), route("System", "getAKeyChain", "{key:'level'}"));
        assertEquals("{\"code\":\"missingKey\"}", route("System", "getAKeyChain", "{}"));

        // A second set of key chain actions; setKeyChain with no value answers missingKey.
        route("System", "setKeyChain", "{key:'k',value:'v'}");
        assertEquals(ok("v"), route("System", "getKeyChain", "{key:'k'}"));
        route("System", "deleteKeyChain", "{key:'k'}");
        assertEquals(ok(""), route("System", "getKeyChain", "{key:'k'}"));
        assertEquals("{\"code\":\"missingKey\"}", route("System", "setKeyChain", "{key:'k'}"));
    }
}
