/*
 * Fetches the per-slot ad configuration from a remote service at most once per successful day and
 * caches the whole response as JSON in app preferences. isAdOff reads that cache to decide whether
 * a slot is disabled, and treats a slot as off when nothing is cached or the slot is not listed.
 * The Retrofit service is built at construction and can be rebuilt for the beta host. init needs
 * AppConfig's application context, both for the package name and for the install time.
 */
package com.melnetor.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.utils.JsonUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Eager singleton; the service field is replaced whenever setUseBetaHost is called.
 */
public class RetrofitAdConfigs {
    private static final String HOST = "http://adslot.example/";
    private static final String BETA = "http://203.0.113.10:8089/";
    IService service = null;

    /**
     * Gson shape of the reply: a status, a code, a message and a list of per-slot settings.
     */
    class AdResponse implements Serializable {
        String status;
        int code;
        String message;
        List<AdInfos> data;
    }

    /**
     * Settings for one slot; isAdOff reads only slotId and enable.
     */
    class AdInfos implements Serializable {
        int slotId;
        boolean enable;
        int showPeriod;
        int waitTime;
        List<AdItem> adInfoList;
    }

    class AdItem implements Serializable {
        int type = -1;
        String advertiseKey = null;
        int cache;
        int isSync;
        int unitNum;
        int unitTime;
    }

    private static final RetrofitAdConfigs mInstance = new RetrofitAdConfigs();
    private static final String TAG = "RetrofitAdConfigs";

    public static RetrofitAdConfigs getInstance() {
        return mInstance;
    }


    /**
     * The base URL can be overridden by the selfie.server system property, otherwise the default
     * host is used.
     */
    private RetrofitAdConfigs() {
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("selfie.server", HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build())
                .build()
                .create(IService.class);

    }

    /**
     * Rebuilds the client either for the beta host or for the same host the constructor picks;
     * calls already enqueued keep their old client.
     */
    public void setUseBetaHost(boolean use) {
        if (use) {
            service = new Retrofit.Builder()
                    .baseUrl(BETA)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .build())
                    .build()
                    .create(IService.class);
        } else {
            service = new Retrofit.Builder()
                    .baseUrl(System.getProperty("selfie.server", HOST))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .build())
                    .build()
                    .create(IService.class);
        }

    }

    /**
     * Returns the first install time in milliseconds, falling back to the current time when there
     * is no app context or the package lookup fails.
     */
    public long getInstallTimeStamp() {
        PackageManager pm;
        long installTimeStamp = 0;
        Context context = AppConfig.getInstance().appContext;

        if (null == context) {
            return System.currentTimeMillis();
        }

        pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            DebugUtil.logTime("app install time : %s ", packageInfo.firstInstallTime);
            installTimeStamp = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installTimeStamp = System.currentTimeMillis();
        }
        return installTimeStamp;
    }

    public void init() {
        final AppConfig appConfig = AppConfig.getInstance();

        // The preference flag key includes today's date, so each new date allows one more fetch.
        final String todayText = CommonUtil.getDate();
        if (appConfig.getPreferenceBooleanValue("RetrofitAdConfigs" + todayText, false) == false) {
            if (CommonUtil.DEBUG) {
                Log.e("adconfig", "today don't request adconfigs ready to load now.");
            }

            // The install time is sent in seconds, for example 1500000000000 ms becomes
            // 1500000000. Retrofit omits a null query value, so apiCode is not sent.
            service.getAdConfigs(Locale.getDefault().getLanguage(), getInstallTimeStamp() / 1000, null, appConfig.appContext.getPackageName()).enqueue(new Callback<AdResponse>() {
                @Override
                public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                    if (response != null && response.isSuccessful() == true) {
                        AdResponse re = response.body();
                        // Only a successful reply with a data list is saved; a failure or an empty
                        // body leaves today's flag unset, so a later init retries.
                        if (re != null && re.data != null) {
                            String json = JsonUtils.toJsonString(re);

                            if (CommonUtil.DEBUG) {
                                Log.e("adconfig", "today has loaded adconfigs. ready to save to sp.");
                            }

                            // The saved config is written before the date flag, and it overwrites
                            // the previous day's copy.
                            appConfig.setPreferenceValue("RetrofitAdConfigs", json);
                            appConfig.setPreferenceBooleanValue("RetrofitAdConfigs" + todayText, true);
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdResponse> call, Throwable t) {
                    if (CommonUtil.DEBUG) {
                        Log.e("adconfig", "today requested onFailure.");
                    }
                }
            });
        } else {
            if (CommonUtil.DEBUG) {
                Log.e("adconfig", "today has requested adconfigs.");
            }
        }
    }

    /**
     * Defaults to off. It returns false only when the cached config lists the slot with enable
     * true. For example, data holding slot 331 with enable=true gives false for 331 and true for
     * 332, which is absent. The first entry matching the slot decides the result.
     */
    public boolean isAdOff(int slotId) {

        String json = AppConfig.getInstance().getPreferenceValue("RetrofitAdConfigs", null);
        if (TextUtils.isEmpty(json)) {
            if (CommonUtil.DEBUG) {
                Log.e("adconfig", "has no configs local.");
            }
        } else {
            // A parse failure yields null and falls through to the off result.
            AdResponse res = JsonUtils.parseObject(json, AdResponse.class);
            if (res != null && res.data != null) {
                for (AdInfos item : res.data
                ) {
                    if (item != null && slotId == item.slotId) {
                        if (CommonUtil.DEBUG) {
                            Log.e("adconfig", "get this slotid return the value enable = " + item.enable);
                        }
                        return !item.enable;
                    }
                }
            }
            if (CommonUtil.DEBUG) {
                Log.e("adconfig", "count not found this slotid in the adconfigs.");
            }
        }
        return true;
    }

    /**
     * One GET endpoint with a fixed version query, plus the language, install time, apiCode and
     * app name parameters.
     */
    interface IService {
        @GET("adSlot/v1.3/listAdSlot?version=346")
        Call<AdResponse> getAdConfigs(@Query("language") String language,
                                      @Query("installTimestamp") Long timestamp,
                                      @Query("apiCode") String apicode,
                                      @Query("appName") String appName);
    }
}
