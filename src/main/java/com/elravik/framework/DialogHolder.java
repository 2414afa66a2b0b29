/*
 * Shared, package-visible slot for one Dialog reference; nothing here assigns it.
 */
package com.elravik.framework;

import android.app.Dialog;

// 当前对话框
public class DialogHolder {
    static Dialog dialog;
}
