/*
 * Sorts Retrofit's answers for callers. A 2xx reply goes to onSuccess with the parsed body. Any
 * other reply is read as a BaseBean and sent to onError, unless it carries TOKEN_EXPIRED. A
 * network failure becomes a BaseBean with code -1.
 */
package com.ixrovio.library.http;

import com.google.gson.Gson;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that hands a good answer to onSuccess and a server error (a BaseBean
 * with errorCode and errorMsg) or a failed request to onError. An expired token signs in
 * again and replays the call (AppUtils.doLogin).
 */
public abstract class OKHttpCallBack<T> implements Callback<T> {

    /** The server's answer to an expired token: sign in again and replay the call. */
    public static final int TOKEN_EXPIRED = 1001;

    public abstract void onSuccess(Call<T> call, T body);

    public void onError(BaseBean bean) {
    }

    /**
     * Override this to also get the failed call, e.g. to retry it. By default it drops the call
     * and calls the one-argument onError.
     */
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
        if (bean != null && bean.getErrorCode() == TOKEN_EXPIRED) {
            AppUtils.doLogin(call, this);
            return;
        }
        onError(bean, call);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Cancelled calls report nothing at all.
        if (!call.isCanceled()) onError(new BaseBean(-1, t.getMessage()), call);
    }
}
