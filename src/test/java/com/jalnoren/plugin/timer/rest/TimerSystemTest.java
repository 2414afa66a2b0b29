/*
 * Exercises the play-time timer through its singleton. startGame fixes the parental keys, clears
 * the used time, and builds Main so the app starts the timer; the tests then move the looper
 * clock. They read storyDownloading and getRemainingRest, which is -1 when no rest is running.
 * Further tests check the rest window from stored values directly and fetch the rest list from the
 * billing stub through PayApi.
 */
package com.jalnoren.plugin.timer.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.app.App;
import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.timer.bean.RestBean;
import com.jalnoren.plugin.timer.pay.PayApi;
import com.jalnoren.stubserver.BillingService;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.PCKeyChainUtils;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class TimerSystemTest {

    private final TimerSystem timer = TimerSystem.getInstance();

    /** Night rest off (or forced on), then the game screen starts the timer through the plugin. */
    private void startGame(boolean night) {
        // PC_NightRest "1" or "0" is the only key that differs between the two uses; the wake
        // time, sleep time and alarm are fixed.
        PCKeyChainUtils.INSTANCE.setKeyData("PC_NightRest", night ? "1" : "0");
        PCKeyChainUtils.INSTANCE.setKeyData("PC_WakeTime", "23:59");
        PCKeyChainUtils.INSTANCE.setKeyData("PC_SleepTime", "00:01");
        PCKeyChainUtils.INSTANCE.setKeyData("PC_BabyAlarm", "0");
        timer.clearUsedTime();
        // Reset so the tests see their own change of the flag.
        timer.storyDownloading = false;
        Robolectric.buildActivity(Main.class).setup();
        // Two looper seconds let Main's startup reach the timer before the test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void timerReachesItsLimitAndAsksForRest() {
        startGame(false);
        assertFalse(NightRestChecker.getInstance().isNightRestActive());
        assertFalse(timer.storyDownloading);
        assertEquals(-1, timer.getRemainingRest());

        // After the rewind, 5 seconds set the flag with no rest yet (-1), and 6 more seconds start
        // a rest with 170 to 180 seconds left.
        timer.rewindUsedTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(timer.storyDownloading);
        assertEquals(-1, timer.getRemainingRest());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        int rest = timer.getRemainingRest();
        // A range instead of exactly 180 allows for seconds passing after the rest started.
        assertTrue(rest > 170 && rest <= 180);
    }

    @Test
    public void nightTimeAsksForRestAtOnce() {
        startGame(true);
        assertTrue(NightRestChecker.getInstance().isNightRestActive());
        assertFalse(timer.storyDownloading);
        // With night rest on, a rest is already running at startup without the flag being set.
        assertTrue(timer.getRemainingRest() > 170);
    }

    @Test
    public void internationalBuildRunsNoTimer() {
        // With IS_INTERNATIONAL_APP in the metadata, start, rewind and stop leave the flag unset
        // after two seconds.
        App.get().METADATA.putBoolean("IS_INTERNATIONAL_APP", true);
        PCKeyChainUtils.INSTANCE.setKeyData("PC_NightRest", "0");
        timer.storyDownloading = false;
        timer.startTimer();
        timer.rewindUsedTime();
        timer.stopTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(timer.storyDownloading);
    }

    @Test
    public void remainingRestFollowsTheRestStartAndTheParentsSetting() {
        // In seconds, the same unit as the REST_START values below.
        long now = System.currentTimeMillis() / 1000;
        // PC_DailyRestTime "5" gives a 300-second rest: a start 60 s ago leaves just under 240, a
        // start 300 s ago gives -1, and a start 60 s ahead gives -1 as well.
        SpUtil.putString("PC_DailyRestTime", "5");
        SpUtil.putString("REST_START", String.valueOf(now - 60));
        int rest = timer.getRemainingRest();
        assertTrue(rest > 235 && rest <= 240);
        SpUtil.putString("REST_START", String.valueOf(now - 300));
        assertEquals(-1, timer.getRemainingRest());
        SpUtil.putString("REST_START", String.valueOf(now + 60));
        assertEquals(-1, timer.getRemainingRest());

        // An unparsable start "x" counts as outside; exactly 180 s back is inside and 181 s back
        // is outside, so the window edge is inclusive.
        assertTrue(timer.isOutsideWindow("x", now, 180));
        assertFalse(timer.isOutsideWindow(String.valueOf(now - 180), now, 180));
        assertTrue(timer.isOutsideWindow(String.valueOf(now - 181), now, 180));
    }

    @Test
    public void restListComesFromTheBillingSide() throws Exception {
        StubServer.start();
        // One empty map in the stub's list comes back as one RestBean; the list is cleared
        // afterwards for later tests.
        BillingService.rests.add(Map.of());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{}");
        // execute() makes the call synchronously against the stub at PayApi's base URL plus
        // "rest/list".
        BaseRespBean<List<RestBean>> answer = PayApi.getApi().postRestList(PayApi.getBaseUrl() + "rest/list", body).execute().body();
        assertTrue(answer.isSuccess());
        assertEquals(1, answer.getData().size());
        BillingService.rests.clear();
    }
}
