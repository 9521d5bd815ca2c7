/*
 * Keeps the last update offer fetched from the server as JSON in the check_update prefs, along
 * with per-version flags that switch the prompt off. Each getCheckUpdateInfo call starts a fresh
 * fetch and then answers at once from what is stored. An offer therefore usually shows up one call
 * after the server first makes it.
 */
package com.cydelor.service.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydelor.service.BaseManager;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The update check: answers the offer stored by the last check and asks the server again for the
 * next start. The prompt can be turned off per offered version.
 */
public class CheckUpdateServer {
    private static final String PREFS = "check_update";
    private static final String KEY_INFO = "info";

    interface Api {
        @GET("home/update")
        Call<CheckUpdateInfo> update(@Query("vc") int versionCode);
    }

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    public CheckUpdateServer(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Null when no newer version is on offer. */
    public CheckUpdateInfo getCheckUpdateInfo() {
        int versionCode = BaseManager.versionCode(mContext);
        // The reply only rewrites the stored offer; it never changes the value this call returns.
        BaseManager.createApi(Api.class).update(versionCode).enqueue(new Callback<CheckUpdateInfo>() {
            @Override
            public void onResponse(Call<CheckUpdateInfo> call, Response<CheckUpdateInfo> response) {
                if (response.isSuccessful()) {
                    // A successful reply with an empty body stores "null", which clears the
                    // previous offer.
                    mPrefs.edit().putString(KEY_INFO, mGson.toJson(response.body())).apply();
                }
            }

            @Override
            public void onFailure(Call<CheckUpdateInfo> call, Throwable t) {
                Log.w("CheckUpdateServer", "update check failed: " + t);
            }
        });
        // The "null" default parses to null when nothing is stored. For example, with version 40
        // installed, a stored 41 is returned, while a stored 40 or 39 gives null.
        CheckUpdateInfo info = mGson.fromJson(mPrefs.getString(KEY_INFO, "null"), CheckUpdateInfo.class);
        return info != null && info.versionCode > versionCode ? info : null;
    }

    public boolean canShowCheckUpdateThisVersion(CheckUpdateInfo info) {
        // The flags are keyed per offered version, for example "off_41", so switching off 41 still
        // lets 42 prompt.
        return !mPrefs.getBoolean("off_" + info.versionCode, false);
    }

    public void setDisableCheckUpdateThisVersion(CheckUpdateInfo info) {
        mPrefs.edit().putBoolean("off_" + info.versionCode, true).apply();
    }
}
