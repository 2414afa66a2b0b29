/*
 * Walks the parent-center login path against the stub server. While logged out, requireLogin
 * refuses, shows a toast and opens a LoginDialog. Signing in through that dialog logs in both
 * ParentCenterPao and AccountPao. Setting a baby birthday then gives the capped age and the login
 * label, and logout clears the login.
 */
package com.jalnoren.plugin.parentcenter.account;

import static com.jalnoren.plugin.admanager.AdTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.jalnoren.plugin.account.bean.BabyInfoBean;
import com.jalnoren.plugin.parentcenter.R;
import com.jalnoren.plugin.parentcenter.dialog.LoginDialog;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.plugins.pao.ParentCenterPao;
import com.jalnoren.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void loginRequiredShowsTheLoginDialogWhichSignsIn() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(ParentCenterPao.isLogin());
        // With no login and no baby info, the age reads -1.
        assertEquals(-1, AccountFlags.INSTANCE.getAgeYearsCapped());

        // requireLogin returns false and opens the login dialog while logged out, and returns true
        // once signed in, as checked further down.
        assertFalse(AccountManager.INSTANCE.requireLogin(activity));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        login.findViewById(R.id.tv_login).performClick();
        // Login finishes asynchronously. The dialog closing marks its end.
        assertTrue(await(() -> !login.isShowing()));
        assertTrue(ParentCenterPao.isLogin());
        assertTrue(AccountPao.isLogin());
        assertTrue(AccountManager.INSTANCE.requireLogin(activity));

        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -3);
        // Going back 3 years and one more day puts the third birthday yesterday, so the age is 3
        // whole years.
        birthday.add(Calendar.DAY_OF_MONTH, -1);
        AccountManager.INSTANCE.updateBabyInfo(new BabyInfoBean((int) (birthday.getTimeInMillis() / 1000)));
        assertEquals(3, AccountFlags.INSTANCE.getAgeYearsCapped());
        assertEquals("登录_3岁", AccountFlags.INSTANCE.getLoginLabel());

        AccountManager.INSTANCE.logout();
        // After logout, AccountPao reports not logged in.
        assertFalse(AccountPao.isLogin());
    }
}
