/*
 * Returns the home buttons stored in the home_buttons prefs right away and, on the first call on
 * an instance, fetches the server's config for this app version. The fetched config is serialised
 * back to JSON and compared as text with the stored copy. Only a non-null config that differs is
 * saved and pushed to the listener set through BaseManager. onDestroy cancels the pending fetch
 * before dropping the listener.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.service.BaseManager;
import com.cydelor.service.contestbutton.ContestButtonInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The home buttons: answered at once from the config cached in prefs, while the server's config
 * is fetched in the background; when it differs from the cache it is stored and the listener told.
 */
public class HomeButtonManager extends BaseManager {
    private static final String PREFS = "home_buttons";
    private static final String KEY_CONFIG = "config";

    /**
     * Gson fills this class; its lists start empty, so the "{}" default from empty prefs yields no
     * buttons rather than null lists.
     */
    static class HomeConfig {
        List<HomeButtonInfo> home = new ArrayList<>();
        List<ContestButtonInfo> contest = new ArrayList<>();
    }

    interface Api {
        @GET("home/buttons")
        Call<HomeConfig> buttons(@Query("vc") int versionCode);
    }

    private final Gson mGson = new Gson();
    private Call<HomeConfig> mCall;

    public List<HomeButtonInfo> getHomeButtonInfoJson(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        HomeConfig cached = mGson.fromJson(prefs.getString(KEY_CONFIG, "{}"), HomeConfig.class);
        // mCall is never reset, so later calls on this instance answer only from the cache and do
        // not fetch again.
        if (mCall == null) {
            mCall = createApi(Api.class).buttons(versionCode(context));
            mCall.enqueue(new Callback<HomeConfig>() {
                @Override
                public void onResponse(Call<HomeConfig> call, Response<HomeConfig> response) {
                    String json = mGson.toJson(response.body());
                    // Comparing with the stored text makes an unchanged config a no-op; a null
                    // body, which a failed HTTP status gives, is ignored.
                    if (response.body() != null && !json.equals(prefs.getString(KEY_CONFIG, null))) {
                        prefs.edit().putString(KEY_CONFIG, json).apply();
                        tell(response.body());
                    }
                }

                @Override
                public void onFailure(Call<HomeConfig> call, Throwable t) {
                    Log.w("HomeButtonManager", "home config not fetched: " + t);
                }
            });
        }
        // Returns the cache as it was read before the fetch, so new data reaches the screen only
        // through the listener.
        return cached.home;
    }

    private void tell(HomeConfig config) {
        NewDataUpdateListeren listener = mListener;
        if (listener == null) {
            return;
        }
        listener.updateHomeBtnData(config.home);
        listener.updateContestBtnData(config.contest);
        boolean allBmp = true;
        for (HomeButtonInfo info : config.home) {
            if (!TextUtils.isEmpty(info.mThumbUrl)) {
                // hasDownloadedBmp is evaluated before allBmp, so every thumb is still checked
                // after a miss. For example, cached, missing, cached gives false. Buttons without
                // a thumb url do not count.
                allBmp = listener.hasDownloadedBmp(info.mThumbUrl) && allBmp;
            }
        }
        listener.getHomeBtnData(config.home, allBmp);
        listener.getContestBtnData(config.contest);
    }

    @Override
    public void onDestroy() {
        if (mCall != null) {
            mCall.cancel();
        }
        super.onDestroy();
    }
}
