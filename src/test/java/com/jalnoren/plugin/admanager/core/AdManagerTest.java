/*
 * Robolectric tests that drive the ad manager against the stub ad server, covering the key
 * exchange and ad-list request, the banners Main shows in its content frame, reloading, rejected
 * tokens, refused key exchanges, and failed or empty configs. Each test first awaits a startup
 * event counted through AdTestApp.logged, so the app's own startup requests are done. It then
 * changes static fields of AdServer or calls the AdManager, BannerManager and TokenManager
 * singletons. Finally it checks event counts, SpUtil values and views.
 */
package com.jalnoren.plugin.admanager.core;

import static com.jalnoren.plugin.admanager.AdTestApp.await;
import static com.jalnoren.plugin.admanager.AdTestApp.find;
import static com.jalnoren.plugin.admanager.AdTestApp.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.AdTestApp;
import com.jalnoren.plugin.admanager.R;
import com.jalnoren.plugin.admanager.banner.BannerManager;
import com.jalnoren.plugin.admanager.banner.TokenManager;
import com.jalnoren.plugin.admanager.callbacks.TokenCallback;
import com.jalnoren.plugin.baidumobads.splash.BaiduBannerAd;
import com.jalnoren.plugin.parentcenter.dialog.LoginDialog;
import com.jalnoren.plugin.gdt.ui.GdtBannerView;
import com.jalnoren.plugin.toutiaoad.banner.TouTiaoBannerAd;
import com.jalnoren.stubserver.AdServer;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdTestApp.class)
public class AdManagerTest {

    /** Umeng event of a banner's ad request, and of a cross-promotion list the server accepted. */
    private static final String BANNER_REQUEST = "D7FE6AF07740AD3C39DAC493D2860B8B";
    /**
     * These events are counted, not just seen: the list accepted at startup makes the count 1, and
     * each further accepted fetch raises it by one.
     */
    private static final String LIST_ACCEPTED = "1412D5C906AC3C4A0B8F0C8DE2CB92E8";

    /**
     * Runs after every test, passed or failed, because tests set static flags and lists on the
     * stub server, such as configDown and bannerAds.
     */
    @After
    public void resetServer() {
        AdTestApp.resetServer();
    }

    /**
     * Waits until a view of the given type is found in Main's content frame and is visible, then
     * looks it up once more and returns it. If await gives up, the assertion fails with "<type>
     * shows".
     */
    private static <T extends View> T banner(Activity main, Class<T> type) throws InterruptedException {
        // a second passes, so frames are drawn and Glide learns the size of the view it loads into
        AdTestApp.idleFor(1);
        assertTrue(type.getSimpleName() + " shows", await(() -> find(main.findViewById(R.id.admanager_fl_content), type) != null
                && find(main.findViewById(R.id.admanager_fl_content), type).getVisibility() == View.VISIBLE));
        return find(main.findViewById(R.id.admanager_fl_content), type);
    }

    /**
     * Reads tv_title by the gdt plugin's resource id, so any banner type passed here must hold a
     * TextView with that id, or the lookup or the cast fails.
     */
    private static String title(View banner) {
        return ((TextView) banner.findViewById(com.jalnoren.plugin.gdt.R.id.tv_title)).getText().toString();
    }

    @Test
    public void initReachesTheServersConfigAndEachPlatformsBannerShowsOnMain() throws Exception {
        assertTrue("the key exchange gave a token the list request passes",
                await(() -> logged("UmengAnalytics", LIST_ACCEPTED) == 1));
        // The stored SU_AT value must become non-empty, and banner_close_state must be "1" after
        // startup; the visible close button checked below depends on that setting.
        assertTrue(await(() -> !SpUtil.getString("SU_AT", "").isEmpty()));
        assertEquals("1", SpUtil.getString("banner_close_state", null));
        Activity main = Robolectric.buildActivity(Main.class).setup().get();

        // the first platform of the server's banner list: Gdt
        assertEquals("广点通广告 banner_13_A005", title(banner(main, GdtBannerView.class)));
        // get(0) throws if no view carries that text, so the remove-ads entry must be present in
        // Main's window.
        ArrayList<View> removeAds = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(removeAds, "去广告", View.FIND_VIEWS_WITH_TEXT);
        removeAds.get(0).performClick();
        assertTrue("paying to remove ads goes on to the pay plugin, which asks to sign in first",
                ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().dismiss();
        View close = main.findViewById(R.id.admanager_iv_close);
        ViewGroup container = (ViewGroup) close.getParent();
        assertEquals("the switch shows the close button", View.VISIBLE, close.getVisibility());
        // Closing hides the banner container and removes every child, so it is empty before the
        // next banner is shown directly.
        close.performClick();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());

        // Shows a banner straight through BannerManager for the screen "Main" rather than from the
        // server's list, so the other platforms' views are checked in the same activity.
        BannerManager.getInstance().showBanner(new AdConfigItemBean("2", "5", "app", "baidu_unit"), 0, "Main");
        banner(main, BaiduBannerAd.class);
        assertEquals("its exposure is reported", 1, logged("UmengAnalytics", "3926B044BE827306583B48073651E7A4 百度原生banner"));
        // The banner is closed first, so the next one goes into an emptied container; its title
        // then carries the unit passed in, tt_unit.
        BannerManager.getInstance().closeBanner("Main");
        BannerManager.getInstance().showBanner(new AdConfigItemBean("15", "5", "app", "tt_unit"), 0, "Main");
        assertEquals("头条广告 tt_unit", title(banner(main, TouTiaoBannerAd.class)));
    }

