/*
 * Robolectric tests for the app's own-ad lists. AdFiles writes position zips, images and an icon
 * zip into target/adfiles-test for the stub file server. A test publishes lists and makes the app
 * fetch again, then reads what BBAdSystemPao chose for a position and checks Main's banner, the
 * default fallbacks after show limits, and the icon sync. The folder and the server's list are
 * emptied before and after each test, so startup's own fetch finds no lists and fetch() must ask
 * again.
 */
package com.jalnoren.plugin.babybusad;

import static com.jalnoren.plugin.admanager.AdTestApp.await;
import static com.jalnoren.plugin.admanager.AdTestApp.find;
import static com.jalnoren.plugin.admanager.AdTestApp.logged;
import static com.jalnoren.plugin.babybusad.AdFiles.ad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.admanager.AdTestApp;
import com.jalnoren.plugin.admanager.R;
import com.jalnoren.plugin.admanager.core.AdManager;
import com.jalnoren.plugin.babybusad.cache.AppRunStore;
import com.jalnoren.plugin.babybusad.localapk.LocalApkManager;
import com.jalnoren.plugin.gdt.ui.GdtBannerView;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.Main;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdTestApp.class)
public class PluginJalnorenAdTest {

    private static final String LIST_ACCEPTED = "1412D5C906AC3C4A0B8F0C8DE2CB92E8";

    @Before
    public void emptyFolder() {
        AdFiles.reset(new File("target/adfiles-test"));
    }

    @After
    public void resetServer() {
        AdFiles.reset(new File("target/adfiles-test"));
        AdTestApp.resetServer();
    }

    /** The app asks the ad server for its list again (the first answer, at start, was empty). */
    private static void fetch() throws Exception {
        assertTrue(await(() -> logged("UmengAnalytics", LIST_ACCEPTED) == 1));
        AdManager.getInstance().requestAdList("0");
    }

    /**
     * Waits until the position's JSON names the ad, then parses a fresh read into ADMediaBean; on
     * timeout the message is "<position> shows <ident>".
     */
    private static ADMediaBean shown(String position, String ident) throws Exception {
        assertTrue(position + " shows " + ident, await(() -> BBAdSystemPao.getADData(position).contains("\"ident\":\"" + ident + "\"")));
        return new Gson().fromJson(BBAdSystemPao.getADData(position), ADMediaBean.class);
    }

    @Test
    public void listsFetchedAreChosenForStartupBannerAndWelcome() throws Exception {
        // com.other.b0 is marked as installed, so the banner list's first ad, b0, is passed over
        // and b1 is chosen.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.other.b0";
        shadowOf(App.get().getPackageManager()).installPackage(installed);
        AdFiles.publish("1", Map.of("ad", List.of(ad("s1", "1"))));
        AdFiles.publish("17", Map.of("ad", List.of(ad("b0", "1", "openType=1"), ad("b1", "1"))));
        AdFiles.publish("4", Map.of("common", List.of(ad("w1", "2"))));
        fetch();

        ADMediaBean startup = shown("1", "s1");
        assertEquals("ad", startup.getAdType());
        assertTrue("its image was downloaded", new File(startup.getLocalImagePath()).isFile());
        // Position 4's data must be a JSON array of objects naming w1, taken from its common list.
        assertTrue(await(() -> BBAdSystemPao.getADData("4").matches("\\[\\{.*\"ident\":\"w1\".*}]")));

        // the installed app's ad is skipped; the banner's own ad is shown through the CustomBanner plugin
        assertTrue(shown("17", "b1").getAppImagePath().endsWith("/adfiles/img/b1.png"));
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        // The banner is an ImageView in the content frame, with no GdtBannerView added; tapping it
        // starts an activity on b1's openUrl.
        assertTrue(await(() -> find(main.findViewById(R.id.admanager_fl_content), ImageView.class) != null));
        assertNull(find(main.findViewById(R.id.admanager_fl_content), GdtBannerView.class));
        assertTrue("banner_close_state=1 shows its close button",
                await(() -> main.findViewById(R.id.admanager_iv_close).getVisibility() == View.VISIBLE));
        find(main.findViewById(R.id.admanager_fl_content), ImageView.class).performClick();
        assertEquals("https://example.com/b1", shadowOf(App.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void showLimitBlacklistsTheSelfAdThenDefaultsFollow() throws Exception {
        assertTrue(await(() -> !SpUtil.getString("media_shutdown_state", "").isEmpty()));
        // Two default ads are stored under default_2, each allowed one showing, and the own ad x1
        // is allowed two.
        SpUtil.putString("default_2", new Gson().toJson(List.of(
                ad("d1", "", "image=default_ad.png", "updateTime=-1", "showNum=1"),
                ad("d2", "", "image=default_ad.png", "updateTime=-1", "showNum=1"))));
        AdFiles.publish("2", Map.of("common", List.of(ad("x1", "2", "showNum=2"))));
        fetch();

        shown("2", "x1");
        // writeShowTime gets the key selfad_<position>_<ident> with the ad's updateTime and
        // showNum. After x1's second showing its limit of 2 is reached, and d1 follows with type
        // default and its packaged image path. One showing of d1 then moves on to d2.
        BBAdSystemPao.writeShowTime("selfad_2_x1", "100", "2");
        shown("2", "x1");
        BBAdSystemPao.writeShowTime("selfad_2_x1", "100", "2");
        ADMediaBean fallback = shown("2", "d1");
        assertEquals("default", fallback.getAdType());
        assertEquals("res/img/xx/g/recommend/default_ad.png", fallback.getLocalImagePath());
        BBAdSystemPao.writeShowTime("selfad_2_d1", "-1", "1");
        shown("2", "d2");
    }

    @Test
    public void iconSyncWritesTheIconsAndTheRunIsRecorded() throws Exception {
        // SD card writing is turned on, the public path emptied and Wi-Fi connected; starting Main
        // is then expected to unpack icons.zip into ICON_PATH.
        App.writeSDCard = true;
        SDCardUtil.deleteDir4SDCard(C.Path.PUBLIC_PATH);
        ConnectivityManager connectivity = App.get().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AdFiles.icons("com.other.a", "com.other.b");

        Robolectric.buildActivity(Main.class).setup();
        // Awaits com.other.b, the zip's last entry, before checking a and that the zip itself is
        // gone.
        assertTrue(await(() -> new File(C.Path.ICON_PATH, "com.other.b.png").isFile()));
        assertTrue(new File(C.Path.ICON_PATH, "com.other.a.png").isFile());
        assertFalse("the zip is removed", new File(C.Path.ICON_PATH, "icons.zip").exists());
        assertTrue(AppRunStore.getInstance().getIconValue().contains("\"appKey\":\"com.other.a\""));
        // The app's own run is recorded under key 1000 and must remain after another entry is
        // saved in AppRunStore.
        assertTrue(LocalApkManager.getInstance().getCacheData("1000").contains(App.get().packName));
        AppRunStore.getInstance().saveElistEntry("OTHER", "1");
        assertTrue("the run record stays beside another key", LocalApkManager.getInstance().getCacheData("1000").contains(App.get().packName));
    }
}
