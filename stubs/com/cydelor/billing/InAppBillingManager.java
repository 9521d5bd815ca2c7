// Stand-in for the app's Google Play billing manager (Play billing is not served): set-up succeeds,
// the inventory query made at construction answers with an Inventory that owns nothing, and a
// purchase ends unpaid, except of a product a test's own call marked owned (Inventory.markOwnedForTest),
// which ends paid; consuming a purchase ends its ownership. Answers come later on the main thread,
// never inside the call.
package com.cydelor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;

public class InAppBillingManager {

    public interface OnAppBillingListener {
        void onInitFinished(boolean result);

        void onQueryInventoryFinished(boolean result, Inventory inv);

        void onPurchaseFinished(boolean result, Purchase purchase);

        void onConsumeAsyncFinished(boolean result, Purchase purchase);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAppBillingListener mListener;

    public InAppBillingManager(Context context, String base64EncodedPublicKey, OnAppBillingListener listener) {
        mListener = listener;
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onInitFinished(true);
                mListener.onQueryInventoryFinished(true, new Inventory());
            }
        });
    }

    /** The purchase ends unpaid (result false, no purchase) unless a test marked the product owned. */
    public void launchPurchaseFlow(Activity activity, String sku) {
        mHandler.post(() -> {
            if (mListener != null) {
                Purchase owned = new Inventory().getPurchase(sku);
                mListener.onPurchaseFinished(owned != null, owned);
            }
        });
    }

    public void consumeAsync(Purchase purchase) {
        mHandler.post(() -> {
            new Inventory().erasePurchase(purchase.getSku());
            if (mListener != null) {
                mListener.onConsumeAsyncFinished(true, purchase);
            }
        });
    }

    /** No store screen was opened, so no result is this manager's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