    /**
     * Trace: after the first banner the request count is r; paused for 61 seconds it stays r;
     * resumed for 31 seconds it becomes r + 1.
     */
    @Test
    public void bannerReloadsOnlyWhileMainIsResumed() throws Exception {
        assertTrue(await(() -> logged("Jalnoren_AD", "parseStartUpSuccess") == 1));
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        banner(main.get(), GdtBannerView.class);
        long requests = logged("UmengAnalytics", BANNER_REQUEST);
        main.pause();
        AdTestApp.idleFor(61);
        assertEquals("no reload while paused", requests, logged("UmengAnalytics", BANNER_REQUEST));
        main.resume();
        AdTestApp.idleFor(31);
        assertEquals(requests + 1, logged("UmengAnalytics", BANNER_REQUEST));
    }

    /**
     * With the server's tokens expired, requestAdList must still end in a second accepted list,
     * after exactly one more /ad/token request than before.
     */
    @Test
    public void rejectedTokenIsDroppedAndExchangedAgain() throws Exception {
        assertTrue(await(() -> logged("UmengAnalytics", LIST_ACCEPTED) == 1));
        long tokens = Collections.frequency(AdServer.requests, "/ad/token");
        AdServer.expireTokens();
        AdManager.getInstance().requestAdList("0");
        assertTrue(await(() -> logged("UmengAnalytics", LIST_ACCEPTED) == 2));
        assertEquals(tokens + 1, Collections.frequency(AdServer.requests, "/ad/token"));
    }

    @Test
    public void refusedKeyExchangeIsReportedAndAnotherFetchExchangesAgain() throws Exception {
        assertTrue(await(() -> logged("UmengAnalytics", LIST_ACCEPTED) == 1));
        // Clearing the token makes fetchToken start a new exchange, and pubKeyRefused makes the
        // server refuse its key step, so onFailure receives "getPubKey code error".
        TokenManager.getInstance().clearToken();
        AdServer.pubKeyRefused = true;
        List<String> results = new ArrayList<>();
        TokenCallback callback = new TokenCallback() {
            @Override
            public void onSuccess(String token, String encryptedKey, String requestBody) {
                results.add("token");
            }

            @Override
            public void onFailure(String message) {
                results.add(message);
            }
        };
        TokenManager.getInstance().fetchToken(callback, "0");
        assertTrue(await(() -> results.contains("getPubKey code error")));
        // Lifting the refusal and fetching again with the same callback must succeed, so one
        // failed exchange does not block later ones.
        AdServer.pubKeyRefused = false;
        TokenManager.getInstance().fetchToken(callback, "0");
        assertTrue(await(() -> results.contains("token")));
    }

    @Test
    public void failedConfigRequestKeepsTheChannelsDefaultBanner() throws Exception {
        assertTrue(await(() -> logged("Jalnoren_AD", "parseStartUpSuccess") == 1));
        // With configDown set, the fresh init's config request fails and its failure event is
        // logged once; Main must still show the default banner type asserted below.
        AdServer.configDown = true;
        AdManager.getInstance().init();
        assertTrue(await(() -> logged("UmengAnalytics", "RequestFail_request ad fail") == 1));
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        assertNotNull(banner(main, BaiduBannerAd.class));
    }

    @Test
    public void emptyBannerListIsNoFailure() throws Exception {
        assertTrue(await(() -> logged("Jalnoren_AD", "parseStartUpSuccess") == 1));
        AdServer.bannerAds = "";
        AdManager.getInstance().init();
        // The await ends on either event, so if the failure event is logged, the assertEquals
        // below fails at once instead of waiting out await; an empty bannerAds string must count
        // as success.
        assertTrue(await(() -> logged("UmengAnalytics", "CB72F632D2445301029580B0543C4D22 0 ") == 1
                || logged("UmengAnalytics", "RequestFail_response banner data empty") == 1));
        assertEquals(0, logged("UmengAnalytics", "RequestFail_response banner data empty"));
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        AdTestApp.idleFor(1);
        // The content frame is not found in Main at all when the server lists no banners.
        assertNull("no banner when the server lists none", main.findViewById(R.id.admanager_fl_content));
    }
}
