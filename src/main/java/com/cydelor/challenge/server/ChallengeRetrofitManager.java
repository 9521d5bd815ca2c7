package com.cydelor.challenge.server;

import com.cydelor.common.network.RetrofitManager;

import retrofit2.Retrofit;

/**
 * The Retrofit of the challenge server (ChallengeAPIService, UserInfoApiService): its paths are
 * taken from the host root. The selfie.server setting, when set, replaces the host.
 */
public class ChallengeRetrofitManager {
    private static final String HOST = "https://sns.example/";

    public static Retrofit getInstance() {
        RetrofitManager.setmBaseUrl(System.getProperty("selfie.server", HOST));
        RetrofitManager.setConnectTimeout(30);
        return RetrofitManager.getInstance();
    }
}
