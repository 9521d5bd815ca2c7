package com.cydelor.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.UfotoNativeAdInfo;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad library's stored state (config JSON and api code, own-server ads with their save time,
 * shows per slot level) and the bundled config in assets.
 */
public class CommonUtil
{
    /** Bundled slot config, shape {"code":200,"data":[AdItem...]}. */
    static final String ASSET_AD_CONFIG = "ad_config.json";

    private static final String PREF_NAME = "ad_sdk";
    private static final String KEY_CONFIG = "ad_config";
    private static final String KEY_API_CODE = "ad_config_api_code";
    private static final String KEY_CACHE_AD = "cache_ad_";
    private static final String KEY_CACHE_AD_TIME = "cache_ad_time_";
    private static final String KEY_SHOWS = "ad_shows_";

    public static AdConfig requestAdConfigFromCache(Context context)
    {
        String json = prefs(context).getString(KEY_CONFIG, null);
        return TextUtils.isEmpty(json) ? null : new AdConfig(json, 1);
    }

    /** Never null: an unreadable asset gives an empty config. */
    public static AdConfig requestAdConfigFromAssert(Context context)
    {
        String json = null;
        try (InputStream in = context.getAssets().open(ASSET_AD_CONFIG))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
            json = out.toString("UTF-8");
        } catch (IOException e)
        {
            DebugUtil.logE("ad config asset unreadable: " + e);
        }
        return new AdConfig(json, 0);
    }

    public static boolean isNetworkAvailable(Context context)
    {
        return NetUtils.isConnected(context);
    }

    public static String getAdConfigApiCode(Context context)
    {
        return prefs(context).getString(KEY_API_CODE, "");
    }

    public static void saveAdConfigApiCode(Context context, String apiCode)
    {
        prefs(context).edit().putString(KEY_API_CODE, apiCode).apply();
    }

    public static void saveAdConfigToCache(Context context, String json)
    {
        prefs(context).edit().putString(KEY_CONFIG, json).apply();
    }

    public static int getVersionCode(Context context)
    {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** In ms; now when the package cannot be read. */
    public static long getFirstInstallTime(Context context)
    {
        PackageInfo info = packageInfo(context);
        return info == null ? System.currentTimeMillis() : info.firstInstallTime;
    }

    public static UfotoNativeAdInfo getCacheAd(Context context, String placementId)
    {
        String json = prefs(context).getString(KEY_CACHE_AD + placementId, null);
        return TextUtils.isEmpty(json) ? null : JsonUtils.parseObject(json, UfotoNativeAdInfo.class);
    }

    /** Stores the ad with the time it was saved, which starts its cache window. */
    public static void saveCacheAd(Context context, UfotoNativeAdInfo info, String placementId)
    {
        if (info == null)
        {
            return;
        }
        prefs(context).edit()
                .putString(KEY_CACHE_AD + placementId, JsonUtils.toJsonString(info))
                .putLong(KEY_CACHE_AD_TIME + placementId, System.currentTimeMillis())
                .apply();
    }

    /** True while less than cacheSec seconds have passed since the ad was saved. */
    public static boolean isAdInCacheTime(Context context, String placementId, int cacheSec)
    {
        long saved = prefs(context).getLong(KEY_CACHE_AD_TIME + placementId, -1);
        if (saved < 0 || cacheSec <= 0)
        {
            return false;
        }
        long age = System.currentTimeMillis() - saved;
        return age >= 0 && age < cacheSec * 1000L;
    }

    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True when the level has already been shown unitNum times within the last unitTime seconds
     * (shows recorded by recordAdShow). unitNum or unitTime 0 means no limit.
     */
    public static boolean isAdExceedTheLimit(Context context, int slotId, AdItem.AdInfo info)
    {
        if (info == null || info.unitNum <= 0 || info.unitTime <= 0)
        {
            return false;
        }
        return recentShows(context, slotId, info).size() >= info.unitNum;
    }

    /** Records one show of the level, keeping only the shows inside its unitTime window. */
    public static synchronized void recordAdShow(Context context, int slotId, AdItem.AdInfo info)
    {
        if (info == null || info.unitNum <= 0 || info.unitTime <= 0)
        {
            return;
        }
        List<Long> shows = recentShows(context, slotId, info);
        shows.add(System.currentTimeMillis());
        prefs(context).edit().putString(showsKey(slotId, info), TextUtils.join(",", shows)).apply();
    }

    /** Times (ms) of the level's shows within the last unitTime seconds. */
    private static List<Long> recentShows(Context context, int slotId, AdItem.AdInfo info)
    {
        long from = System.currentTimeMillis() - info.unitTime * 1000L;
        List<Long> recent = new ArrayList<>();
        for (String time : TextUtils.split(prefs(context).getString(showsKey(slotId, info), ""), ","))
        {
            if (Long.parseLong(time) > from)
            {
                recent.add(Long.parseLong(time));
            }
        }
        return recent;
    }

    private static String showsKey(int slotId, AdItem.AdInfo info)
    {
        return KEY_SHOWS + slotId + "_" + info.type + "_" + info.advertiseKey;
    }

    private static PackageInfo packageInfo(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** A slot's levels from the server's config, else the bundled one; null when the slot is off or unknown. */
    public static AdItem.AdInfo[] getEnabledLevels(int slotId)
    {
        AdItem item = AdSdk.getInstance().getADItem(slotId);
        AdItem.AdInfo[] infos = AdSdk.getInstance().getAdInfo(slotId);
        if (infos == null || infos.length == 0)
        {
            item = AdSdk.getInstance().getADItemFromAssert(slotId);
            infos = AdSdk.getInstance().getAdInfoFromAssert(slotId);
        }
        return item == null || !item.enable || infos == null || infos.length == 0 ? null : infos;
    }
}
