/*
 * Fans out one download's progress, failure, success and cancel callbacks to several listeners, in
 * array order, skipping null entries.
 */
package com.cydelor.shop.extension.model;

import android.util.Log;

import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.util.CommonUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * Hands one download's callbacks to every listener a caller gave (null entries are skipped). The
 * download stops when any of them asks to.
 */
public class DispatchResourceDownloadListener extends ResourceDownloadListener {
    private static final String TAG = "ShopDownload";

    /**
     * Read only for its id in the debug log on success.
     */
    private final ShopResourcePackageV2 mPack;
    private final ResourceDownloadListener[] mListeners;
    private boolean mAd;
    /**
     * onDownloadSucceed subtracts this from System.currentTimeMillis(), so markStartTime should
     * get that clock's value when the download begins.
     */
    private long mStartTime;

    public DispatchResourceDownloadListener(ShopResourcePackageV2 pack, ResourceDownloadListener... listeners) {
        mPack = pack;
        // A null varargs array becomes empty, so every loop below runs zero times instead of
        // throwing.
        mListeners = listeners != null ? listeners : new ResourceDownloadListener[0];
    }

    /** Whether the download runs with the download ad shown. */
    public void enableAd(boolean ad) {
        mAd = ad;
    }

    public void markStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public void onDownloading(int percent) {
        for (ResourceDownloadListener l : mListeners) {
            if (l != null) {
                l.onDownloading(percent);
            }
        }
    }

    @Override
    public void onDownloadFailed(String reason) {
        for (ResourceDownloadListener l : mListeners) {
            if (l != null) {
                l.onDownloadFailed(reason);
            }
        }
    }

    @Override
    public void onDownloadSucceed() {
        if (CommonUtil.DEBUG) {
            // Runs only when CommonUtil.DEBUG is set; the ad flag and start time feed nothing but
            // this line.
            Log.d(TAG, "package " + mPack.getId() + " in " + (System.currentTimeMillis() - mStartTime) + " ms, ad " + mAd);
        }
        for (ResourceDownloadListener l : mListeners) {
            if (l != null) {
                l.onDownloadSucceed();
            }
        }
    }

    @Override
    public void onDownloadCanceled() {
        for (ResourceDownloadListener l : mListeners) {
            if (l != null) {
                l.onDownloadCanceled();
            }
        }
    }

    @Override
    public boolean ensureCancelDownload() {
        // Short-circuits: the first listener that asks to stop ends the loop, and later listeners
        // are not asked. BaseDownloadResourceTask polls this before each block, so every listener
        // may be asked many times.
        for (ResourceDownloadListener l : mListeners) {
            if (l != null && l.ensureCancelDownload()) {
                return true;
            }
        }
        return false;
    }
}
