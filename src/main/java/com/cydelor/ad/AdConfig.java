/*
 * Indexes an ad configuration by slot id and answers per-slot questions from that index. The
 * configuration arrives either as a JSON response or as a ready list of AdItem, and the
 * package-private getters (ad entries, enabled flag, slot ids) call loadConfig first, then read
 * the SparseArray. A separate pair of methods keeps a per-slot "not before" time in
 * SharedPreferences: saveShowPeriod writes it after a show and isShowAdByConfig compares it with
 * the clock. The type codes are shared with SdkInitializer, which maps them to network SDKs, and
 * getTypeString turns them into log labels.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig
{
    /**
     * Type codes as found in each AdInfo's type field. They must stay distinct, because
     * getTypeString and SdkInitializer.getSDKType switch on them and a duplicate value would not
     * compile. Several equal SdkInitializer's SDK ids, e.g. 9 is both the native Google type and
     * SDK_GOOGLE.
     */
    public static final int ADTYPE_OFF = 0;
    public static final int ADTYPE_APPWALL_CLOUDMOBI = 12;
    public static final int ADTYPE_NATIVE_CUSTOM = 1;
    public static final int ADTYPE_NATIVE_FACEBOOK = 2;
    public static final int ADTYPE_NATIVE_ALTAMOB = 7;
    public static final int ADTYPE_NATIVE_CLOUDMOB = 10;
    public static final int ADTYPE_BANNER_FACEBOOK = 13;
    public static final int ADTYPE_INTERSTITIAL_FACEBOOK = 18;
    public static final int ADTYPE_BANNER_CLOUDMOBI = 15;
    public static final int ADTYPE_INTERSTITIAL_CLOUDMOBI = 22;
    public static final int ADTYPE_BANNER_MY_TARGET = 27;
    public static final int ADTYPE_INTERSTITIAL_MY_TARGET = 28;
    public static final int ADTYPE_SOLO = 29;

    public static final int ADTYPE_BANNER_GOOGLE = 14;
    public static final int ADTYPE_NATIVE_GOOGLE = 9;
    public static final int ADTYPE_INTERSTITIAL_GOOGLE = 19;
    public static final int ADTYPE_BANNER_MOPUB = 16;
    public static final int ADTYPE_NATIVE_MOPUB = 17;
    public static final int ADTYPE_INTERSTITIAL_MOPUB = 20;
    public static final int ADTYPE_NATIVE_MY_TARGET = 26;
    public static final int ADTYPE_NATIVE_INMOBI= 32;
    public static final int ADTYPE_INTERSTITIAL_INMOBI = 34;

    public static final int ADTYPE_NATIVE_UFOTO = 25;
    public static final int ADTYPE_VIDEO_VUNGLE = 36;
    public static final int ADTYPE_VIDEO_GOOGLE = 37;

    /**
     * Slot id to AdItem index; null until loadConfig has run, which every getter checks for.
     */
    private SparseArray<AdItem> mConfigMap = null;
    /**
     * Parsed item list that loadConfig indexes; kept so the map can be rebuilt from it.
     */
    private List<AdItem> mAdItemTemp = null;

    /**
     * The JSON must hold an integer "code" equal to 200 and a "data" array; source only picks the
     * log tag. A missing "code" makes getInt throw a JSONException, which is printed. On these
     * failure paths nothing is indexed here, and the getters' own loadConfig call handles the
     * empty state.
     */
    public AdConfig(String json, int source)
    {
        if (!StringUtils.isEmpty(json))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.getInt("code");
                if (code == 200 && jsonObject.has("data"))
                {
                    mAdItemTemp = JsonUtils.parseList(jsonObject.getString("data"), AdItem.class);
                    // source 1 means the config was read from the cache
                    if (source == 1) {
                        DebugUtil.logJsonInfo("Cache", mAdItemTemp);
                    } else {
                        DebugUtil.logJsonInfo("Asset", mAdItemTemp);
                    }
                    loadConfig();
                }
                else
                {
                    DebugUtil.logV("Load config error: %s", json);
                    DebugUtil.assertTrue(false);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for a server response; the list is indexed at once.
     */
    public AdConfig(List<AdItem> items)
    {
        mAdItemTemp = items;
        loadConfig();
    }

    /**
     * Example: showPeriod 30 stores now + 30000 ms, so the slot is held back for 30 seconds. A
     * missing slot or a period of 0 or less writes nothing and leaves any earlier deadline in
     * place.
     */
    public void saveShowPeriod(Context context, int slotId)
    {
        if (mConfigMap == null || mConfigMap.get(slotId) == null || mConfigMap.get(slotId).showPeriod <= 0)
        {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("Ad_show_period_" + slotId, System.currentTimeMillis() + mConfigMap.get(slotId).showPeriod * 1000);
        editor.apply();
    }

    /**
     * Reads only preferences, not the loaded config, so a saved deadline still applies after the
     * config changes. A stored time equal to the current millisecond already counts as past.
     */
    public boolean isShowAdByConfig(Context context, int slotId)
    {
        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        String key = "Ad_show_period_" + slotId;
        if (!preferences.contains(key))
        {
            return true;
        }

        long time = preferences.getLong(key, 0);
        return time <= System.currentTimeMillis();
    }

    /**
     * Rebuilds whenever the list is non-empty, and on first use when the map is null. With
     * duplicate slot ids, SparseArray.put keeps the last item. If the list is null on first use,
     * the for-each throws, the catch logs it and an empty map is still stored, so every slot then
     * reads as missing.
     */
    private synchronized void loadConfig()
    {
        if (mConfigMap == null || !ArrayUtils.isEmpty(mAdItemTemp))
        {
            SparseArray<AdItem> configMap = new SparseArray<>();
            try
            {
                for (AdItem item : mAdItemTemp)
                {
                    configMap.put(item.slotId, item);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                DebugUtil.assertTrue(false);
            }
            mConfigMap = configMap;
        }
    }

    /**
     * The array is new, but its elements are the config's own AdInfo objects, in list order; the
     * result is null for an unknown slot.
     */
    AdItem.AdInfo[] getAdInfos(int slotId)
    {
        AdItem.AdInfo[] result = null;

        loadConfig();
        if (mConfigMap == null || mConfigMap.get(slotId) == null)
        {
            return result;
        }

        result = new AdItem.AdInfo[mConfigMap.get(slotId).adInfoList.size()];
        for (int i = 0; i < mConfigMap.get(slotId).adInfoList.size(); i++)
        {
            result[i] = mConfigMap.get(slotId).adInfoList.get(i);
        }

        return result;
    }

    AdItem getAdItem(int slotId) {
        loadConfig();
        if (mConfigMap == null || mConfigMap.get(slotId) == null)
            return null;
        return mConfigMap.get(slotId);
    }

    /**
     * Unknown slots count as off, so SdkInitializer.init and AdSdk.isAdOff treat them like
     * disabled ones.
     */
    boolean isSlotOff(int slotId)
    {
        loadConfig();
        if (mConfigMap == null || mConfigMap.get(slotId) == null)
        {
            return true;
        }
        return !mConfigMap.get(slotId).enable;
    }

    /**
     * Keys come out ascending because SparseArray keeps them sorted, e.g. slots 5, 2, 9 give [2,
     * 5, 9]. The result is null, not an empty array, when nothing is configured.
     */
    public int[] getAdIdList()
    {
        loadConfig();
        if (mConfigMap == null || mConfigMap.size() == 0)
        {
            return null;
        }

        int[] result = new int[mConfigMap.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = mConfigMap.keyAt(i);
        }
        return result;
    }

    /**
     * ADTYPE_APPWALL_CLOUDMOBI, ADTYPE_NATIVE_CUSTOM and ADTYPE_SOLO have no case here, so like
     * unknown codes they return "UnDefine" and log a line.
     */
    public static String getTypeString(int type)
    {
        String s;
        switch (type)
        {
            case AdConfig.ADTYPE_OFF:
                s = "ad off";
                break;
            case AdConfig.ADTYPE_NATIVE_ALTAMOB:
                s = "Native Altamob";
                break;
            case AdConfig.ADTYPE_NATIVE_CLOUDMOB:
                s = "Native Cloudmob";
                break;
            case AdConfig.ADTYPE_BANNER_FACEBOOK:
                s = "Banner Facebook";
                break;
            case AdConfig.ADTYPE_INTERSTITIAL_FACEBOOK:
                s = "Interstitial Facebook";
                break;
            case AdConfig.ADTYPE_BANNER_CLOUDMOBI:
                s = "Banner Cloudmob";
                break;
            case AdConfig.ADTYPE_INTERSTITIAL_CLOUDMOBI:
                s = "Interstitial Cloudmob";
                break;
            case AdConfig.ADTYPE_NATIVE_FACEBOOK:
                s = "Native Facebook";
                break;
            case AdConfig.ADTYPE_BANNER_MY_TARGET:
                s = "Banner MyTarget";
                break;
            case AdConfig.ADTYPE_INTERSTITIAL_MY_TARGET:
                s = "Interstitial MyTarget";
                break;
            case AdConfig.ADTYPE_BANNER_GOOGLE:
                s = "Banner Google";
                break;
            case AdConfig.ADTYPE_NATIVE_GOOGLE:
                s = "Native Google";
                break;
            case AdConfig.ADTYPE_INTERSTITIAL_GOOGLE:
                s = "Interstitial Google";
                break;
            case AdConfig.ADTYPE_BANNER_MOPUB:
                s = "Banner Mopub";
                break;
            case AdConfig.ADTYPE_NATIVE_MOPUB:
                s = "Native MoPub";
                break;
            case AdConfig.ADTYPE_INTERSTITIAL_MOPUB:
                s = "Interstitial MoPub";
                break;
            case AdConfig.ADTYPE_NATIVE_INMOBI:
                s = "Native inMobi";
                break;
            case AdConfig.ADTYPE_INTERSTITIAL_INMOBI:
                s = "Interstitial inMobi";
                break;
            case AdConfig.ADTYPE_NATIVE_MY_TARGET:
                s = "Native MyTarget";
                break;
            case AdConfig.ADTYPE_VIDEO_VUNGLE:
                s = "video vungle";
                break;
            case AdConfig.ADTYPE_VIDEO_GOOGLE:
                s = "video google";
                break;
            case AdConfig.ADTYPE_NATIVE_UFOTO:
                s = "Native Ufoto";
                break;
            default:
                s = "UnDefine";
                DebugUtil.logV("undefine");
                break;
        }
        return s;
    }
}
