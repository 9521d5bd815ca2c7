/*
 * Callbacks to check whether a package is locked, use it, and unlock it, with the unlock outcome
 * reported through OnBoolResultListener.
 */
package com.cydelor.shop.model;

import com.melnetor.base.OnBoolResultListener;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public interface ShopResourceJumpListener {

    boolean isResourceLocked(ShopResourcePackageV2 resourcePackageV2);

    void onUseResource(ShopResourcePackageV2 resourcePackageV2);

    void unLockResource(ShopResourcePackageV2 resourcePackageV2, OnBoolResultListener onBoolResultListener);
}
