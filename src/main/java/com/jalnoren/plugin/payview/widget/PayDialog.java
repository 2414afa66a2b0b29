/*
 * Shows one VIP service's name and price, and closes itself before calling the caller's listener
 * when pay is tapped. Instances come only from Builder.create because the constructor is private.
 * setVipInfo must be called before showing, or the name and price labels are never filled.
 */
package com.jalnoren.plugin.payview.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.plugin.payview.bean.VipServiceInfoBean;
import com.ralbetec.jalnoren.R;

/**
 * 购买VIP弹窗：显示VIP服务的名称和价格，点击支付时关闭并回调
 */
public class PayDialog extends Dialog {

    private View.OnClickListener onPayClickListener;

    private PayDialog(Context context) {
        super(context, R.style.Common_Dialog);
        setContentView(R.layout.pay_dialog_vip);
        findViewById(R.id.pay_tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. With no listener set, the tap
                // just closes it.
                dismiss();
                if (onPayClickListener != null) {
                    onPayClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnPayClickListener(View.OnClickListener listener) {
        onPayClickListener = listener;
    }

    /**
     * Expects a non-null bean; a price of 18 is displayed as ¥18.
     */
    public void setVipInfo(VipServiceInfoBean vipInfo) {
        ((TextView) findViewById(R.id.pay_tv_vip_name)).setText(vipInfo.getName());
        ((TextView) findViewById(R.id.pay_tv_vip_price)).setText("¥" + vipInfo.getPrice());
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public PayDialog create() {
            return new PayDialog(context);
        }
    }
}
