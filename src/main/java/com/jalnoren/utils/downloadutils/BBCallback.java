/*
 * Retrofit callback that routes every outcome to one of two abstract methods. HTTP errors or an
 * empty body give code_message, for example "404_Not Found". An exception thrown by onSuccess or
 * onFail gives "-1_" plus the exception, and a transport failure gives "-2_" plus the throwable.
 */
package com.jalnoren.utils.downloadutils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 接口回调：成功（2xx 且有内容）交给 onSuccess，其余交给 onFail（"状态码_原因"）；onSuccess 抛出异常也算失败
 */
public abstract class BBCallback<T> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, Response<T> response) throws Exception;

    public abstract void onFail(String message) throws Exception;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            if (response.isSuccessful() && response.body() != null) {
                onSuccess(call, response);
            } else {
                onFail(response.code() + "_" + response.message());
            }
        } catch (Exception e) {
            fail("-1_" + e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        fail("-2_" + t);
    }

    private void fail(String message) {
        try {
            onFail(message);
        } catch (Exception e) {
            // A throw from onFail here is only printed, so failure handling cannot recurse.
            e.printStackTrace();
        }
    }
}
