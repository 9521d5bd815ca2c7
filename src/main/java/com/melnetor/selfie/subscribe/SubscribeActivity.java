/*
 * Shows the plans, or a subscribed message, from the stored subscription flag, then redraws once
 * the billing manager reports the store inventory. A plan button starts the store purchase for one
 * SKU; the store's answer comes back through onActivityResult to the billing manager, whose
 * listener records VIP on success, broadcasts it and closes with RESULT_OK. The billing manager is
 * created in onCreate and destroyed in onDestroy.
 */
package com.melnetor.selfie.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.melnetor.onevent.OnEvent_2_62;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.melnetor.util.ToastUtil;

/**
 * The VIP subscription page (extra "from": the page that opened it). A paid subscription removes
 * the ads: the VIP flag is set and the pay-success broadcast tells the open screens.
 */
@Activity(path = "subsribeact")
public class SubscribeActivity extends BaseActivity implements View.OnClickListener {
    public static final String ACTION_PAY_SUCCESS = "com.melnetor.selfie.pay.for.ad.success";

    private InAppBillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        // Logs the page view with the opener's "from" extra, which may be null.
        OnEvent_2_62.onEventWithArgs(getApplicationContext(), "subscribe_page_show", "from", getIntent().getStringExtra("from"));
        findViewById(R.id.iv_subscribe_close).setOnClickListener(this);
        findViewById(R.id.btn_subscribe_month).setOnClickListener(this);
        findViewById(R.id.btn_subscribe_month3).setOnClickListener(this);
        findViewById(R.id.btn_subscribe_month12).setOnClickListener(this);
        // Drawn from the stored flag first, before the store has answered.
        showState();
        mBillingManager = new InAppBillingManager(getApplicationContext(),
                SubscribeManager.getInstance().getBase64EncodedPublicKey(this), new InAppBillingManager.OnAppBillingListener() {
            @Override
            public void onInitFinished(boolean result) {
            }

            @Override
            public void onQueryInventoryFinished(boolean result, Inventory inv) {
                if (result) {
                    // The inventory rewrites the stored flag, so a subscription that is no longer
                    // held shows the plans again.
                    SubscribeManager.getInstance().sync(inv);
                    showState();
                }
            }

            @Override
            public void onPurchaseFinished(boolean result, Purchase purchase) {
                // A failed result, a null purchase or one not in the purchased state all fall to
                // the toast, and the page stays open for another try.
                if (result && purchase != null && purchase.hasPurchased()) {
                    mConfig.setVipAds(true);
                    sendBroadcast(new Intent(ACTION_PAY_SUCCESS));
                    // Tells a caller that used startActivityForResult that the user paid.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showShortToast(SubscribeActivity.this, R.string.subscribe_failed);
                }
            }

            @Override
            public void onConsumeAsyncFinished(boolean result, Purchase purchase) {
            }
        });
    }

    /** A subscriber sees that he is one instead of the plans. */
    private void showState() {
        boolean subscribed = SubscribeManager.getInstance().isSubscribed();
        findViewById(R.id.ll_subscribe_plans).setVisibility(subscribed ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_subscribe_text)).setText(subscribed ? R.string.subscribe_subscribed : R.string.subscribe_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_subscribe_month:
                // Button order follows SUBSCRIPTIONS: month is index 0 "vip_month", month3 is 1
                // "vip_month_3", month12 is 2 "vip_month_12".
                mBillingManager.launchPurchaseFlow(this, SubscribeManager.SUBSCRIPTIONS[0]);
                break;
            case R.id.btn_subscribe_month3:
                mBillingManager.launchPurchaseFlow(this, SubscribeManager.SUBSCRIPTIONS[1]);
                break;
            case R.id.btn_subscribe_month12:
                mBillingManager.launchPurchaseFlow(this, SubscribeManager.SUBSCRIPTIONS[2]);
                break;
            // Only the close icon reaches here, as it is the one other view given this listener.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager sees the result first; when it returns false the result is not its
        // purchase flow's and the base activity handles it.
        if (!mBillingManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the creation in onCreate, and done before super.onDestroy.
        mBillingManager.destroy();
        super.onDestroy();
    }
}
