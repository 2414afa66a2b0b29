/*
 * An activity that finishes in onCreate without setting any content, so starting it only brings up
 * this app's process.
 */
package com.jalnoren.sharedspace.versionadapter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Describe:不显示界面的Activity，兄弟应用通过它拉起本应用的进程，随即关闭
 */
public class NoDisplayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
