/*
 * Launches Main under Robolectric and reads which mascot animation the MagicView plugin is
 * playing, through reflection on its private littleFriendsManager.currentAnimation. Each test
 * seeds the "once" preferences, and for the birthday case the login info, before Main starts,
 * which steers the opening animation: greeting for a new user, a return after days away, or a
 * birthday. awaitAnimation polls the main looper until the current animation differs from the one
 * it is given.
 */
package com.jalnoren.plugin.magicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.plugin.account.bean.BabyInfoBean;
import com.jalnoren.plugin.account.bean.LoginInfoBean;
import com.jalnoren.plugin.account.bean.UserInfoBean;
import com.jalnoren.plugin.account.common.AccountHelper;
import com.jalnoren.plugin.magicview.common.MagicViewConfig;
import com.jalnoren.plugin.magicview.common.MagicViewSVGAAnimationBean;
import com.jalnoren.stubserver.StubServer;
import com.ralbetec.jalnoren.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/** The mascot on Main: loading, the first animation chosen at start, frames chaining on to idle, a tap. */
@RunWith(RobolectricTestRunner.class)
public class PluginMagicViewTest {

    /**
     * Milliseconds in a day (86,400,000), used to backdate the preference timestamps.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        App.writeSDCard = false;
    }

    @Test
    public void newUserIsGreetedThenIdlesAndATapPlaysTheInteraction() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Fresh preferences make this a new user, so the greeting is expected. Passing null
        // accepts the first animation that appears.
        assertEquals("qiqi_pt_shuohua_2", awaitAnimation(null));
        assertNotNull(((ImageView) main.findViewById(R.id.little_friends_svga_image_view)).getDrawable());
        assertEquals(View.VISIBLE, main.findViewById(R.id.little_friends_container).getVisibility());

        // the greeting's frames run out (2 s at the file's 20 fps): idle follows and keeps Main's mascot shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("qiqi_daiji", current().animationName);
        assertEquals(View.VISIBLE, main.findViewById(R.id.little_friends_container).getVisibility());

        // The tap goes to the overlay click view, and the awaited animation must differ from idle.
        main.findViewById(R.id.little_friends_svga_image_click_view).performClick();
        assertEquals("qiqi_hudong", awaitAnimation("qiqi_daiji"));
    }

    @Test
    public void backAfterFourDaysIsMissed() throws Exception {
        long now = System.currentTimeMillis();
        // First open 9 days ago and last open 4 days ago. The expected name depends on whether
        // today counts as a festival, so the assertion branches on getFestivalType().
        App.get().getSharedPreferences("once", 0).edit().putLong("show_new_user_first_open_animation", now - 9 * DAY)
                .putLong("show_open_animation", now - 4 * DAY).commit();
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(MagicViewConfig.getFestivalType() != 0 ? "qiqi_jieri" : "qiqi_wq_shuohua_2", awaitAnimation(null));
    }

    @Test
    public void birthdayShownLastYearShowsAgain() throws Exception {
        // A birth date exactly 4 years ago makes today the birthday. Marking the birthday
        // animation as shown a year ago lets it show again.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -4);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        App.get().getSharedPreferences("once", 0).edit().putLong("show_new_user_first_open_animation", lastYear.getTimeInMillis())
                .putLong("show_birthday_animation_time", lastYear.getTimeInMillis()).commit();
        AccountHelper.INSTANCE.saveOrUpdateLoginInfo(new LoginInfoBean(new UserInfoBean("13800000003", false),
                new BabyInfoBean((int) (birthday.getTimeInMillis() / 1000))));
        Robolectric.buildActivity(Main.class).setup();
        assertEquals("qiqi_shengri", awaitAnimation(null));
    }

    /** Waits (the manager holds its queue for 2 s after the mascot is put on Main) for another animation. */
    private static String awaitAnimation(String before) throws Exception {
        // 600 polls of at least 50 ms give at least 30 s, well past the manager's 2 s hold.
        for (int i = 0; i < 600; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            MagicViewSVGAAnimationBean bean = current();
            if (bean != null && !bean.animationName.equals(before)) {
                return bean.animationName;
            }
        }
        // On timeout this returns the unchanged name (null when called with null), so the caller's
        // assertEquals shows what was still playing.
        return before;
    }

    private static MagicViewSVGAAnimationBean current() throws Exception {
        // The field names must match the plugin's private fields, so renaming either field breaks
        // these tests at run time.
        Object manager = field(PluginManager.get().getPlugin("MagicView"), "littleFriendsManager");
        return (MagicViewSVGAAnimationBean) field(manager, "currentAnimation");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
