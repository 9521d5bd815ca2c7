package com.cydelor.shop.ui.adapter;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * EventBus event: an installed package was deleted, so its lock comes back.
 */
public class ClearLock {
    private final ShopResourcePackageV2 mShopResourcePackageV2;

    public ClearLock(ShopResourcePackageV2 shopResourcePackageV2) {
        mShopResourcePackageV2 = shopResourcePackageV2;
    }

    public ShopResourcePackageV2 getShopResourcePackageV2() {
        return mShopResourcePackageV2;
    }
}
