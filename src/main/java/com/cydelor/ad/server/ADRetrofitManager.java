/*
 * Builds the shared Retrofit client for ad requests, choosing its base URL on each getInstance
 * call from static settings.
 */
package com.cydelor.ad.server;

import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.StringUtils;

import retrofit2.Retrofit;

public class ADRetrofitManager {

    private static final String HOST_BETA = "http://203.0.113.10:8089";
    private static final String HOST_HTTPS = "https://ads.example";
    private static final String HOST_HTTP = "http://ads.example";

    private static boolean isBeta = false;
    private static String host = "";

    public static void setHost(String url) {
        host = url;
    }

    public static void setUseBetaHost(boolean isBetaUrl) {
        isBeta = isBetaUrl;
    }

    /**
     * The base URL is the beta host when the flag is set, else the selfie.server system property
     * or the HTTPS host; a non-empty setHost value overrides both.
     */
    public static Retrofit getInstance() {
        if (isBeta) {
            RetrofitManager.setmBaseUrl(HOST_BETA);
        } else {
            RetrofitManager.setmBaseUrl(System.getProperty("selfie.server", HOST_HTTPS));
        }

        if (!StringUtils.isEmpty(host)) {
            RetrofitManager.setmBaseUrl(host);
        }

        DebugUtils.setDebug(DebugUtil.sIsDebug);
        // The timeout and debug flag are written into RetrofitManager's shared state on every
        // call.
        RetrofitManager.setConnectTimeout(30);
        return RetrofitManager.getInstance();
    }
}
