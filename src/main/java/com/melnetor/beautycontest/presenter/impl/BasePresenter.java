/*
 * Gives contest presenters one way to turn Retrofit callbacks into answers for their screen. A
 * subclass wraps a Reply in answer() and passes the returned Callback to ApiManagerV2. Each
 * outcome is reduced to a code and optional data, then posted through deliver() on the shared
 * main-thread handler. There the current view is read, so after onDestroy or a finishing activity
 * the answer is dropped.
 */
package com.melnetor.beautycontest.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.login.UserInfo;
import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.login.LoginManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the contest presenters share: their screen, the signed-in user, and answers that reach the
 * screen later on the main thread (never inside the call that asked), 301 as onTokenInvalid, and
 * nothing once the screen is gone.
 */
abstract class BasePresenter<V extends PageViewInterface.IBaseView> {
    /**
     * A single static handler on the main looper serves every presenter; posting defers delivery
     * even when the callback already runs on the main thread.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    protected V mView;
    private Activity mActivity;

    BasePresenter(V view) {
        mView = view;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void onDestroy() {
        mView = null;
        mActivity = null;
    }

    /** Null when signed out. */
    protected UserInfo signedInUser() {
        // The activity is preferred; a view that is itself a Context is the fallback, and with
        // neither the login manager is asked with null.
        Context context = mActivity != null ? mActivity : mView instanceof Context ? (Context) mView : null;
        return LoginManager.getIntance().getUserInfo(context);
    }

    abstract class Reply<T> {
        /** code: the server's, or -1 when no answer came; data null unless code is 200. */
        abstract void onAnswer(V view, int code, T data);
    }

    protected <T> Callback<ApiManagerV2.Result<T>> answer(final Reply<T> reply) {
        return new Callback<ApiManagerV2.Result<T>>() {
            @Override
            public void onResponse(Call<ApiManagerV2.Result<T>> call, Response<ApiManagerV2.Result<T>> response) {
                ApiManagerV2.Result<T> body = response.body();
                if (body == null) {
                    deliver(reply, -1, null);
                } else {
                    // Any code other than CODE_OK reaches the Reply with null data, even when the
                    // body carries some.
                    deliver(reply, body.code, body.code == ApiManagerV2.CODE_OK ? body.data : null);
                }
            }

            @Override
            public void onFailure(Call<ApiManagerV2.Result<T>> call, Throwable t) {
                // A cancelled call, such as a vote deck dropped by VotePagePresenterImpl.start,
                // delivers nothing at all rather than a -1.
                if (!call.isCanceled()) {
                    deliver(reply, -1, null);
                }
            }
        };
    }

    private <T> void deliver(final Reply<T> reply, final int code, final T data) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                // The view is checked when the Runnable runs, not when it was posted, so a screen
                // destroyed in between gets nothing.
                V view = mView;
                if (view == null || (mActivity != null && mActivity.isFinishing())) {
                    return;
                }
                // A refused token never reaches the Reply, so onAnswer implementations never see
                // that code.
                if (code == ApiManagerV2.CODE_TOKEN_INVALID) {
                    view.onTokenInvalid();
                } else {
                    reply.onAnswer(view, code, data);
                }
            }
        });
    }
}
