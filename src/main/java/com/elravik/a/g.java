package com.elravik.a;

// 关闭进度框，下一次请求重新显示
public final class g implements Runnable {

  public final void run() {
    if (d.try_ != null) {
      d.try_.dismiss();
      d.try_ = null;
    }
  }
}
