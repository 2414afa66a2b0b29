/*
 * Checks two account screens and a dialog. The privacy agreement activity and WebPrivacyDialog
 * load the bundled agreement page and close only through their tv_have_read view, ignoring back.
 * HtmlActivity loads a given URL and shows either the given title or, when none is given, the
 * page's own. Activities are built from the Intent the code under test started, read from the
 * shadow of the app or of a host activity, so that its extras reach them.
 */
package com.jalnoren.plugin.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.plugin.account.R;
import com.jalnoren.plugin.account.dialogs.WebPrivacyDialog;
import com.jalnoren.plugins.pao.AccountPao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static final String AGREEMENT = "file:///android_asset/web/privacy_agreement.html";

    @Test
    public void privacyAgreementClosesOnlyByHaveRead() throws Exception {
        AccountPao.showWebPrivacyAgreementActivity();
        Intent started = shadowOf(App.get()).getNextStartedActivity();
        WebPrivacyAgreementActivity activity = Robolectric.buildActivity(WebPrivacyAgreementActivity.class, started).setup().get();
        assertEquals(AGREEMENT, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        App.get().getAssets().open("web/privacy_agreement.html").close();

        // Back is tried both as onBackPressed and as a raw key down and up, and none of these
        // finish the activity.
        activity.onBackPressed();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tv_have_read).performClick();
        assertTrue(activity.isFinishing());

        App.get().dealInfo();
        // A one-element array, because the lambda cannot assign to a plain local.
        boolean[] confirmed = {false};
        WebPrivacyDialog dialog = new WebPrivacyDialog(activity, v -> confirmed[0] = true);
        dialog.show();
        // The window width is compared with App.getPhoneConf().height, not with its width.
        assertEquals(App.getPhoneConf().height, dialog.getWindow().getAttributes().width);
        assertEquals(AGREEMENT, shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back leaves the dialog showing; only the tv_have_read click dismisses it and runs the
        // listener.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_have_read).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(confirmed[0]);
    }

    /**
     * HtmlActivity.start is given a real host activity, and the Intent it starts is taken from the
     * host's shadow to build the page.
     */
    private HtmlActivity open(String url, String title) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HtmlActivity.start(host, url, title);
        return Robolectric.buildActivity(HtmlActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void htmlPageClosesWithoutUrlAndTakesThePageTitleOnlyWhenNoneIsGiven() {
        // An empty URL makes the activity finish during setup.
        assertTrue(open("", "标题").isFinishing());

        HtmlActivity untitled = open("http://example.invalid/page", null);
        WebView web = untitled.findViewById(R.id.wv);
        assertEquals("http://example.invalid/page", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getBlockNetworkImage());
        // The page title is fed through the WebChromeClient the activity installed, standing in
        // for a loaded page.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面标题");
        assertEquals("页面标题", ((TextView) untitled.findViewById(R.id.tv_title)).getText().toString());

        HtmlActivity titled = open("http://example.invalid/page", "给定标题");
        WebView web2 = titled.findViewById(R.id.wv);
        shadowOf(web2).getWebChromeClient().onReceivedTitle(web2, "页面标题");
        // With a title given, the page's own title does not replace it.
        assertEquals("给定标题", ((TextView) titled.findViewById(R.id.tv_title)).getText().toString());
        titled.findViewById(R.id.iv_back).performClick();
        assertTrue(titled.isFinishing());
    }
}
