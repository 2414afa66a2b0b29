/*
 * Lets the user redeem a code for membership and lists past redemptions. A tap on the exchange
 * button passes a 500 ms tap guard and input and network checks, then posts the code as JSON on an
 * IO thread and handles the reply on the main thread. A successful redemption clears the input,
 * shows a result dialog, reloads the redemption list and refreshes account info. The list starts
 * empty in setupRecyclerView and is replaced by each successful log load, and loadDialog is shared
 * between exchangeCode and the callbacks that dismiss it.
 */
package com.jalnoren.plugin.account.activity;

import android.content.pm.ActivityInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.account.R;
import com.jalnoren.plugin.account.adapter.ExchangeLogAdapter;
import com.jalnoren.plugin.account.api.AccountManage;
import com.jalnoren.plugin.account.analytics.EventTracker;
import com.jalnoren.plugin.account.bean.ExchangeLogBean;
import com.jalnoren.plugin.account.bean.ExchangeVipBean;
import com.jalnoren.plugin.account.common.AccountHelper;
import com.jalnoren.plugin.account.dialogs.ExchangeResultDialog;
import com.jalnoren.plugin.account.dialogs.LoadDialog;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.NotchScreenUtil;
import com.jalnoren.utils.ToastUtil;
import com.superdo.magina.autolayout.AutoLayout;
import com.superdo.magina.autolayout.util.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description :兑换码兑换界面
 */
public class MembersExchangeCodeActivity extends BaseActivity {
    private EditText codeInput;//兑换码输入框
    private TextView exchangeButton;//兑换按钮
    private RecyclerView recordList;//兑换记录列表
    private ExchangeLogAdapter adapter;
    /**
     * Backing list given to the adapter; showExchangeLogs swaps it for the server list and passes
     * that on through setData, never leaving it null.
     */
    private List<ExchangeLogBean> exchangeLogs;
    /**
     * Replaced by a new dialog on each request that passes the checks; the request callbacks
     * dismiss whichever instance is current.
     */
    private LoadDialog loadDialog;
    private View notchView;

    @Override
    public View initContentView() {
        return View.inflate(this, R.layout.activity_members_exchange_code, null);
    }

    @Override
    public void initView() {
        codeInput = (EditText) findViewById(R.id.et_code);
        exchangeButton = (TextView) findViewById(R.id.btn_exchange);
        recordList = (RecyclerView) findViewById(R.id.rv_exchange_record);
        notchView = findViewById(R.id.view_notch_screen);
        float notchSize = NotchScreenUtil.getNotchSize(this);
        float destUnitSize = notchSize / AutoLayout.getUnitSize();
        int offset = LayoutUtil.float2Int(destUnitSize);
        // Same notch offset as the web screen: notch size divided by the layout unit size,
        // converted to int by float2Int and applied to the notch spacer view.
        LayoutUtil.adapterView4RL(notchView, 0, offset);
        setupRecyclerView();

        // Sent once per initView, apart from the "click" event sent for each tap that gets past
        // the tap guard.
        EventTracker.track("exposure");
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeCode(codeInput.getText().toString());
            }
        });
    }

    @Override
    public void load() {
        loadExchangeLog();
    }

    private void setupRecyclerView() {
        //设置列表布局
        recordList.setLayoutManager(new LinearLayoutManager(this));

        //初始化列表数据
        exchangeLogs = new ArrayList<>();
        adapter = new ExchangeLogAdapter(this, exchangeLogs);
        recordList.setAdapter(adapter);
    }

    //兑换码
    public void exchangeCode(String code) {
        // Drops taps arriving within 500 ms of the last marked one, e.g. taps at 0 ms and 300 ms
        // send one request, and a third at 600 ms goes on; the tag is the class string, so every
        // instance of this screen shares it.
        if(Once.beenDone(500L , MembersExchangeCodeActivity.class.toString())){
            return;
        }
        // Marked before validation, so a tap rejected for empty input or no network still starts
        // the 500 ms window.
        Once.markDone(MembersExchangeCodeActivity.class.toString());

        EventTracker.track("click");
        //1.检验用户输入内容
        if(TextUtils.isEmpty(code)){
            ToastUtil.showToastShort("请输入兑换码。");
            return;
        }

        //2.检查网络状态
        if(!NetUtil.isNetActive()){
            ToastUtil.showToastShort("网络异常，请检查网络。");
            return;
        }

        //3.显示加载框
        loadDialog = new LoadDialog(this);
        loadDialog.show();

        //4.后台兑换码
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cdkey" ,code );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is {"cdkey": code} as UTF-8 JSON, with the code sent exactly as typed and not
        // trimmed.
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                        , jsonObject.toString());
        AccountManage.get().sendExchangeVip(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseRespBean<List<ExchangeVipBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, not only a lost connection, shows the network message; the
                        // dialog is dismissed here because handleExchangeResult is not reached.
                        ToastUtil.showToastShort("网络异常，请检查网络。");
                        loadDialog.dismiss();
                    }

                    @Override
                    public void onNext(BaseRespBean<List<ExchangeVipBean>> baseRespBean) {
                        handleExchangeResult(baseRespBean);

                    }
                });
    }

    private void handleExchangeResult(BaseRespBean<List<ExchangeVipBean>> baseRespBean){
        if(baseRespBean != null && baseRespBean.isSuccess()){
            // A success with null or empty data shows nothing and leaves the input as it is; with
            // several entries only the first one's info is shown.
            if(baseRespBean.getData() != null && baseRespBean.getData().size() != 0){
                codeInput.setText("");
                ExchangeVipBean exchangeVipBean = baseRespBean.getData().get(0);
                ExchangeResultDialog exchangeResultDialog =
                    new ExchangeResultDialog(this ,exchangeVipBean.getInfo());
                exchangeResultDialog.show();
                //刷新兑换码记录
                loadExchangeLog();
                //刷新账号信息
                AccountHelper.INSTANCE.updateUserInfo();
            }

        }else{
            // A null reply gets the network message, otherwise the server's own info text is
            // shown.
            ToastUtil.showToastLong(baseRespBean == null ? "网络异常，请检查网络。" : baseRespBean.getInfo());
        }
        // Reached on every reply path, success or failure, so the dialog never stays open after a
        // reply.
        loadDialog.dismiss();


    }


    /**
     * 加载兑换记录
     */
    private void loadExchangeLog() {
        //获取用户兑换地信息
        AccountManage.get().getExchangeLog()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseRespBean<List<ExchangeLogBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; the list keeps whatever it showed before.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseRespBean<List<ExchangeLogBean>> baseRespBean) {
                        handleLogResult(baseRespBean);
                    }
                });
    }

    private void handleLogResult(BaseRespBean<List<ExchangeLogBean>> baseRespBean){
        // Failed or null replies leave the current list untouched.
        if (baseRespBean != null && baseRespBean.isSuccess()) {
            showExchangeLogs(baseRespBean.getData());
        }
    }

    /**
     * 显示兑换记录列表
     */
    private void showExchangeLogs(List<ExchangeLogBean> logBeans) {
        this.exchangeLogs = logBeans;
        if (exchangeLogs == null) {
            exchangeLogs = new ArrayList<>();
        }
        adapter.setData(exchangeLogs);
    }

    @Override
    public void setAutoLayout() {
        // Design size and portrait orientation are given to AutoLayout; setScreenRotation below
        // also locks the activity to portrait.
        AutoLayout.setUISizeAndScreenOrientation(1920, 1080, AutoLayout.ScreenOrientation.PORTRAIT);
    }

    @Override
    public void setScreenRotation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
