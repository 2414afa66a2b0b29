/*
 * Robolectric tests for the icon box. An IconAdapter is built for a mode and its icons, a holder
 * is bound, and the result of a tap is read as a started activity, an activity started for result
 * from the host, or the latest toast. The helpers set the state a tap depends on: installed
 * packages, one-byte downloaded apks, and the network type. The local-box test goes through
 * PlatformSystem and reads the list from the dialog it shows.
 */
package com.jalnoren.plugin.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.plugin.box.adapter.IconAdapter;
import com.jalnoren.plugin.box.bean.IconViewBean;
import com.jalnoren.plugin.box.holder.IconViewHolder;
import com.jalnoren.plugin.shutdown.ShutdownTest;
import com.jalnoren.utils.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The icon box in each mode: what an icon shows and what a tap does. */
@RunWith(RobolectricTestRunner.class)
public class PluginBoxTest {

    /**
     * A plain Activity that hosts the holders and receives the install intents read with
     * getNextStartedActivityForResult.
     */
    private Activity activity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        packages = shadowOf(App.get().getPackageManager());
    }

    @Test
    public void modeOneBoxOnScreenLaunchesAnInstalledApp() {
        installed("com.other.a");
        // Mode 1 goes through the Box plugin, whose showIcons returns the list inside a dialog;
        // the installed app launches, and the other one gets the uninstalled toast.
        RecyclerView list = (RecyclerView) ((PluginBox) PluginManager.get().getPlugin("Box"))
                .showIcons(1, List.of(icon("com.other.a"), icon("com.other.b")));
        // Runs the main looper's queue, so the dialog shows and the list is laid out before its
        // holders are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("com.other.a", shadowOf(App.get()).getNextStartedActivity().getComponent().getPackageName());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("该产品已被卸载,请重新安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeZeroWantsWifiToDownload() {
        network(ConnectivityManager.TYPE_MOBILE);
        bind(0, icon("com.other.b")).itemView.performClick();
        assertEquals("WiFi未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(App.get()).getNextStartedActivity());
    }

    @Test
    public void modeTwoInstallsTheDownloadedPackage() throws Exception {
        IconViewHolder holder = bind(2, icon("com.other.c"));
        // Mode 2 shows the downloaded tag even while no apk exists, and a tap then gives the
        // file-deleted toast. Once the apk is written, the tap starts an install for result with
        // request code 8420 and the package-archive MIME type.
        assertEquals(View.VISIBLE, holder.getDownloadedTag().getVisibility());
        holder.itemView.performClick();
        assertEquals("该文件已被删除,请重新下载", ShadowToast.getTextOfLatestToast());

        downloaded("com.other.c");
        holder.itemView.performClick();
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8420, install.requestCode);
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
    }

    @Test
    public void modeThreeTagsFollowTheAppOnRebindAndMobileDataOpensTheMarket() throws Exception {
        // The same holder is rebound after each change: with no file it shows the download tag, a
        // written apk swaps that for the downloaded tag, and an installed package hides both.
        IconAdapter adapter = new IconAdapter(3, List.of(icon("com.other.d")), false);
        IconViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.getDownloadTag().getVisibility());
        downloaded("com.other.d");
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.getDownloadTag().getVisibility());
        assertEquals(View.VISIBLE, holder.getDownloadedTag().getVisibility());
        installed("com.other.d");
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.getDownloadedTag().getVisibility());

        // On mobile data, with the market set up, mode 3 opens the market page of an app that is
        // not installed.
        network(ConnectivityManager.TYPE_MOBILE);
        ShutdownTest.marketPresent();
        bind(3, icon("com.other.e")).itemView.performClick();
        assertEquals("market://details?id=com.other.e", shadowOf(App.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void localBoxShowsEachAppOnceUntilAllHaveBeenShown() throws Exception {
        // Trace: f and g are offered first; h, added later, is offered alone because f and g were
        // already shown; at the next opening every app has been shown, so all three are offered
        // again.
        localApk("com.other.f");
        localApk("com.other.g");
        assertEquals(List.of("com.other.f.apk", "com.other.g.apk"), openLocalBox());
        localApk("com.other.h");
        assertEquals("the apps shown before are left out", List.of("com.other.h.apk"), openLocalBox());
        assertEquals("all were shown: they come back", List.of("com.other.f.apk", "com.other.g.apk", "com.other.h.apk"),
                openLocalBox());
        for (String appKey : List.of("com.other.f", "com.other.g", "com.other.h")) {
            new File(PathUtil.getApkPath(appKey)).delete();
        }
        assertFalse("the deleted packages are no longer offered", PlatformSystem.isOpenLocalBox());
    }

    /** The game opens the local box; each listed app is tapped, which starts its install. */
    private List<String> openLocalBox() {
        assertTrue(PlatformSystem.isOpenLocalBox());
        PlatformSystem.openLocalBox();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        List<String> apks = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            apks.add(shadowOf(activity).getNextStartedActivityForResult().intent.getData().getLastPathSegment());
        }
        Collections.sort(apks);
        return apks;
    }

    /** A downloaded, not installed app with its icon. */
    private void localApk(String appKey) throws Exception {
        downloaded(appKey);
        File icon = new File(PathUtil.getIconPath(appKey));
        icon.getParentFile().mkdirs();
        Files.write(icon.toPath(), new byte[]{1});
    }

    /**
     * Builds and binds a holder for position 0 without attaching it to a RecyclerView; the
     * FrameLayout is only the parent passed for inflation.
     */
    private IconViewHolder bind(int mode, IconViewBean icon) {
        IconAdapter adapter = new IconAdapter(mode, List.of(icon), false);
        IconViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        return holder;
    }

    /**
     * Gson reads the unquoted names and single-quoted values here; an appKey containing a quote
     * would break the JSON.
     */
    private static IconViewBean icon(String appKey) {
        return new Gson().fromJson("{localImagePath:'" + PathUtil.getIconPath(appKey) + "',appLink:'',appName:'" + appKey
                + "',appKey:'" + appKey + "'}", IconViewBean.class);
    }

    /**
     * Adds the package plus a MAIN/LAUNCHER filter on appKey.Main, so a launch intent for the
     * package can be resolved.
     */
    private void installed(String appKey) {
        PackageInfo info = new PackageInfo();
        info.packageName = appKey;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = appKey;
        packages.installPackage(info);
        ComponentName main = new ComponentName(appKey, appKey + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /**
     * Registers the archive info for that path, so the package manager reports the one-byte file
     * as the appKey's package.
     */
    private void downloaded(String appKey) throws Exception {
        File apk = new File(PathUtil.getApkPath(appKey));
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1});
        PackageInfo info = new PackageInfo();
        info.packageName = appKey;
        packages.setPackageArchiveInfo(apk.getPath(), info);
    }

    private static void network(int type) {
        shadowOf(App.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
