package com.melnetor.selfie.setting;

import android.app.Activity;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.route.Router;

/** Offers the subscription page once, in place of leaving home, to a user without VIP. */
public class BillingPresenter {
    private final Activity mActivity;
    /** Whether the page was offered; then the next back press leaves at once. */
    public boolean mIsShowed = false;

    public BillingPresenter(Activity activity) {
        mActivity = activity;
    }

    /** True if this press opened the subscription page. */
    public boolean onBackPressed() {
        if (mIsShowed || AppConfig.getInstance().isVipAds()) {
            return false;
        }
        mIsShowed = true;
        Router.getInstance().build("subsribeact").putExtra("from", "exit").exec(mActivity);
        return true;
    }
}
