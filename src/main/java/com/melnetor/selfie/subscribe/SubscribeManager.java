package com.melnetor.selfie.subscribe;

import android.content.Context;

import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.melnetor.selfie.AppConfig;

/** Whether the user holds one of the VIP subscriptions, as the store's inventory last said. */
public class SubscribeManager {
    public static final String[] SUBSCRIPTIONS = {"vip_month", "vip_month_3", "vip_month_12"};
    private static final String SP_KEY_SUBSCRIBED = "sp_key_subscribed";
    private static final String SP_KEY_SYNC_TIME = "sp_key_subscribe_sync_time";
    /** The key the billing manager checks purchase signatures with (the stand-in checks none). */
    private static final String PUBLIC_KEY = "local-billing";
    private static final SubscribeManager sInstance = new SubscribeManager();

    public static SubscribeManager getInstance() {
        return sInstance;
    }

    public String getBase64EncodedPublicKey(Context context) {
        return PUBLIC_KEY;
    }

    /** When the inventory was last asked, answered or not. */
    public void saveSyncTime(Context context) {
        AppConfig.getInstance().setPreferenceValue(SP_KEY_SYNC_TIME, System.currentTimeMillis());
    }

    public void sync(Inventory inventory) {
        boolean subscribed = false;
        for (String sku : SUBSCRIPTIONS) {
            Purchase p = inventory.getPurchase(sku);
            subscribed |= p != null && p.hasPurchased();
        }
        AppConfig.getInstance().setPreferenceBooleanValue(SP_KEY_SUBSCRIBED, subscribed);
    }

    public boolean isSubscribed() {
        return AppConfig.getInstance().getPreferenceBooleanValue(SP_KEY_SUBSCRIBED, false);
    }
}
