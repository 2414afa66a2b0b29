/*
 * Decides how to answer a VIP purchase request. If the user is not logged in, or there is no VIP
 * service data to show, it calls the given listener directly with a null view. Otherwise it opens
 * a PayDialog wired to that listener. Fetched VIP info is cached in the static vipInfo, so once a
 * fetch succeeds with data, later calls open the dialog without a request. Dialogs are built on
 * App.get().curActivity.
 */
package com.jalnoren.plugin.payview.vip;

import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.bean.BaseNetBean;
import com.jalnoren.plugin.payview.api.VipApi;
import com.jalnoren.plugin.payview.bean.VipServiceInfoBean;
import com.jalnoren.plugin.payview.widget.LoadingDialog;
import com.jalnoren.plugin.payview.widget.PayDialog;
import com.jalnoren.plugins.pao.ParentCenterPao;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.downloadutils.BBCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 购买VIP辅助类
 */
public class VipPayHelper {


    /**
     * Shared by all calls and never cleared in this class, so data from the first successful fetch
     * is reused afterwards.
     */
    public static VipServiceInfoBean vipInfo;

    /**
     * 检测登录情况，如果已经登录拉取VIP数据，弹出选择界面
     *
     * @param listener 未登录或没有VIP数据时直接回调，否则作为支付点击回调
     */
    public static void checkLoginAndShowVip(final View.OnClickListener listener) {
        if (!ParentCenterPao.isLogin()) {
            // The listener receives a null view here and in showVipDialog, so it must not
            // dereference its argument.
            listener.onClick(null);
        } else {
            if (vipInfo != null) {
                showVipDialog(listener);
            } else {
                // The loading dialog is dismissed in both onSuccess and onFail.
                final LoadingDialog loadingDialog = new LoadingDialog(App.get().curActivity);
                loadingDialog.show();
                String url = UrlUtil.getVipServiceInfoUrl();
                VipApi.getInstance().getVipServiceInfo(url).enqueue(new BBCallback<BaseNetBean<VipServiceInfoBean>>() {
                    @Override
                    public void onSuccess(Call<BaseNetBean<VipServiceInfoBean>> call, Response<BaseNetBean<VipServiceInfoBean>> response) throws Exception {
                        BaseNetBean<VipServiceInfoBean> bean = response.body();
                        // Only the first entry is used, and an empty or null list leaves vipInfo
                        // null, so showVipDialog falls back to calling the listener.
                        if (bean.getData() != null && !bean.getData().isEmpty()) {
                            vipInfo = bean.getData().get(0);
                        }
                        showVipDialog(listener);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFail(String msg) throws Exception {
                        // On failure the listener is not called and vipInfo stays null, so the
                        // next call repeats the request.
                        ToastUtil.showToastShort("网络异常，请检查网络后重试");
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 展示选择Vip界面弹窗
     *
     * @param listener 支付点击回调
     */
    public static void showVipDialog(View.OnClickListener listener) {
        // This check lets the success path call here even when the response carried no data.
        if (vipInfo != null) {
            PayDialog payDialog = new PayDialog.Builder(App.get().curActivity).create();// 初始化弹窗并创建弹窗实例
            payDialog.setOnPayClickListener(listener);// 设置监听
            payDialog.setVipInfo(vipInfo);// 设置vip数据
            payDialog.show();// 显示弹窗
        } else {
            listener.onClick(null);
        }
    }
}
