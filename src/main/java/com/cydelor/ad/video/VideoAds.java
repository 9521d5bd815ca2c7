/*
 * Runs a waterfall of video ad sources for one slot id, using AdInfos from the SDK config, or from
 * bundled assets when the config has none, in priority order. Normally levels load one at a time
 * and each failure moves on to the next, until one fills or the list ends with "No fill.". When a
 * wait time is set and the first two levels are sync, the leading sync levels load together: level
 * 0 is taken as soon as it fills, a lower fill waits mWaitTime for it, and if none fills, loading
 * falls through to the first non-sync level. All results reach the caller's single
 * VideoAdListener. Per-level request events are sent when destroy hands every ad back to
 * VideoAdFactory.
 */
package com.cydelor.ad.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.AdError;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.HttpUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoAds {
    /**
     * When negative, loadAd returns at once.
     */
    private int mAdId;
    private Context mContext = null;
    private VideoAdListener listener;
    /**
     * Fetched on the first loadAd that passes its checks and reused afterwards; mAds runs parallel
     * to it and holds one lazily made ad per level.
     */
    private AdItem.AdInfo[] mAdInfos = null;
    private VideoAdBase[] mAds = null;

    private VideoAdBase mLoadedAd = null; // 当前待命的广告
    /**
     * Set by destroy; load callbacks that arrive afterwards neither tell the listener nor load
     * another level.
     */
    private boolean isDestroy = false;
    /**
     * True once a level has been reported loaded in the current run; it gates checkForShow,
     * checkAllFail, startTimer and syncLoaded.
     */
    private boolean mIsLoaded = false;
    /**
     * Zero in sequential mode, which also turns checkAllFail off.
     */
    private int mSyncCount = 0;
    /**
     * Milliseconds to wait for level 0 after a lower sync level fills; a value above zero is also
     * what allows sync mode.
     */
    private int mWaitTime = 0;
    /**
     * Only startTimer sets this and nothing clears it, so the wait starts at most once per
     * VideoAds object.
     */
    private boolean mIsTimerRunning = false;

    /**
     * Keyed by level index; filled by saveCollectorEvent and sent level by level in destroy.
     */
    protected Map<Integer/* level */, Map<String, String>> collectorEvents = new HashMap<>();

    /**
     * 构造信息
     */
    public VideoAds(Context context, int adId) {
        mContext = context;
        mAdId = adId;
    }

    /**
     * 设置回调
     */
    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public VideoAdBase getLoadedAd(){
        return mLoadedAd;
    }

    public void loadAd() {
        if (mAdId < 0) {
            return;
        }

        // With no network nothing loads and the listener is not told.
        if(!HttpUtil.isNetworkAvailable(mContext)){
            DebugUtil.logV("network is not connected,stop request !");
            return;
        }

        // A call refused by the config check leaves mAdInfos null, so the next call runs the check
        // again.
        if (null == mAdInfos) {
            if (AdSdk.getInstance().getmAdConfig() != null && !AdSdk.getInstance().getmAdConfig().isShowAdByConfig(mContext, mAdId)) {
                return;
            }

            if (AdSdk.getInstance().getmAdConfig() != null) {
                AdSdk.getInstance().getmAdConfig().saveShowPeriod(mContext, mAdId);
            }
            mAdInfos = AdSdk.getInstance().getAdInfo(mAdId);
            if (mAdInfos != null && mAdInfos.length >= 1) {
                mWaitTime = AdSdk.getInstance().getADItem(mAdId).waitTime;
            } else {
                // Falls back to the bundled config; its waitTime is used only when that item
                // exists, otherwise mWaitTime keeps its value, 0 at first.
                mAdInfos = AdSdk.getInstance().getAdInfoFromAssert(mAdId);
                if (AdSdk.getInstance().getADItemFromAssert(mAdId) != null) {
                    mWaitTime = AdSdk.getInstance().getADItemFromAssert(mAdId).waitTime;
                }
            }

            if (null == mAdInfos || mAdInfos.length < 1) {
                if (listener != null) {
                    listener.onVideoAdFailedToLoad("Ad Config error.");
                }
                return;
            }

            mAds = new VideoAdBase[mAdInfos.length];
        }

        // Loads each level from 0 up to the first non-sync one, and mSyncCount counts them. That
        // count is also the index where sequential loading resumes. It is set only once every
        // sync level has started, so a level that fails inside load() does not end the run early.
        // A new load, such as a reload after a show, starts with nothing chosen.
        mIsLoaded = false;
        mSyncCount = 0;
        // Example: levels [sync, sync, sync, normal] with a positive wait start levels 0 to 2
        // together with mSyncCount 3, while [sync, normal] loads one at a time from level 0.
        if (mWaitTime > 0 && mAdInfos.length > 1 && mAdInfos[0].isSync() && mAdInfos[1].isSync()) {
            int syncCount = 0;
            for (int i = 0; i < mAdInfos.length; i++) {
                if (!mAdInfos[i].isSync()) {
                    break;
                } else {
                    syncCount += 1;
                    loadAdSync(i);
                }
            }
            mSyncCount = syncCount;
            // Handles levels that were skipped, or that failed synchronously during the loop while
            // their own checks were held back.
            checkAllFail();
        } else {
            loadAd(0);
        }
    }

    private void loadAdSync(final int level) {
        if (level >= mAdInfos.length) {
            if (listener != null) {
                listener.onVideoAdFailedToLoad("No fill.");
            }
            return;
        }

        DebugUtil.logV("%d VideoAds loadAd level %d ,sync load", mAdId, level);

        AdItem.AdInfo adInfo = mAdInfos[level];
        if (null == adInfo) {
            return;
        }

        // A skipped sync level starts no load and moves to no other level; checkAllFail counts a
        // level whose slot is still null as failed.
        if (SwitchManager.isClose(adInfo.type)) {
            DebugUtil.logV("%d VideoAds index\uff1a %d, channelId :  %d switch is close", mAdId, level, adInfo.type);
            return;
        }

        if (CommonUtil.isAdExceedTheLimit(mContext, mAdId, adInfo)) {
            DebugUtil.logV("%d VideoAds level %d exceed the limit,load next level ", mAdId, level);
            return;
        }

        if (mAds[level] == null) {
            DebugUtil.logV("%d VideoAdFactory.make: %s", mAdId, adInfo.toString());
            mAds[level] = VideoAdFactory.make(mContext, adInfo);
        }

        if (mAds[level] == null) {
            DebugUtil.logV("%d VideoAdFactory.make index : %d error : %s", mAdId, level, AdError.UNKNOWN_TYPE_OR_OFF.toString());
            return;
        }

        mAds[level].setListener(new VideoAdListener() {
            @Override
            public void onVideoAdLoaded() {
                saveCollectorEvent(level, "request", "filled");
                DebugUtil.logV("%d Video index : %d, sync load success", mAdId, level);
                // Level 0, or any level once level 0 has failed or has no ad, is taken at once. A
                // lower-priority fill instead starts the wait for level 0.
                if (level == 0 || mAds[0] == null || mAds[0].loadFailed) {
                    syncLoaded(level);
                } else {
                    startTimer();
                }
            }

            @Override
            public void onRewarded(boolean reward) {
                if (listener != null) {
                    listener.onRewarded(reward);
                }
            }

            @Override
            public void onVideoAdFailedToLoad(String msg) {
                saveCollectorEvent(level, "request", "no_fill");
                DebugUtil.logV("%d Video loadAd %d, onError %s", mAdId, level, msg);
                if (isDestroy) {
                    return;
                }
                mAds[level].loadFailed = true;
                // If level 0 fails during the wait, the wait ends early with the lowest sync level
                // already loaded; other failures go to the all-failed check.
                if (level == 0 && mIsTimerRunning) {
                    checkForShow();
                } else {
                    checkAllFail();
                }
            }

        });

        // Reset before load() so that a result from an earlier run is cleared, and so that a
        // failure reported synchronously inside load() is not overwritten.
        mAds[level].loadFailed = false;
        mAds[level].load();
        saveCollectorEvent(level, "request", "no_response");
        return;
    }

    private void checkForShow() {
        if (mIsLoaded) {
            return;
        }
        DebugUtil.logV("%d  Video check all sync load", mAdId);
        // Example: with level 0 failed and levels 1 and 2 both loaded, level 1 is used.
        for (int i = 0; i < mSyncCount; i++) {
            if (mAds[i] != null && mAds[i].isLoaded()) {
                syncLoaded(i);
                return;
            }
        }
    }

    private void checkAllFail() {
        if (mIsLoaded || mSyncCount == 0) {
            return;
        }

        // Only when every sync level has failed or was skipped (no ad) does loading fall through
        // to the first non-sync level.
        for (int i = 0; i < mSyncCount; i++) {
            // A null slot counts as failed, because its level was skipped or its ad could not be
            // made.
            if (mAds[i] != null && !mAds[i].loadFailed) {
                return;
            }
        }
        DebugUtil.logV("%d Video ads sync load over, load next level ", mAdId);
        // The first non-sync level has index mSyncCount.
        loadAd(mSyncCount);
    }

    private void startTimer() {
        if (mIsLoaded || mIsTimerRunning) {
            return;
        }
        mIsTimerRunning = true;
        DebugUtil.logV("%d Video  start timer ,wait %d", mAdId, mWaitTime);
        // Runs on the main thread after mWaitTime milliseconds; for example, 3000 gives level 0
        // three more seconds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugUtil.logV("timer is done");
                // After destroy nothing is chosen or loaded, whether the wait began before or after.
                if (isDestroy) {
                    return;
                }
                checkForShow();
                if (!mIsLoaded) {
                    // No sync level has loaded, so the sequential waterfall takes over at the
                    // first non-sync level.
                    loadAd(mSyncCount);
                }
            }
        }, mWaitTime);
    }

    private void syncLoaded(int level) {
        if (mIsLoaded) {
            return;
        }

        mLoadedAd = mAds[level];
        onVideoAdBaseLoaded(level);
    }

    private void loadAd(final int level) {
        // The waterfall has run past the last level; with three levels, a failure at level 2 calls
        // loadAd(3) and ends here.
        if (level >= mAdInfos.length) {
            // 所有adInfo均载入失败
            if (listener != null) {
                listener.onVideoAdFailedToLoad("No fill.");
            }
            return;
        }

        DebugUtil.logV("%d VideoAds loadAd level %d", mAdId, level);

        AdItem.AdInfo adInfo = mAdInfos[level];
        // Missing entries, closed channels, capped ads and unknown types all recurse to the next
        // level, so one call can walk several levels.
        if (null == adInfo) {
            loadAd(level + 1);
            return;
        }

        // AdInfo是否可用
        if (SwitchManager.isClose(adInfo.type)) {
            DebugUtil.logV("%d Video index\uff1a %d, channelId :  %d switch is close", mAdId, level, adInfo.type);
            loadAd(level + 1);
            return;
        }

        if (CommonUtil.isAdExceedTheLimit(mContext, mAdId, adInfo)) {
            DebugUtil.logV("%d VideoAds level %d exceed the limit,load next level ", mAdId, level);
            loadAd(level + 1);
            return;
        }

        if (mAds[level] == null) {
            DebugUtil.logV("%d VideoAdFactory.make: %s", mAdId, adInfo.toString());
            mAds[level] = VideoAdFactory.make(mContext, adInfo);
        }

        if (mAds[level] == null) {
            DebugUtil.logV("%d VideoAdFactory.make index : %d error : %s", mAdId, level, AdError.UNKNOWN_TYPE_OR_OFF.toString());
            // 错误的type，尝试下一个
            loadAd(level + 1);
            return;
        }
        mAds[level].setListener(new VideoAdListener() {
            @Override
            public void onVideoAdLoaded() {
                saveCollectorEvent(level, "request", "filled");
                if (isDestroy) {
                    return;
                }
                onVideoAdBaseLoaded(level);
            }

            @Override
            public void onRewarded(boolean reward) {
                if (listener != null) {
                    listener.onRewarded(reward);
                }
            }

            @Override
            public void onVideoAdFailedToLoad(String msg) {
                saveCollectorEvent(level, "request", "no_fill");
                if (isDestroy) {
                    return;
                }
                DebugUtil.logV("%d Video loadAd %d, onError %s", mAdId, level, msg);
                loadAd(level + 1);
            }

        });

        // The level being tried becomes mLoadedAd before it fills; isLoaded still asks that ad
        // whether it is ready.
        mLoadedAd = mAds[level];
        mAds[level].load();
    }

    /**
     * 普通Ad载入完成的回调方法
     * @param level 第level个AdInfo的广告载入完成
     */
    private void onVideoAdBaseLoaded(final int level) {
        saveCollectorEvent(level, "request", "filled");
        if (isDestroy) {
            return;
        }
        DebugUtil.logV("adID : %d Video index : %d ,loaded done !!! ", mAdId, level);

        VideoAdBase videoAdBase = mAds[level];
        // From here on, until the next loadAd, checkForShow, startTimer and syncLoaded do nothing.
        mIsLoaded = true;
        mLoadedAd = videoAdBase;
        if (listener != null) {
            listener.onVideoAdLoaded();
        }
    }

    public void show() {
        if (mLoadedAd != null) {
            mLoadedAd.show();
        }
    }

    public boolean isLoaded() {
        // Needs both a chosen ad and that ad's own loaded state.
        return mLoadedAd != null && mLoadedAd.isLoaded();
    }

    /**
     * 保存所有列表事件，等待所有INfo执行 save--->reqesut -->load -- > show ---> click
     * 等应该需要记录的事件
     * @param level 第level个AdInfo
     * @param event 事件名
     * @param value 事件值，click和show事件忽略此值并计数
     */
    private void saveCollectorEvent(int level, String event, String value) {
        // A level's first event creates its map with fixed fields: API version, the default
        // locale's country and the slot id.
        if (collectorEvents.get(level) == null) {
            Map<String, String> events = new HashMap<>();
            events.put("apiVersion", "v1_3");
            events.put("country", Locale.getDefault().getCountry());
            events.put("slotId", "" + mAdId);
            collectorEvents.put(level, events);
        }
        // click和show事件累加计数
        if ("click".equals(event)) {
            if (collectorEvents.get(level).containsKey("click")) {
                int clickNum = Integer.parseInt(collectorEvents.get(level).get("click")) + 1;
                value = "" + clickNum;
            } else {
                value = "1";
            }
        } else if ("show".equals(event)) {
            if (collectorEvents.get(level).containsKey("show")) {
                int showNum = Integer.parseInt(collectorEvents.get(level).get("show")) + 1;

                value = "" + showNum;
            } else {
                value = "1";
            }
        }
        // Other events overwrite the earlier value, so only a level's latest request state is
        // kept.
        collectorEvents.get(level).put(event, value);
    }

    /**
     * 以下3个方法是对当前加载好的广告的暂停、恢复，以及所有广告的销毁
     */
    public void onPause() {
        DebugUtil.logV("adID : %d Video onPause ", mAdId);
        if (mLoadedAd != null) {
            mLoadedAd.pause();
        }
    }

    public void onResume() {
        if (mLoadedAd != null) {
            mLoadedAd.resume();
        }
    }

    public void destroy() {
        DebugUtil.logV("adID : %d Video destroy ", mAdId);
        if (mAds != null) {
            for (int i = 0; i < mAds.length; i++) {
                VideoAdBase ad = mAds[i];
                if (ad != null) {
                    // 流量统计
                    if (collectorEvents.get(i) != null) {
                        if (mContext != null) {
                            AdSdk.onEvent(mContext, ad.adUnitId, collectorEvents.get(i));
                        }
                    }
                    // The factory destroys the ad now only when it is not cached; otherwise it
                    // only marks it.
                    VideoAdFactory.destroy(ad);
                }
            }
        }
        // From here on, pending load callbacks stop at their isDestroy checks.
        isDestroy = true;
    }
}
