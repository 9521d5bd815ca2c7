package com.cydelor.challenge.manager;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Buying super likes (type 1002) and rewinds (type 1003) through the billing manager. A paid pack,
 * and an owned one the inventory finds (not yet consumed, so never counted), is sent to the server
 * as an order; once the server has counted it, the pack is consumed and onBuyResult gets 200. An
 * order that could not be sent is kept and onBuyResult gets 303; syncOrder sends the kept orders
 * again. Signed out, an order is kept until syncOrder.
 */
public class GooglePayManager {
    public interface onBuyResultListener {
        void onBuyResult(int type, int result);
    }

    private static final String SKU_SUPER_LIKE = "super_like_10";
    private static final String SKU_CANCEL = "rewind_10";

    private final Activity mActivity;
    private final InAppBillingManager mBilling;
    private onBuyResultListener mBuyResultListener;
    /** Purchase token -> the paid purchase the server has not counted yet. */
    private final Map<String, Purchase> mOrders = new LinkedHashMap<>();

    public GooglePayManager(Activity activity) {
        mActivity = activity;
        mBilling = new InAppBillingManager(activity.getApplicationContext(), "", new InAppBillingManager.OnAppBillingListener() {
            @Override
            public void onInitFinished(boolean result) {
            }

            @Override
            public void onQueryInventoryFinished(boolean result, Inventory inv) {
                for (String sku : new String[]{SKU_SUPER_LIKE, SKU_CANCEL}) {
                    Purchase purchase = result ? inv.getPurchase(sku) : null;
                    if (purchase != null && purchase.hasPurchased()) {
                        sendOrder(purchase);
                    }
                }
            }

            @Override
            public void onPurchaseFinished(boolean result, Purchase purchase) {
                if (result && purchase != null && purchase.hasPurchased()) {
                    sendOrder(purchase);
                }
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
        mBilling.launchPurchaseFlow(mActivity, productType == 1002 ? SKU_SUPER_LIKE : SKU_CANCEL);
    }

    /** True when the result belonged to the store screen. */
    public boolean onBuyActivityResult(int requestCode, int resultCode, Intent data) {
        return mBilling.onActivityResult(requestCode, resultCode, data);
    }

    /** Sends again the paid orders the server has not counted (/snsActApi/buySuperLike, buyCancel). */
    public void syncOrder() {
        for (Purchase purchase : new ArrayList<>(mOrders.values())) {
            sendOrder(purchase);
        }
    }

    private void sendOrder(final Purchase purchase) {
        mOrders.put(purchase.getToken(), purchase);
        UserInfo me = UserManager.getInstance().getMyAccount();
        if (me == null) {
            return;
        }
        final int type = SKU_SUPER_LIKE.equals(purchase.getSku()) ? 1002 : 1003;
        ChallengeAPIService api = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
        Call<UserBaseModel<Boolean>> call = type == 1002
                ? api.buySuperLike(mActivity.getPackageName(), purchase.getSku(), purchase.getToken(), me.uid, UserManager.sign("/snsActApi/buySuperLike"))
                : api.buyCancel(mActivity.getPackageName(), purchase.getSku(), purchase.getToken(), me.uid, UserManager.sign("/snsActApi/buyCancel"));
        call.enqueue(new Callback<UserBaseModel<Boolean>>() {
            @Override
            public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                boolean counted = response.body() != null && response.body().code == 200 && Boolean.TRUE.equals(response.body().data);
                if (counted) {
                    mOrders.remove(purchase.getToken());
                    mBilling.consumeAsync(purchase);
                }
                report(type, counted ? 200 : 303);
            }

            @Override
            public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable throwable) {
                report(type, 303);
            }
        });
    }

    private void report(int type, int result) {
        if (mBuyResultListener != null) {
            mBuyResultListener.onBuyResult(type, result);
        }
    }

    public void destroy() {
        mBilling.destroy();
        mBuyResultListener = null;
    }
}
