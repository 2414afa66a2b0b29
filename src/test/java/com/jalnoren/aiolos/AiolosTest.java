/*
 * Robolectric tests of the Aiolos analytics module, run against the stub server's AiolosServer.
 * They cover upload of events and tracks on pause, session rules across pauses, counting of use
 * time, exit with a broken cache, jump broadcasts, process lookup through /proc, switches fetched
 * from the server, and track flushing. setUp re-initialises the module's singletons for the
 * current App; tearDown removes the fixed clock and restores the mode and DVT constants. fixClock
 * installs a ChangeQuickRedirect on TimeUtils that answers every redirected call with one shared
 * long.
 */
package com.jalnoren.aiolos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalnoren.aiolos.event.AppTraceManager;
import com.jalnoren.aiolos.event.EventLogic;
import com.jalnoren.aiolos.event.ReportManager;
import com.jalnoren.aiolos.event.SwitchManager;
import com.jalnoren.aiolos.event.TrackLogic;
import com.jalnoren.aiolos.system.AppStateUtil;
import com.jalnoren.aiolos.system.FileUtil;
import com.jalnoren.aiolos.system.PreferenceHelper;
import com.jalnoren.aiolos.system.ProcessUtils;
import com.jalnoren.aiolos.system.TimeUtils;
import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.stubserver.AiolosServer;
import com.jalnoren.stubserver.StubServer;
import com.meituan.robust.ChangeQuickRedirect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AiolosTest {

    /**
     * Package of the current App. It serves as the app key in uploads and as the target in jump
     * tests.
     */
    private String pkg;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        pkg = App.get().getPackageName();
        // Robolectric keeps the module's singletons while each test has a new App and files folder:
        // the file caches and receivers that are made once are made again for this test's App.
        shadowOf(Looper.getMainLooper()).idle();
        // release runs while the receiver fields are still set, before forget clears them.
        AppTraceManager.getInstance().release();
        // The field names must match the private fields exactly; getDeclaredField throws
        // NoSuchFieldException otherwise, which fails setUp.
        forget(TrackLogic.getInstance(), "cacheFile");
        forget(AppTraceManager.getInstance(), "cacheFile", "sourceReceiver", "targetReceiver");
        TrackLogic.getInstance().init(App.get(), pkg, App.get().channel);
        AppTraceManager.getInstance().init(App.get(), "1.0", pkg);
        shadowOf(Looper.getMainLooper()).idle();
        // Set to 0 after the inits, so no test starts with a value left by an earlier one.
        AppStateUtil.resumed = 0;
    }

    @After
    public void tearDown() {
        // The clock redirect and the constants are static, so they are put back after every test,
        // even one that fails.
        TimeUtils.changeQuickRedirect = null;
        // The chained assignment sets both mode and DVT to "1".
        AiolosConstants.mode = AiolosConstants.DVT = "1";
    }

    /**
     * Nulls each named field declared on the object's own runtime class; setAccessible allows
     * private fields. Fields inherited from a superclass are not found this way.
     */
    private static void forget(Object logic, String... fields) throws Exception {
        for (String name : fields) {
            Field field = logic.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(logic, null);
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 100 ms for up to 300 tries, about 30 seconds, then checks once more so that
        // a timeout fails the test.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.call());
    }

    private static void fixClock(long[] now) {
        TimeUtils.changeQuickRedirect = new ChangeQuickRedirect() {
            // Returning true for every method name sends all redirected calls to accessDispatch,
            // which returns now[0]. Tests move time by changing that array element.
            public boolean isSupport(String method, Object[] args) {
                return true;
            }

            public Object accessDispatch(String method, Object[] args) {
                return now[0];
            }
        };
    }

    /**
     * Returns the first entry in the upload's data array whose eid matches, or null if there is
     * none.
     */
    private static JSONObject event(JSONObject upload, String eventId) throws Exception {
        JSONArray events = upload.getJSONArray("data");
        for (int i = 0; i < events.length(); i++) {
            if (eventId.equals(events.getJSONObject(i).optString("eid"))) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Scans every upload the stub server recorded and returns the first one holding the event, or
     * null.
     */
    private static JSONObject uploadWith(String eventId) throws Exception {
        for (JSONObject upload : AiolosServer.uploads) {
            if (event(upload, eventId) != null) {
                return upload;
            }
        }
        return null;
    }

    @Test
    public void eventsRecordedAreUploadedOnPauseAndThenCleared() throws Exception {
        AiolosAnalytics.get().recordEvent("E-upload", "v1", "v2");
        AiolosAnalytics.get().startTrack("T-upload", "pos", Collections.singletonMap("com.other.app", "place"));
        AiolosAnalytics.get().setCS("uct", "4");
        AiolosAnalytics.get().setCS("pho", "13800000000");
        // Pausing an activity is what is expected to start the upload of the event, the track and
        // the two user fields set above.
        Robolectric.buildActivity(Activity.class).setup().pause();

        await(() -> uploadWith("E-upload") != null);
        JSONObject upload = uploadWith("E-upload");
        assertEquals(pkg, upload.getString("aky"));
        assertFalse(upload.getString("did").isEmpty());
        assertEquals("4", upload.getString("uct"));
        // The pho field is expected under account.data[0] rather than at the top level, as uct is.
        assertEquals("13800000000", upload.getJSONObject("account").getJSONArray("data").getJSONObject(0).getString("pho"));
        assertTrue(upload.getJSONArray("flow").toString().contains("\"tr1\":\"T-upload\""));
        JSONObject event = event(upload, "E-upload");
        assertEquals("v1", event.getString("eva"));
        assertEquals("v2", event.getString("eex"));

        // After the upload, the event cache is expected to be empty and readRecords to return
        // null, meaning no track records are left.
        await(() -> EventLogic.getInstance().getCachedEvents().isEmpty() && TrackLogic.getInstance().readRecords() == null);
    }

    @Test
    public void aResumeAfterMoreThanThirtySecondsStartsANewSession() {
        // Trace: pause at 1000 and resume at 1030 leave some session id. A pause at 1030 and
        // resume at 1061, a 31-second gap, must then change it.
        long[] now = {1000};
        fixClock(now);
        ReportManager report = ReportManager.getInstance();
        report.onPause();
        now[0] += 30;
        report.onResume();
        String session = AiolosConstants.sessionId;
        assertNotNull(session);

        report.onPause();
        now[0] += 31;
        report.onResume();
        assertNotEquals("31 s away is a new session", session, AiolosConstants.sessionId);

        session = AiolosConstants.sessionId;
        // new String gives a distinct object equal to "3", so only a comparison by value sees mode
        // 3. Pause at 1061 and resume at 1661 is a 600-second gap, under 30 minutes, so the
        // session must stay.
        AiolosConstants.mode = new String("3");
        report.onPause();
        now[0] += 600;
        report.onResume();
        assertEquals("mode 3 waits 30 min", session, AiolosConstants.sessionId);
    }

    @Test
    public void aStopAfterThePauseOrAPauseAfterTheExitCountsTheUseOnce() {
        long[] now = {5000};
        fixClock(now);
        ReportManager.getInstance().onPause();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The stored duration is zeroed after setup, so only time counted from here is measured.
        PreferenceHelper.putLong(App.get(), "aiolos_last_use_duration", 0L);
        // Trace: pause at 5040 and stop at 5045. The expected total of 40 means the stop after the
        // pause adds nothing.
        now[0] += 40;
        activity.pause();
        now[0] += 5;
        activity.stop();
        assertEquals(40, PreferenceHelper.getLong(App.get(), "aiolos_last_use_duration", 0L));

        activity = Robolectric.buildActivity(Activity.class).setup();
        // Trace: exit at 5065, 20 after the previous step, then pause at 5070. The expected 60 is
        // 40 plus 20, so the pause after the exit adds nothing.
        now[0] += 20;
        AiolosAnalytics.get().onExit(() -> { });
        now[0] += 5;
        activity.pause();
        assertEquals(60, PreferenceHelper.getLong(App.get(), "aiolos_last_use_duration", 0L));
    }

    @Test
    public void anExitEndsEvenWhenItsUploadCannotBeBuilt() throws Exception {
        // The event cache holds text that is not JSON, so the exit's upload cannot be built; the
        // exit callback must still run.
        FileUtil.writeFile(FileUtil.getCacheFile(App.get(), "event.cache"), "{not json", true);
        boolean[] exited = {false};
        AiolosAnalytics.get().onExit(() -> exited[0] = true);
        await(() -> {
            // Each poll also advances the main looper by one second, so exit work posted with a
            // delay can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return exited[0];
        });
        // Clears the events left from the broken cache.
        EventLogic.getInstance().clearEvents();
    }

    @Test
    public void aJumpBroadcastMarksThisApp() throws Exception {
        // This app tracked a jump to the app that now asks who sent it there: itself here.
        AiolosAnalytics.get().startTrack("T-jump", "sub-position", Collections.singletonMap(pkg, "place"));
        // The extra names this app as the target, the same package the track above was recorded
        // for.
        App.get().sendOrderedBroadcast(new Intent("com.jalnoren.aiolos.action.sourceapp")
                .putExtra("EXTRA_TARGET_APP_PACKAGENAME", pkg), null);
        // Idling delivers the broadcast to the receiver that init registered.
        shadowOf(Looper.getMainLooper()).idle();

        // The track map is expected to carry the track id, the sub-position and this package under
        // mid, msp and msg.
        Map<String, String> track = AppTraceManager.getInstance().buildTrackMap();
        assertEquals("T-jump", track.get("mid"));
        assertEquals("sub-position", track.get("msp"));
        assertEquals(pkg, track.get("msg"));
        JSONArray utm = AppTraceManager.getInstance().loadRecords();
        assertEquals(1, utm.length());
        assertEquals("2", utm.getJSONObject(0).getString("utp"));

        AppTraceManager.getInstance().clearCache();
        AppTraceManager.getInstance().markTargetApp(Collections.singletonMap("EXTRA_SOURCE_APP_TRACK_ID", "T-2"), App.get());
        assertEquals("records after a clear are kept", 1, AppTraceManager.getInstance().loadRecords().length());
    }

    @Test
    public void processesAreMappedWithoutKeepingTheirFilesOpen() {
        // Counts this JVM's open file descriptors through /proc/self/fd, which exists only on
        // Linux. Twenty lookups that each left a file open would raise the count by at least 20,
        // which the final check rejects.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            // Each call must find a process named java, such as the JVM running the test.
            assertTrue(ProcessUtils.mapProcessNamesToPids(Collections.singletonList("java")).containsKey("java"));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 20);
    }

    @Test
    public void switchesAreReadBackFromTheServer() throws Exception {
        AiolosServer.setSwitches(pkg, new JSONObject().put("status", "1").put("crash_switch", "1")
                .put("anrSwitch", "1").put("app_collect", "1"));
        // DVT is set as a new String object, so only a comparison by value sees "3". With DVT 3,
        // the app-info switch is expected to be off even though the server sends app_collect 1.
        AiolosConstants.DVT = new String("3");
        SwitchManager.getInstance().fetchSwitches(App.get(), pkg);

        // A fresh Switches is built on every poll, so it reflects whatever the fetch has stored by
        // then.
        await(() -> new SwitchManager.Switches(App.get()).anrSwitch);
        SwitchManager.Switches read = new SwitchManager.Switches(App.get());
        assertTrue(read.pageTrackingSwitch);
        assertTrue(read.crashSwitch);
        assertFalse("dvt 3 collects no app info", read.appInfoCollectSwitch);
        // The stored preference must also be false, not only the value in the read object.
        assertFalse(PreferenceHelper.getBoolean(App.get(), "SwitchBean_appInfoCollect", false));
    }

    @Test
    public void flushedTracksAreAllReadAndUserInfoIsCleared() {
        TrackLogic tracks = TrackLogic.getInstance();
        // Flushing and then clearing the cache file removes earlier records, so the count below
        // covers only the two records added here.
        tracks.flushRecords();
        tracks.clearCacheFile();
        tracks.addRecord("T-1", "a", "scene");
        tracks.flushRecords();
        tracks.addRecord("T-2", "b", "scene");
        tracks.flushRecords();
        // Each record was flushed separately, and readRecords must return both, not just the last
        // flush.
        assertEquals(2, tracks.readRecords().length());

        AiolosAnalytics.get().setCS("bsx", "1");
        ReportManager.getInstance().clearUserInfo("bsx");
        // Clearing by key is expected to leave base_u_s as an empty string. A removed value would
        // come back as the null default instead.
        assertEquals("", PreferenceHelper.getString(App.get(), "base_u_s", null));
    }
}
