/*
 * Tests the tip screen that MarketTipActivity shows before another app's market page on tip
 * channels. One test reaches it from the exit ad in ShutdownActivity, using ShutdownTest's
 * helpers, and checks the app name, the icon read from the SD card, the background and that
 * install opens the market link. Two tests call BusinessMarketUtil.openMarketOrTip directly on
 * channel A023 and check that the background bitmap width follows orientation, both on rotation
 * and on a landscape start. Each test sets the channel on App first.
 */
package com.jalnoren.plugin.markettip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.plugin.markettip.activity.MarketTipActivity;
import com.jalnoren.plugin.shutdown.ShutdownTest;
import com.jalnoren.utils.BusinessMarketUtil;
import com.jalnoren.utils.SDCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MarketTipTest {

    /**
     * Returns the bitmap behind an ImageView so tests can check which image is shown by its width.
     * A drawable that is not a BitmapDrawable fails with ClassCastException.
     */
    private static Bitmap shown(MarketTipActivity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void exitAdOnATipChannelShowsTheTipWhoseInstallOpensTheMarket() throws Exception {
        // Tip channel A002, with SD-card writing on so the icon is read from the SD path below.
        App.get().channel = "A002";
        App.writeSDCard = true;
        // The icon is named by package. Its 5×5 size lets the check of width 5 confirm it is the
        // image on screen.
        File icon = new File(SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/icons/com.other.game.png");
        icon.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShutdownTest.marketPresent();
        com.jalnoren.plugin.shutdown.activity.ShutdownActivity shutdown = Robolectric.buildActivity(
                com.jalnoren.plugin.shutdown.activity.ShutdownActivity.class,
                new Intent().putExtra("kind", "2").putExtra("data", ShutdownTest.AD)).setup().get();
        ShutdownTest.click(ShadowDialog.getLatestDialog(), com.jalnoren.plugin.shutdown.R.id.iv_pic);
        Intent tip = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(MarketTipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("2", tip.getStringExtra("ad_place"));

        MarketTipActivity activity = Robolectric.buildActivity(MarketTipActivity.class, tip).setup().get();
        assertEquals("Other", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(5, shown(activity, R.id.iv_icon).getWidth());
        // The portrait background is 108 pixels wide, compared with 234 pixels in landscape.
        assertEquals(108, shown(activity, R.id.iv_bg).getWidth());
        activity.findViewById(R.id.iv_install).performClick();
        // Install opens the market details link for the package and closes the tip.
        assertEquals("market://details?id=com.other.game", shadowOf(App.get()).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        // Removes the icon and resets the flag so later tests don't pick them up. This is skipped
        // if an assertion above fails.
        icon.delete();
        App.writeSDCard = false;
    }

    @Test
    public void a023RelaysOutOnRotation() {
        App.get().channel = "A023";
        OpenAppBean bean = new OpenAppBean(null, "com.other.game", "Other");
        bean.type = "7";
        BusinessMarketUtil.openMarketOrTip(bean);
        ActivityController<MarketTipActivity> controller = Robolectric.buildActivity(MarketTipActivity.class,
                shadowOf(App.get()).getNextStartedActivity()).setup();
        MarketTipActivity activity = controller.get();
        assertEquals(108, shown(activity, R.id.iv_bg).getWidth());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // ActivityController recreates the activity unless it handles the change itself, so
        // getting the same instance back shows that the page lays itself out again in place.
        controller.configurationChange(landscape);
        assertTrue("the same screen", controller.get() == activity);
        assertEquals(234, shown(activity, R.id.iv_bg).getWidth());
    }

    @Test
    public void a023OpenedInLandscapeShowsTheLandscapePage() {
        App.get().channel = "A023";
        // The qualifier is set before the activity is built, so it starts in landscape and shows
        // the 234-pixel-wide background at once.
        RuntimeEnvironment.setQualifiers("+land");
        OpenAppBean bean = new OpenAppBean(null, "com.other.game", "Other");
        bean.type = "7";
        BusinessMarketUtil.openMarketOrTip(bean);
        MarketTipActivity activity = Robolectric.buildActivity(MarketTipActivity.class,
                shadowOf(App.get()).getNextStartedActivity()).setup().get();
        assertEquals(234, shown(activity, R.id.iv_bg).getWidth());
    }
}
