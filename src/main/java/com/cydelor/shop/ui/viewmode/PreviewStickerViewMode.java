/*
 * Sticker-package preview with no behavior of its own; PreviewImageViewMode's constructor inflates
 * the image layout and loads the package's picture.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * Preview of a sticker package (PreviewActivity).
 */
public class PreviewStickerViewMode extends PreviewImageViewMode {

    public PreviewStickerViewMode(Activity activity, ShopResourcePackageV2 pkg) {
        super(activity, pkg);
    }
}
