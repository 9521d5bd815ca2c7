package com.cydelor.challenge.server;

import android.os.Handler;
import android.os.Looper;

import com.cydelor.common.network.RetrofitManager;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

/**
 * The Retrofit of the challenge server (ChallengeAPIService, UserInfoApiService): its paths are
 * taken from the host root. The selfie.server setting, when set, replaces the host. Answers come
 * on the main thread, where the screens that ask handle them (as Retrofit does by default on a
 * device, said here so it holds on any VM).
 */
public class ChallengeRetrofitManager {
    private static final String HOST = "https://sns.example/";

    public static Retrofit getInstance() {
        RetrofitManager.setmBaseUrl(System.getProperty("selfie.server", HOST));
        RetrofitManager.setConnectTimeout(30);
        final Handler main = new Handler(Looper.getMainLooper());
        return RetrofitManager.getInstance().newBuilder().callbackExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        }).build();
    }
}
