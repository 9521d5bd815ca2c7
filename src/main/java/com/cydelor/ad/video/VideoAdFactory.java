/*
 * Creates video ads for an AdInfo and keeps each one in a static map for info.cache seconds, so a
 * later make with an equal AdInfo gets back the same instance. A background thread, started when
 * the class loads, sweeps expired entries every second. A cached ad is only marked by destroy and
 * is really destroyed when its entry expires. An ad that is not cached is destroyed at once. The
 * map is touched only under the class lock, through the synchronized make, destroy and sweep.
 */
package com.cydelor.ad.video;

import android.content.Context;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoAdFactory {
    /**
     * One cache entry; expireTime is an absolute wall-clock time in milliseconds, compared against
     * System.currentTimeMillis.
     */
    private static class AdCacheInfo {
        VideoAdBase adBase;
        AdItem.AdInfo adInfo;
        long expireTime; // 过期时间
        boolean destroyPending; // destroy是否悬而待决
    }

    /**
     * A hit needs an AdInfo that is equal to a stored key under its equals and hashCode.
     */
    private static HashMap<AdItem.AdInfo, AdCacheInfo> mAdCache = new HashMap<>();

    // 每秒清理过期缓存
    static {
        // The sweeper loops for the life of the process; an interrupt is only printed and the loop
        // carries on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (;;) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    clearDirtyCache();
                }
            }
        }).start();
    }

    /**
     * 删除过期的缓存
     *
     * 已过期且已被请求destroy的广告在此真正销毁.
     */
    private static synchronized void clearDirtyCache() {
        // Expired keys are gathered first and removed afterwards, because removing from the map
        // while iterating its entrySet would throw ConcurrentModificationException.
        for (AdItem.AdInfo adInfo : getExpiredAdInfo()) {
            AdCacheInfo adCacheInfo = mAdCache.get(adInfo);
            // An expired ad that no owner asked to destroy is only dropped from the map and is not
            // destroyed.
            if (adCacheInfo.destroyPending) {
                adCacheInfo.adBase.destroy();
            }
            mAdCache.remove(adInfo);
        }
    }

    // 获取过期的AdInfo
    private static ArrayList<AdItem.AdInfo> getExpiredAdInfo() {
        ArrayList<AdItem.AdInfo> invalidAdInfos = new ArrayList<>();
        for (Map.Entry<AdItem.AdInfo, AdCacheInfo> entry : mAdCache.entrySet()) {
            // Strictly less than: an entry made with cache 0 expires at the first sweep at least
            // one millisecond later.
            if (entry.getValue().expireTime < System.currentTimeMillis()) {
                invalidAdInfos.add(entry.getKey());
            }
        }
        return invalidAdInfos;
    }

    /**
     * 创建VideoAdBase对象，命中缓存时返回缓存中的对象
     * @return VideoAdBase对象，类型关闭或未知时返回null
     */
    synchronized static public VideoAdBase make(Context context, AdItem.AdInfo info) {
        VideoAdBase adBase = null;
        // A hit returns the instance handed out earlier and does not extend its expiry. Its new
        // owner keeps it, so a destroy that an earlier owner asked for is dropped.
        if (mAdCache.containsKey(info)) {
            DebugUtil.logV("VideoAdFactory.make: cache hit");
            adBase = mAdCache.get(info).adBase;
            mAdCache.get(info).destroyPending = false;
        } else {
            // OFF and unknown types return null before anything is cached, so they are looked up
            // again on every call.
            switch (info.type)
            {
                case AdConfig.ADTYPE_OFF:
                    DebugUtil.logV("video ad :%s is off ", info.advertiseKey);
                    return null;
                case AdConfig.ADTYPE_VIDEO_VUNGLE:
                    adBase = new VideoAdVungle(context, info.advertiseKey);
                    break;
                case AdConfig.ADTYPE_VIDEO_GOOGLE:
                    adBase = new VideoAdGoogle(context, info.advertiseKey);
                    break;
                default:
                    DebugUtil.reportError("Unknown video ad channelId: %d", info.type);
                    DebugUtil.assertTrue(false);
                    return null;
            }

            AdCacheInfo adCacheInfo = new AdCacheInfo();
            adCacheInfo.adBase = adBase;
            adCacheInfo.adInfo = info;
            // cache is in seconds: cache 30 made at t ms gives an expiry of t + 30000.
            adCacheInfo.expireTime = System.currentTimeMillis() + info.cache * 1000;
            adCacheInfo.destroyPending = false;
            mAdCache.put(info, adCacheInfo);
        }

        return adBase;
    }

    /**
     * 由VideoAds调用；不在缓存中的广告立即销毁，否则标记为待销毁.
     */
    synchronized static public void destroy(VideoAdBase adBase) {
        if (adBase == null) {
            return;
        }

        AdCacheInfo adCache = getCacheWithAdBase(adBase);
        if (adCache == null) {
            adBase.destroy();
        } else {
            // The ad stays cached and reusable by make until the sweep finds it expired and
            // destroys it.
            adCache.destroyPending = true;
        }
    }

    // 根据adBase获取cache, cache不存在则返回null
    private static AdCacheInfo getCacheWithAdBase(VideoAdBase adBase) {
        for (Map.Entry<AdItem.AdInfo, AdCacheInfo> entry : mAdCache.entrySet()) {
            if (entry.getValue().adBase.equals(adBase)) {
                return entry.getValue();
            }
        }

        return null;
    }
}
