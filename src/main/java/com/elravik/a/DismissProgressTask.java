/*
 * Dismisses the shared progress dialog and clears the reference, so ShowProgressTask creates a
 * fresh one next time.
 */
package com.elravik.a;

// 关闭进度框，下一次请求重新显示
public final class DismissProgressTask implements Runnable {

  public final void run() {
    if (HttpHelper.progressDialog != null) {
      HttpHelper.progressDialog.dismiss();
      HttpHelper.progressDialog = null;
    }
  }
}
