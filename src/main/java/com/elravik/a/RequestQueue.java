/*
 * Serializes outgoing requests. Each send turns the flat name/value arguments into pairs, wraps
 * the listener in QueuedRequestCallback, and enqueues a runnable that starts an HttpHelper
 * request. The busy flag and the pending list are guarded by the class lock. A new request runs at
 * once only when nothing is in flight; otherwise it waits until the previous request's callback
 * calls sendNext.
 */
package com.elravik.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 请求队列：一次发一个请求，应答交给监听之后再发下一个。表单为 名, 值, 名, 值 ...
public final class RequestQueue {

  private static final LinkedList<Runnable> pending = new LinkedList<Runnable>();
  private static boolean busy;

  // 用户请求（登录、登出）
  public static void sendUserRequest(Context context, String url, RequestCallback listener, String... form) {
    send(context, url, new QueuedRequestCallback(listener), form);
  }

  // 下单，地址为 PayUrls.orderIdUrl
  public static void sendOrderRequest(Context context, RequestCallback listener, String... form) {
    send(context, PayUrls.orderIdUrl, new QueuedRequestCallback(listener), form);
  }

  // 支付
  public static void sendPayRequest(Context context, String url, RequestCallback listener, String... form) {
    send(context, url, new QueuedRequestCallback(listener), form);
  }

  private static void send(final Context context, final String url, final RequestCallback listener, String... form) {
    final List<NameValuePair> params = toParams(form);
    enqueue(new Runnable() {
      public void run() {
        new HttpHelper(context).request(listener, params, url);
      }
    });
  }

  private static List<NameValuePair> toParams(String... form) {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // A trailing name without a value is dropped: (a, 1, b) yields only a=1.
    for (int n = 0; n + 1 < form.length; n += 2) {
      params.add(new BasicNameValuePair(form[n], form[n + 1]));
    }
    return params;
  }

  private static synchronized void enqueue(Runnable request) {
    pending.add(request);
    if (!busy) {
      sendNext();
    }
  }

  // 上一个请求已应答：发下一个
  static synchronized void sendNext() {
    Runnable next = pending.poll();
    // busy stays true while a request has been taken, and drops to false once the queue is found
    // empty.
    busy = next != null;
    if (next != null) {
      next.run();
    }
  }
}
