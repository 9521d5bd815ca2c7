package com.cydelor.shop.ui.adapter;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * EventBus event: a locked package was downloaded, so it stays unlocked.
 */
public class UnLockEvent {
    private final ShopResourcePackageV2 mShopResourcePackageV2;

    public UnLockEvent(ShopResourcePackageV2 shopResourcePackageV2) {
        mShopResourcePackageV2 = shopResourcePackageV2;
    }

    public ShopResourcePackageV2 getShopResourcePackageV2() {
        return mShopResourcePackageV2;
    }
}
