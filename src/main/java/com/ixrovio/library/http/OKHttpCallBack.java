package com.ixrovio.library.http;

import com.google.gson.Gson;
import com.ixrovio.library.model.BaseBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that hands a good answer to onSuccess and a server error (a BaseBean
 * with errorCode and errorMsg) or a failed request to onError.
 */
public abstract class OKHttpCallBack<T> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, T body);

    public void onError(BaseBean bean) {
    }

    public void onError(BaseBean bean, Call<T> retryCall) {
        onError(bean);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response.body());
            return;
        }
        BaseBean bean;
        try {
            bean = new Gson().fromJson(response.errorBody().charStream(), BaseBean.class);
        } catch (RuntimeException e) {
            bean = new BaseBean(response.code(), response.message());
        }
        onError(bean, call);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!call.isCanceled()) onError(new BaseBean(-1, t.getMessage()), call);
    }
}
