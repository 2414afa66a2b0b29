/*
 * Starts an Alipay payment from an order string that has already been prepared, and reports the
 * outcome through the PayCallback given to the constructor. pay runs the SDK's blocking payV2 call
 * on a worker thread from ThreadManager. It then posts the result map as a message to payHandler,
 * which unpacks it and calls onPaySuccess or onPayFailed with the status code. Every pay call made
 * on one instance reports to that same callback.
 */
package com.jalnoren.plugin.payview.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.jalnoren.bean.BaseNetBean;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.plugin.payview.bean.AliOrderInfoBean;
import com.jalnoren.plugin.payview.bean.PayResult;
import com.jalnoren.plugin.payview.callback.PayCallback;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.ToastUtil;

import java.util.Map;

import retrofit2.Call;

/**
 * 阿里支付实现
 */
public class AliPayHelper {


    private static final int MSG_PAY_RESULT = 1;

    /**
     * cancelOrder does nothing while this is null.
     */
    private Call<BaseNetBean<AliOrderInfoBean>> orderCall;

    private PayCallback payCallback;

    public AliPayHelper(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    /**
     * 取消订单
     */
    public void cancelOrder() {
        if (orderCall != null) {
            orderCall.cancel();
        }
    }

    /**
     * 获取到订单，跳转支付宝启动支付
     */
    public void pay(final Activity activity, final String orderInfo) {
        // A null or empty order string stops here with only a log line and a toast, so none of the
        // callback methods is invoked.
        if (TextUtils.isEmpty(orderInfo)) {
            LogUtil.t("orderinfo error");
            ToastUtil.showToastShort("服务器异常");
            return;
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow returns, which is why this runs inside the
                // worker runnable and not on the UI thread.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                // The result map travels as msg.obj, and handleMessage casts it back to
                // Map<String, String>.
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 在子线程中调起支付宝支付
        ThreadManager.getInstance().run(payRunnable);
    }
    /**
     * 在主线程处理支付结果
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the
        // AliPayHelper, so callbacks run on the main thread only when the helper is created there.
        @Override
        public void handleMessage(Message msg) {
            Log.e("Test", "handleMessage");
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    // Any status other than "9000" is passed unchanged to onPayFailed, leaving the
                    // callback to interpret it.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payCallback.onPaySuccess();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        payCallback.onPayFailed(resultStatus);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 支付动作埋点
     *
     * @param message 埋点文字
     */
    private void trackPayEvent(String message) {
        // Sends the message as the label under a fixed analytics event id.
        UmengAnalytics.get().sendEvent("523D3D653EA86FD6A542E26AC53C96F4", message);
    }
}
