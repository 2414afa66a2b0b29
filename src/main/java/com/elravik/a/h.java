package com.elravik.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 请求队列：一次发一个请求，应答交给监听之后再发下一个。表单为 名, 值, 名, 值 ...
public final class h {

  private static final LinkedList<Runnable> new_ = new LinkedList<Runnable>();
  private static boolean int_;

  // 用户请求（登录、登出）
  public static void do_(Context context, String url, RequestCallback listener, String... form) {
    else_(context, url, new i(listener), form);
  }

  // 下单，地址为 b.do_
  public static void if_(Context context, RequestCallback listener, String... form) {
    else_(context, b.do_, new j(listener), form);
  }

  // 支付
  public static void for_(Context context, String url, RequestCallback listener, String... form) {
    else_(context, url, new k(listener), form);
  }

  private static void else_(final Context context, final String url, final RequestCallback listener, String... form) {
    final List<NameValuePair> params = try_(form);
    do__2(new Runnable() {
      public void run() {
        new d(context).do__3(listener, params, url);
      }
    });
  }

  private static List<NameValuePair> try_(String... form) {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    for (int n = 0; n + 1 < form.length; n += 2) {
      params.add(new BasicNameValuePair(form[n], form[n + 1]));
    }
    return params;
  }

  private static synchronized void do__2(Runnable request) {
    new_.add(request);
    if (!int_) {
      access$2100();
    }
  }

  // 上一个请求已应答：发下一个
  static synchronized void access$2100() {
    Runnable next = new_.poll();
    int_ = next != null;
    if (next != null) {
      next.run();
    }
  }
}
