/*
 * Tests the shared space that sibling apps keep in sync through content providers. Values are put,
 * then flushed into a versioned file that holds them encrypted. At init, the installed peers
 * answer "votel" queries; a peer with a newer verified version becomes leader and its data is
 * taken, and a later flush makes a service push the new version to that leader. Replies and pushes
 * carry an md5-with-salt value over package, version and encrypted content, and those that fail it
 * are ignored. Each test acts as a fresh process: newProcess drains the worker and resets
 * singleton fields, and restart runs init again after peers are installed.
 */
package com.jalnoren.sharedspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.jalnoren.app.App;
import com.jalnoren.sharedspace.base.MainContentProvider;
import com.jalnoren.sharedspace.leader.CacheManager;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedManager;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedSharedSpaceDataService;
import com.jalnoren.sharedspace.util.CryptoUtil;
import com.jalnoren.sharedspace.util.SharedSpaceUtil;
import com.jalnoren.sharedspace.util.TaskExecutor;
import com.jalnoren.sharedspace.version.LocalVersionManager;
import com.jalnoren.sharedspace.votel.LeaderElector;
import com.jalnoren.sharedspace.votel.SyncDataHelper;
import com.meituan.robust.ChangeQuickRedirect;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SharedSpaceManagerTest.ProviderQueries.class, SharedSpaceManagerTest.CheckedPendingIntent.class})
public class SharedSpaceManagerTest {

    // The app's own package; its provider authority follows the same pattern installPeer gives
    // peers.
    private static final String SELF = "com.ralbetec.jalnoren";

    /** A sibling app: its provider answers ping/votel with its own signed data and keeps what is pushed to it. */
    public static class Peer extends ContentProvider {
        String packageName;
        int version;
        String content = "";
        /**
         * When set, this replaces the computed value so that the reply fails verification.
         */
        String verifyValue;
        /**
         * The last ContentValues inserted, that is, what the app pushed to this peer.
         */
        ContentValues pushed;
        /**
         * Every cursor handed out is kept so a test can check that the app closed each one.
         */
        List<Cursor> answered = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns in the order the app reads them by index: package, verify value, version as
            // text, encrypted content.
            MatrixCursor cursor = new MatrixCursor(new String[]{"replyPackageName", "verifyValue", "version", "content"});
            answered.add(cursor);
            // Only "votel" gets a row; other paths such as "ping" get an empty cursor, which still
            // shows the provider answers.
            if ("votel".equals(uri.getLastPathSegment())) {
                // The value signs package, version and the already encrypted content, the same way
                // push() signs.
                String verify = verifyValue != null ? verifyValue : CryptoUtil.md5WithSalt(packageName, version, content);
                cursor.addRow(new Object[]{packageName, verify, version + "", content});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            pushed = values;
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Robolectric's package manager lists no providers; this one lists those of the installed packages. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ProviderQueries extends ShadowApplicationPackageManager {
        @Implementation
        protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
            // The arguments are ignored; the result is every provider of every package installed
            // through the shadow, which is how the app finds installPeer's providers.
            List<ProviderInfo> providers = new ArrayList<>();
            for (PackageInfo info : getInstalledPackages(PackageManager.GET_PROVIDERS)) {
                // Packages without providers leave the array null, hence the check.
                if (info.providers != null) {
                    providers.addAll(Arrays.asList(info.providers));
                }
            }
            return providers;
        }
    }

