/*
 * Retrofit interface for parent center requests that returns RxJava Observables; get builds it
 * through ApiManager, and getContacts issues a GET to user/contacts.
 */
package com.jalnoren.plugin.parentcenter.api;

import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.parentcenter.bean.ContactBean;
import com.jalnoren.utils.downloadutils.ApiManager;

import java.util.List;

import retrofit2.http.GET;
import rx.Observable;

/**
 * 家长中心服务接口
 */
public interface ParentCenterApi {

    static ParentCenterApi get() {
        return ApiManager.get().create(ParentCenterApi.class);
    }

    /** 联系方式 */
    @GET("user/contacts")
    Observable<BaseRespBean<List<ContactBean>>> getContacts();
}
