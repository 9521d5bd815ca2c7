package com.cydelor.common.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared Retrofit (Gson, OkHttp). Callers set the base URL and connect timeout before each
 * getInstance(); a new instance is built only when one of them has changed.
 */
public class RetrofitManager {

    private static String mBaseUrl;
    private static int mConnectTimeout = 10;
    private static Retrofit sRetrofit;
    private static String sBuiltUrl;
    private static int sBuiltTimeout;

    public static synchronized void setmBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public static synchronized void setConnectTimeout(int seconds) {
        mConnectTimeout = seconds;
    }

    public static synchronized Retrofit getInstance() {
        if (sRetrofit == null || !mBaseUrl.equals(sBuiltUrl) || mConnectTimeout != sBuiltTimeout) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(mConnectTimeout, TimeUnit.SECONDS)
                    .build();
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            sBuiltUrl = mBaseUrl;
            sBuiltTimeout = mConnectTimeout;
        }
        return sRetrofit;
    }
}