    /** Robolectric's PendingIntent skips the platform's check for targetSdk 31+; this one makes it. */
    @Implements(PendingIntent.class)
    public static class CheckedPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
            // Passing needs at least one of the two bits; any other flags do not matter.
            if ((flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) == 0) {
                throw new IllegalArgumentException("FLAG_IMMUTABLE or FLAG_MUTABLE is required");
            }
            return ShadowPendingIntent.getActivity(context, requestCode, intent, flags);
        }
    }

    // Installs a package with one provider and binds a Peer to it; version and content form its
    // votel reply, with json encrypted under the default key, or "" when json is null.
    private static Peer installPeer(String packageName, int version, String json) {
        ProviderInfo info = new ProviderInfo();
        info.name = MainContentProvider.class.getName();
        info.packageName = packageName;
        // The authority is the package name plus ".base.maincontentprovider", so the app can
        // address a peer by its package.
        info.authority = packageName + ".base.maincontentprovider";
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // Provider and package share one ApplicationInfo so the provider is listed with its
        // package.
        info.applicationInfo = packageInfo.applicationInfo;
        packageInfo.providers = new ProviderInfo[]{info};
        shadowOf(App.get().getPackageManager()).installPackage(packageInfo);
        // create(info) registers the instance under the authority, so resolver calls to it reach
        // this Peer.
        Peer peer = Robolectric.buildContentProvider(Peer.class).create(info).get();
        peer.packageName = packageName;
        peer.version = version;
        peer.content = json == null ? "" : CryptoUtil.encryptWithDefaultKey(json);
        return peer;
    }

    /** Waits for the shared space's worker (election at init, the service's push). */
    private static void drain() throws InterruptedException {
        // Returns once a task queued on the worker has run; the 30-second bound fails the test if
        // it never does.
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.executeOnFirst(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** One process inits once; each test here is a fresh process, so the next App.onCreate inits again. */
    @BeforeClass
    public static void newProcess() throws InterruptedException {
        drain();
        // Clearing initialized lets the next init run again, and dirty, memoryCache, leader and
        // the synchronized cache are cleared so that no edit, value or election carries over.
        ReflectionHelpers.setField(SharedSpaceManager.getInstance(), "initialized", false);
        ReflectionHelpers.setField(SharedSpaceManager.getInstance(), "dirty", false);
        ReflectionHelpers.setField(CacheManager.getInstance(), "memoryCache", null);
        ReflectionHelpers.setField(LeaderElector.getInstance(), "leader", null);
        SynchronizedManager.getInstance().clearCache();
    }

    /** App.onCreate started the init; its election ends on the worker. */
    @Before
    public void awaitInit() throws InterruptedException {
        // Each test gets a new App whose onCreate starts init; draining here starts the test after
        // the election.
        drain();
    }

    @After
    public void endProcess() throws InterruptedException {
        // Resetting after each test as well lets the next App.onCreate initialise from scratch.
        newProcess();
    }

    /** The app started again with the siblings installed now (App.onCreate's call). */
    private static void restart() throws InterruptedException {
        // Peers installed after App.onCreate missed that election, so init is reset and called
        // again with them present, then drained.
        newProcess();
        SharedSpaceManager.getInstance().init(App.get());
        drain();
    }

    private static Uri own(String path) {
        return Uri.parse("content://" + SELF + ".base.maincontentprovider/" + path);
    }

    // Builds what a peer pushes to this app's "synchronized" path; keys must match those the app
    // reads. The content is encrypted first, and verifyValue signs it unless a forged value is
    // given.
    private static ContentValues push(String from, int version, String json, String verifyValue) {
        String content = CryptoUtil.encryptWithDefaultKey(json);
        ContentValues values = new ContentValues();
        values.put("srcPacakgeName", from);
        values.put("sharedSpaceVersion", version);
        values.put("sharedSpaceContent", content);
        values.put("verifyValue", verifyValue != null ? verifyValue : CryptoUtil.md5WithSalt(from, version, content));
        return values;
    }

    @Test
    public void putFlushGetThroughTheAppsInit() throws Exception {
        SharedSpaceManager space = SharedSpaceManager.getInstance();
        space.put("color", "red");
        space.put("size", "3");
        assertEquals("red", space.get("color", ""));
        // The first flush writes version 1 to sharespace/1; the file does not contain "red", while
        // getFileData returns the readable JSON.
        space.flush();

        File file = new File(App.get().getFilesDir(), "sharespace/1");
        assertTrue("flush writes the next version", file.exists());
        String stored = new String(java.nio.file.Files.readAllBytes(file.toPath()));
        assertTrue(!stored.contains("red"));
        assertTrue(space.getFileData().contains("\"color\":\"red\""));

        // Removing and flushing again writes version 2; the removed key falls back to the default
        // and the other key stays.
        space.remove("size");
        space.flush();
        assertEquals(2, LocalVersionManager.getInstance().getLocalVersion());
        assertEquals("-", space.get("size", "-"));
        assertEquals("red", space.get("color", ""));
        // With no peers installed, the flush starts no sync service.
        assertNull("alone, this app is its own leader: nothing to push", shadowOf(App.get()).getNextStartedService());
        // "ping" on the app's own provider returns a cursor with one column.
        assertEquals(1, App.get().getContentResolver().query(own("ping"), null, null, null, null).getColumnCount());
    }

    @Test
    public void peerWithNewerVersionLeadsAndFlushPushesBackToIt() throws Exception {
        Peer peer = installPeer("com.peer.newer", 7, "{\"color\":\"blue\"}");
        // The peer's version 7 is newer than the app's, so at init it becomes leader and its data
        // and version are taken.
        restart();
        SharedSpaceManager space = SharedSpaceManager.getInstance();
        assertEquals("the leader's data is taken", "blue", space.get("color", ""));
        assertEquals(7, LocalVersionManager.getInstance().getLocalVersion());
        // More than one query was answered, so both a ping and a votel query reached the peer.
        assertTrue(peer.answered.size() > 1);
        for (Cursor cursor : peer.answered) {
            assertTrue("each ping and votel cursor is closed", cursor.isClosed());
        }

        // The next flush writes version 8, one past the leader's 7, and starts the sync service
        // with that version and the leader's package.
        space.put("size", "4");
        space.flush();
        Intent started = shadowOf(App.get()).getNextStartedService();
        assertEquals(SynchronizedSharedSpaceDataService.class.getName(), started.getComponent().getClassName());
        assertEquals(8, started.getIntExtra("SynchronizedContentVersion", 0));
        assertEquals("com.peer.newer", started.getStringExtra("LEADER_PACKAGENAME"));

        // Robolectric only records started services, so the service is run here by hand; the push
        // it queues on the worker is drained before the checks.
        Robolectric.buildService(SynchronizedSharedSpaceDataService.class, started).create().startCommand(0, 1);
        drain();
        assertEquals(SELF, peer.pushed.getAsString("srcPacakgeName"));
        assertEquals(8, (int) peer.pushed.getAsInteger("sharedSpaceVersion"));
        String content = peer.pushed.getAsString("sharedSpaceContent");
        // The push is signed over SELF, 8 and the encrypted content, which decrypts to include the
        // new key.
        assertEquals(CryptoUtil.md5WithSalt(SELF, 8, content), peer.pushed.getAsString("verifyValue"));
        assertTrue(CryptoUtil.decryptWithDefaultKey(content).contains("\"size\":\"4\""));
    }

    @Test
    public void votelAnswersSignedDataToAVerifiedCallerOnly() throws Exception {
        SharedSpaceManager.getInstance().put("k", "v");
        SharedSpaceManager.getInstance().flush();
        // For votel, the projection carries the asking package and its verify value over version 0
        // and empty content; a matching value gets a row.
        Cursor cursor = App.get().getContentResolver().query(own("votel"),
                new String[]{"com.peer.asker", CryptoUtil.md5WithSalt("com.peer.asker", 0, "")}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(SELF, cursor.getString(0));
        // The reply is signed over SELF, version 1 after the one flush, and the encrypted content
        // in column 3.
        assertEquals(CryptoUtil.md5WithSalt(SELF, 1, cursor.getString(3)), cursor.getString(1));
        assertEquals("1", cursor.getString(2));
        // A wrong verify value gets null instead of a cursor.
        assertNull(App.get().getContentResolver().query(own("votel"), new String[]{"com.peer.asker", "forged"}, null, null, null));
    }

    @Test
    public void unverifiedPeerReplyIsNotTrusted() throws Exception {
        Peer peer = installPeer("com.peer.forged", 9, "{\"color\":\"green\"}");
        // The reply now fails verification, so the peer neither leads nor counts: color stays
        // unknown and the next flush writes 1, not 10.
        peer.verifyValue = "forged";
        restart();
        SharedSpaceManager space = SharedSpaceManager.getInstance();
        assertEquals("-", space.get("color", "-"));
        space.put("color", "red");
        space.flush();
        assertEquals("the forged version 9 is not counted", 1, LocalVersionManager.getInstance().getLocalVersion());
        assertFalse(SyncDataHelper.fetchSyncInfo("com.peer.forged").verified);
    }

    @Test
    public void pushedSynchronizedIsAcceptedWhenNewerOnly() throws Exception {
        SharedSpaceManager space = SharedSpaceManager.getInstance();
        // A verified push of version 5, newer than the local 0, replaces the data and sets the
        // local version to 5.
        App.get().getContentResolver().insert(own("synchronized"), push("com.peer.src", 5, "{\"x\":\"1\"}", null));
        assertEquals(5, LocalVersionManager.getInstance().getLocalVersion());
        space.put("y", "2");
        assertEquals("an edit right after the reload is kept", "2", space.get("y", "-"));
        assertEquals("1", space.get("x", "-"));

        // Version 3 is older and version 9 has a forged signature, so both are ignored; version 5
        // and x = "1" remain.
        App.get().getContentResolver().insert(own("synchronized"), push("com.peer.src", 3, "{\"x\":\"old\"}", null));
        App.get().getContentResolver().insert(own("synchronized"), push("com.peer.src", 9, "{\"x\":\"bad\"}", "forged"));
        assertEquals(5, LocalVersionManager.getInstance().getLocalVersion());
        assertEquals("1", space.get("x", "-"));
    }

    @Test
    public void failedEncryptionKeepsTheVersion() throws Exception {
        // Makes CryptoUtil's method with descriptor "b(String)" return "", which this test treats
        // as a failed encryption during flush.
        CryptoUtil.changeQuickRedirect = new ChangeQuickRedirect() {
            @Override
            public boolean isSupport(String methodDescriptor, Object[] args) {
                return "b(String)".equals(methodDescriptor);
            }

            @Override
            public Object accessDispatch(String methodDescriptor, Object[] args) {
                return "";
            }
        };
        try {
            SharedSpaceManager.getInstance().put("k", "v");
            SharedSpaceManager.getInstance().flush();
        } finally {
            // Cleared in finally so that a throwing flush cannot leave the redirect in place for
            // later tests.
            CryptoUtil.changeQuickRedirect = null;
        }
        // The failed flush left version 0; once the redirect is gone the next flush writes 1, so
        // the failure used up no version number.
        assertEquals(0, SynchronizedManager.getInstance().getLocalData().version);
        SharedSpaceManager.getInstance().put("k", "v");
        SharedSpaceManager.getInstance().flush();
        assertEquals(1, LocalVersionManager.getInstance().getLocalVersion());
    }

    @Test
    public void wakingAPeerStartsItsNoDisplayActivity() {
        // Starts an activity in the peer's package whose action is the NoDisplayActivity class
        // name.
        SharedSpaceUtil.startNoDisplayActivity("com.peer.asleep");
        Intent started = shadowOf(App.get()).getNextStartedActivity();
        assertEquals("com.peer.asleep", started.getComponent().getPackageName());
        assertEquals("com.jalnoren.sharedspace.versionadapter.NoDisplayActivity", started.getAction());
    }
}
