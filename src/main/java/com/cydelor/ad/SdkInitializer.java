/*
 * Starts third-party ad SDKs for a configuration. init walks every enabled slot and each of its ad
 * entries, maps the entry's type to an SDK id with getSDKType, and initializes each id at most
 * once per instance, using the app key registered for that id. Types closed by SwitchManager are
 * skipped. closeAdBySwitch turns off background services of closed networks, both at the end of
 * init and when AdSdk receives a new switch list.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.cloudtech.ads.core.CTService;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.mobi.sdk.ADSDK;
import com.mobi.sdk.HelperService;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.DebugUtil;

import java.util.ArrayList;

public class SdkInitializer
{
    /**
     * Most ids equal the native ad type code of the same network (SDK_GOOGLE 9 equals
     * ADTYPE_NATIVE_GOOGLE), and SDK_OTHER collects every type getSDKType does not map.
     */
    public static final int SDK_OTHER = -1;
    public static final int SDK_ALTAMOB = 7;
    public static final int SDK_CLOUDMOB = 10;
    public static final int SDK_MOPUB = 17;
    public static final int SDK_FACEBOOK = 2;
    public static final int SDK_GOOGLE = 9;
    public static final int SDK_MY_TARGET = 26;
    public static final int SDK_INMOBI = 32;
    public static final int SDK_VUNGLE = 36; // video
    public static final int SDK_SOLO = 29;

    /**
     * App keys by SDK id, filled by AdSdk.setAdAppKey; an id with no key passes null to the
     * per-SDK init.
     */
    private SparseArray<String> mMapSDKId = new SparseArray<>();
    /**
     * An id is recorded before its init runs, so a later server config never starts the same SDK
     * again; SDK_OTHER gets recorded too.
     */
    private ArrayList<Integer> mInitedSDKs = new ArrayList<>();

    public SdkInitializer()
    {
    }

    public void setSDKKey(int sdkType, String key)
    {
        mMapSDKId.append(sdkType, key);
    }

    /**
     * init all sdk
     */
    public void init(Context context, AdConfig adConfig)
    {
        int[] idList = adConfig.getAdIdList();
        if (idList == null || idList.length == 0)
            return;

        for (int slotId : idList)
        {
            // isSlotOff is false only for slots present in the map, so getAdInfos below does not
            // take its null branch. Example: banner Google (14) and native Google (9) in one slot
            // both map to SDK_GOOGLE, so MobileAds is initialized once.
            if (adConfig.isSlotOff(slotId))
            {
                continue;
            }

            for (AdItem.AdInfo adInfo : adConfig.getAdInfos(slotId))
            {
                int type = adInfo.type;
                String AdPlaceID = adInfo.advertiseKey;
                if (SwitchManager.isClose(type))
                    continue;

                type = getSDKType(type);
                if (mInitedSDKs.contains(type))
                    continue;

                String sdkKey = mMapSDKId.get(type);
                mInitedSDKs.add(type);
                init(context, type, sdkKey ,AdPlaceID);
            }
        }
        // before exit
        closeAdBySwitch(context);
    }

    public void closeAdBySwitch(Context context) {
        // The CloudMobi service is disabled only when all three of its ad types are closed. The
        // Altamob helper service is stopped when its native type is closed, and a
        // NoClassDefFoundError is caught when that class is absent at runtime.
        if (SwitchManager.isClose(AdConfig.ADTYPE_NATIVE_CLOUDMOB)
                && SwitchManager.isClose(AdConfig.ADTYPE_BANNER_CLOUDMOBI)
                && SwitchManager.isClose(AdConfig.ADTYPE_INTERSTITIAL_CLOUDMOBI)) {
            DebugUtil.logV("SdkInitializer close SDK CLOUDMOBI");
            CTService.setSwitchForService(false);
        }
        if (SwitchManager.isClose(AdConfig.ADTYPE_NATIVE_ALTAMOB)) {
            DebugUtil.logV("SdkInitializer close SDK ALTAMOB");
            try {
                Intent mIntent = new Intent(context, HelperService.class);
                context.stopService(mIntent);
            } catch (NoClassDefFoundError error) {
                error.printStackTrace();
            }
        }
    }

    public void initSoloSDK(Context context) {
    }

    private void init(Context context, int sdkType, String sdkKey , String AdPlaceID)
    {
        // AdPlaceID appears only in the Vungle log line; SDK_SOLO and SDK_OTHER fall to the
        // default branch and start nothing.
        switch (sdkType)
        {
            case SDK_ALTAMOB:
                ADSDK.getInstance(context.getApplicationContext()).init();
                DebugUtil.logV("SdkInitializer init SDK_ALTAMOB");
                break;

            case SDK_INMOBI:
                DebugUtil.logV("SdkInitializer init SDK_INMOBI " + sdkKey);
                InMobiSdk.init(context, sdkKey);
               break;

            case SDK_CLOUDMOB:
                DebugUtil.assertTrue(sdkKey != null);
                CTService.init(context, sdkKey);
                CTService.setSwitchForService(true);
                DebugUtil.logV("SdkInitializer init SDK_CLOUDMOB " + sdkKey);
                break;

            case SDK_GOOGLE:
                DebugUtil.assertTrue(sdkKey != null);
                MobileAds.initialize(context, sdkKey);
                DebugUtil.logV("SdkInitializer init SDK_GOOGLE " + sdkKey);
                break;

            case SDK_MY_TARGET:
                // not support init
                DebugUtil.logV("SdkInitializer init SDK_MY_TARGET");
                break;

            case SDK_VUNGLE:
                DebugUtil.logV("SdkInitializer init SDK_VUNGLE:%s %s", sdkKey, AdPlaceID);
                break;

            default:
                break;
        }
    }

    public static int getSDKType(int type)
    {
        // Facebook and MoPub ad types have no case, so they map to SDK_OTHER, and SDK_FACEBOOK and
        // SDK_MOPUB are never returned.
        switch (type)
        {
            case AdConfig.ADTYPE_NATIVE_GOOGLE:
            case AdConfig.ADTYPE_BANNER_GOOGLE:
            case AdConfig.ADTYPE_INTERSTITIAL_GOOGLE:
            case AdConfig.ADTYPE_VIDEO_GOOGLE:
                return SDK_GOOGLE;

            case AdConfig.ADTYPE_NATIVE_ALTAMOB:
                return SDK_ALTAMOB;

            case AdConfig.ADTYPE_NATIVE_CLOUDMOB:
            case AdConfig.ADTYPE_BANNER_CLOUDMOBI:
            case AdConfig.ADTYPE_INTERSTITIAL_CLOUDMOBI:
                return SDK_CLOUDMOB;

            case AdConfig.ADTYPE_BANNER_MY_TARGET:
            case AdConfig.ADTYPE_INTERSTITIAL_MY_TARGET:
            case AdConfig.ADTYPE_NATIVE_MY_TARGET:
                return SDK_MY_TARGET;

            case AdConfig.ADTYPE_INTERSTITIAL_INMOBI:
            case AdConfig.ADTYPE_NATIVE_INMOBI:
                return SDK_INMOBI;

            case AdConfig.ADTYPE_VIDEO_VUNGLE:
                return SDK_VUNGLE;

            case AdConfig.ADTYPE_SOLO:
                return SDK_SOLO;
            default:
                return SDK_OTHER;
        }
    }
}
