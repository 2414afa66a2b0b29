/*
 * Retrofit interface that fetches VIP service info from a full URL passed at call time.
 * getInstance asks ApiManager to create the implementation.
 */
package com.jalnoren.plugin.payview.api;

import com.jalnoren.bean.BaseNetBean;
import com.jalnoren.plugin.payview.bean.VipServiceInfoBean;
import com.jalnoren.utils.downloadutils.ApiManager;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * VIP服务接口
 */
public interface VipApi {

    static VipApi getInstance() {
        return ApiManager.get().create(VipApi.class);
    }

    /** VIP服务信息 */
    @GET
    Call<BaseNetBean<VipServiceInfoBean>> getVipServiceInfo(@Url String url);
}
