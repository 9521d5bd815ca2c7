package com.cydelor.shop.extension.view;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/**
 * What the shop presenters hand to the screens that show their lists.
 */
public interface IShopViews {

    interface IShopResourceRecommendView {
        /** packages is null when there is nothing to show for the category. */
        void onShopResourceInfoAttached(List<ShopResourcePackageV2> packages, int category);
    }
}
