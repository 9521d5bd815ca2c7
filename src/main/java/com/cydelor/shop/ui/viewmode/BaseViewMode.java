package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.view.View;

import com.cydelor.shop.ui.wideget.ResourceDownloadAdDialog;

/**
 * One shop screen's view tree, built by a subclass into rootView for its activity.
 */
public abstract class BaseViewMode {

    /**
     * The download ad dialog in use, shared by the shop grid and the preview screens; a cell or a
     * preview bar hides its own progress while it is set.
     */
    public static ResourceDownloadAdDialog mDialogAds = null;

    protected Activity activity;
    protected View rootView;

    public BaseViewMode(Activity activity) {
        this.activity = activity;
    }

    public View getRootView() {
        return rootView;
    }

    public void resume() {
    }

    /**
     * A download ad dialog opened by this screen goes with it (the download goes on).
     */
    public void destroy() {
        if (mDialogAds != null && mDialogAds.getOwnerActivity() == activity) {
            mDialogAds.enableCancelDownload(false);
            if (mDialogAds.isShowing()) {
                mDialogAds.dismiss();
            }
            mDialogAds = null;
        }
    }
}
