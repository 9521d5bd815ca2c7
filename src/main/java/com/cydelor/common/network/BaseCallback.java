package com.cydelor.common.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a Retrofit answer in two: onSuccess for a 2xx answer with a body (and, for a BaseModel
 * body, code 200); onFail with a reason for an HTTP error, an empty body, a BaseModel code other
 * than 200, or a network failure.
 */
public abstract class BaseCallback<T> implements Callback<T> {

    protected abstract void onSuccess(T t);

    protected abstract void onFail(String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            onFail("HTTP " + response.code() + " " + response.message());
            return;
        }
        T body = response.body();
        if (body == null) {
            onFail("empty body");
        } else if (body instanceof BaseModel && ((BaseModel) body).code != BaseModel.CODE_SUCCESS) {
            BaseModel model = (BaseModel) body;
            onFail("code " + model.code + " " + model.message);
        } else {
            onSuccess(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFail(String.valueOf(t));
    }
}
