/*
 * Signs a user in with a provider, then registers that identity with the account server and
 * reports each stage to the LoginCallback. The activity, the callback and the pending server call
 * sit in static fields, so init must run before loginFaceBook or loginGoogle, and release empties
 * them. The callback first gets loginThirdPartSuccess, then either loginSuccess or loginFail.
 */
package com.cydelor.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.login.server.UserBaseModel;
import com.cydelor.login.thirdLogin.LoginCallback;
import com.cydelor.login.thirdLogin.ThirdPartySignIn;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Sign-in in two steps: the provider (Facebook or Google) gives the user's identity, then the
 * account server signs that identity in (creating the user the first time) and issues the token
 * that later calls carry. The screen and its callback are set by init; every step answers on the
 * main thread.
 */
public class UfotoLoginManager {
    private static final String HOST = "https://sns.example/";

    interface AccountApi {
        @POST("snsUserApi/login")
        Call<UserBaseModel<UserInfo>> login(@Query("type") String type, @Query("thirdId") String thirdId,
                                            @Query("userName") String userName);
    }

    private static Activity sActivity;
    private static LoginCallback sCallback;
    /**
     * The server request in flight, kept so release can cancel it; cleared when it answers or
     * fails. A second sign-in started before the first answers overwrites it.
     */
    private static Call<UserBaseModel<UserInfo>> sCall;

    public static void init(Activity activity, LoginCallback callback) {
        sActivity = activity;
        sCallback = callback;
    }

    /** Drops the screen and callback and cancels a sign-in still waiting for the server. */
    public static void release() {
        if (sCall != null) {
            sCall.cancel();
            sCall = null;
        }
        sActivity = null;
        sCallback = null;
    }

    public static void loginFaceBook() {
        login(ThirdPartySignIn.FACEBOOK);
    }

    public static void loginGoogle() {
        login(ThirdPartySignIn.GOOGLE);
    }

    private static void login(final String type) {
        // Without init, or after release, there is no screen to start the provider sign-in from,
        // so the request is dropped silently.
        if (sActivity == null) {
            return;
        }
        ThirdPartySignIn.signIn(sActivity, type, new ThirdPartySignIn.Listener() {
            @Override
            public void onSignedIn(ThirdPartySignIn.Identity identity) {
                // Checked again because release may have run while the provider sign-in was open.
                if (sCallback == null) {
                    return;
                }
                // Only the display name is known at this point; uid and token come from the
                // server.
                UserInfo third = new UserInfo();
                third.userName = identity.name;
                sCallback.loginThirdPartSuccess(third);
                // The provider type, the provider's id and the name go as query parameters of a
                // POST to snsUserApi/login.
                sCall = api().login(type, identity.id, identity.name);
                sCall.enqueue(new Callback<UserBaseModel<UserInfo>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<UserInfo>> call, Response<UserBaseModel<UserInfo>> response) {
                        // Cleared first, so a release after the reply has nothing left to cancel.
                        sCall = null;
                        UserBaseModel<UserInfo> body = response.body();
                        if (sCallback == null) {
                            return;
                        }
                        // All four checks must pass: a parsed body, code 200, a data object and a
                        // token. For example, code 301 with data fails with 301, and an HTTP 500
                        // with no parsed body fails with 500 taken from response.code().
                        if (body != null && body.code == 200 && body.data != null && body.data.token != null) {
                            sCallback.loginSuccess(body.data);
                        } else {
                            sCallback.loginFail(body == null ? response.code() : body.code, "account server refused the sign-in");
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<UserInfo>> call, Throwable t) {
                        sCall = null;
                        // A cancel from release also ends up here; isCanceled keeps it from being
                        // reported. Transport errors report -1 with the throwable's text.
                        if (sCallback != null && !call.isCanceled()) {
                            sCallback.loginFail(-1, String.valueOf(t));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a new client on each call; the base url is the selfie.server system property when
     * set, else HOST, and Retrofit rejects a base url that does not end in a slash.
     */
    private static AccountApi api() {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("selfie.server", HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Posting to the main looper is what puts every Retrofit callback on the
                        // main thread.
                        main.post(command);
                    }
                })
                .build()
                .create(AccountApi.class);
    }
}
