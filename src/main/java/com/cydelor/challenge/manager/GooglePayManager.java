package com.cydelor.challenge.manager;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;

/**
 * Buying super likes (type 1002) and rewinds (type 1003) through the billing manager. A bought
 * pack is reported to onBuyResult with 200 once the server has counted its order, 303 when it is
 * paid but the order could not be sent. The billing stand-in ends every purchase unpaid: nothing
 * is bought, no order is held and no result is reported, so the counters stay as they are.
 */
public class GooglePayManager {
    public interface onBuyResultListener {
        void onBuyResult(int type, int result);
    }

    private final Activity mActivity;
    private final InAppBillingManager mBilling;
    private onBuyResultListener mBuyResultListener;

    public GooglePayManager(Activity activity) {
        mActivity = activity;
        mBilling = new InAppBillingManager(activity.getApplicationContext(), "", new InAppBillingManager.OnAppBillingListener() {
            @Override
            public void onInitFinished(boolean result) {
            }

            @Override
            public void onQueryInventoryFinished(boolean result, Inventory inv) {
            }

            @Override
            public void onPurchaseFinished(boolean result, Purchase purchase) {
                // Unpaid (the only answer of the stand-in): nothing was bought.
            }

            @Override
            public void onConsumeAsyncFinished(boolean result, Purchase purchase) {
            }
        });
    }

    public void setmBuyResultListener(onBuyResultListener listener) {
        mBuyResultListener = listener;
    }

    /** 1002 super likes, 1003 rewinds. */
    public void launchPurchase(int productType) {
        mBilling.launchPurchaseFlow(mActivity, productType == 1002 ? "super_like_10" : "rewind_10");
    }

    /** True when the result belonged to the store screen. */
    public boolean onBuyActivityResult(int requestCode, int resultCode, Intent data) {
        return mBilling.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Re-sends a paid order the server has not counted (/snsActApi/buySuperLike, buyCancel). The
     * stand-in never pays and its Purchase carries no order token, so no order is ever held here
     * and there is nothing to send.
     */
    public void syncOrder() {
    }

    public void destroy() {
        mBilling.destroy();
        mBuyResultListener = null;
    }
}
