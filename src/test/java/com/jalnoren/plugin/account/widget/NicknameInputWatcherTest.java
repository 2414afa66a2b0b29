/*
 * Checks NicknameInputWatcher with a limit of 8 on an EditText. Letters, digits, hanzi and
 * underscore stay, while an append with any other character is removed whole with a toast, and
 * text past 8 is cut. It also draws a RoundImageView that has no size yet onto a 1x1 bitmap, and
 * that test passes if nothing throws.
 */
package com.jalnoren.plugin.account.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;

import com.jalnoren.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NicknameInputWatcherTest {

    @Test
    public void allowsLettersDigitsHanziAndUnderscoreAndCutsAtMaxLength() {
        EditText edit = new EditText(App.get());
        edit.addTextChangedListener(new NicknameInputWatcher(8, edit));

        edit.setText("宝宝_Bo1");
        assertEquals("宝宝_Bo1", edit.getText().toString());
        edit.append("!");
        assertEquals("宝宝_Bo1", edit.getText().toString());
        assertEquals("只能输入汉字,英文，数字", ShadowToast.getTextOfLatestToast());
        // The whole append is dropped, the letter x included, not just the space.
        edit.append(" x");
        assertEquals("宝宝_Bo1", edit.getText().toString());

        // "宝宝_Bo1" has 6 characters; appending "abcd" gives 10, which is cut to the first 8,
        // "宝宝_Bo1ab".
        edit.append("abcd");
        assertEquals("宝宝_Bo1ab", edit.getText().toString());
        assertEquals("宝宝昵称不能超过8个字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roundImageViewWithNoSizeYetDrawsNothing() {
        new RoundImageView(App.get()).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }
}
