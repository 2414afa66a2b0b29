/*
 * Declares the account service's Retrofit endpoints as RxJava observables. get asks ApiManager to
 * create an implementation each time it is called. Every reply wraps a list in BaseRespBean, and
 * AccountHelper reads only the first item of the user-info list.
 */
package com.jalnoren.plugin.account.api;

import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.account.bean.ExchangeLogBean;
import com.jalnoren.plugin.account.bean.ExchangeVipBean;
import com.jalnoren.plugin.account.bean.LoginInfoBean;
import com.jalnoren.utils.downloadutils.ApiManager;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 账号服务接口
 */
public interface AccountManage {

    static AccountManage get() {
        return ApiManager.get().create(AccountManage.class);
    }

    /** 兑换码兑换会员，body：{"cdkey":兑换码} */
    @POST("user/exchange")
    Observable<BaseRespBean<List<ExchangeVipBean>>> sendExchangeVip(@Body RequestBody body);

    /** 兑换记录 */
    @GET("user/exchange_log")
    Observable<BaseRespBean<List<ExchangeLogBean>>> getExchangeLog();

    /** 用户信息，body：{"phone":手机号} */
    @POST("user/info")
    Observable<BaseRespBean<List<LoginInfoBean>>> getUserInfo(@Body RequestBody body);
}
