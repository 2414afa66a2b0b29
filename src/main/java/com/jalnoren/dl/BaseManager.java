/*
 * Declares the Retrofit endpoints for the ad service. Every method takes the full request URL
 * through @Url, and each POST call sends form-encoded fields. The two static factories build this
 * interface from two Retrofit setups provided by ApiManager: get() for typed beans and
 * getStringInstance() for raw String bodies.
 */
package com.jalnoren.dl;

import com.jalnoren.bean.AdConfigBean;
import com.jalnoren.bean.PubKeyBean;
import com.jalnoren.bean.TokenBean;
import com.jalnoren.utils.downloadutils.ApiManager;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 广告接口：密钥交换、广告配置、交叉推广列表
 */
public interface BaseManager {

    /** 返回内容按 Gson 解析 */
    static BaseManager get() {
        return ApiManager.get().create(BaseManager.class);
    }

    /** 返回内容按字符串交出（列表接口的返回是密文） */
    static BaseManager getStringInstance() {
        return ApiManager.getStringInstance().create(BaseManager.class);
    }

    @GET
    Call<PubKeyBean> getPubKey(@Url String url);

    /**
     * @param dsnEnc       AES 加密的设备号
     * @param tempKeyEnc   用服务器公钥加密的 AES 密钥
     * @param clientPubKey 客户端公钥
     */
    @FormUrlEncoded
    @POST
    Call<TokenBean> postToken(@Url String url, @Field("dsn") String dsnEnc, @Field("temp_key") String tempKeyEnc,
                              @Field("client_pubkey") String clientPubKey);

    /**
     * Sends the platform, app key, version code, channel, language and manufacturer as form fields
     * and receives the ad config for each position.
     */
    @FormUrlEncoded
    @POST
    Call<AdConfigBean> postSDKKey(@Url String url, @Field("platform") String platform, @Field("app_key") String appKey,
                                  @Field("versioncode") String versionCode, @Field("channel") String channel,
                                  @Field("lang") String lang, @Field("manufacturer") String manufacturer);

    /**
     * @param data  AES 加密的请求内容
     * @param token 加密的 Token
     * @param key   用服务器公钥加密的 AES 密钥
     */
    @FormUrlEncoded
    @POST
    Call<String> postADList(@Url String url, @Field("data") String data, @Field("token") String token,
                            @Field("key") String key);

    /**
     * Sends the saved list value as the form field "list" and the A/B result as "ab". The body
     * comes back as a String, so this call needs the string instance.
     */
    @FormUrlEncoded
    @POST
    Call<String> postGoogleADList(@Url String url, @Field("list") String savePosition, @Field("ab") String abResult);
}
