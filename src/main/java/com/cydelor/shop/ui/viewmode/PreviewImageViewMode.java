package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.util.Downloader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * Preview of a filter, sticker or makeup package: its preview image (imgurl, else the grid's
 * indexImgUrl) above the base bottom bar, with the loading dialog until it arrives.
 */
abstract class PreviewImageViewMode extends PreviewBaseViewMode {
    protected ImageView previewImage;

    PreviewImageViewMode(Activity activity, ShopResourcePackageV2 pkg) {
        super(activity, pkg);
        View.inflate(activity, R.layout.main_rl_preview_image, mainLayout);
        previewImage = (ImageView) mainLayout.findViewById(R.id.iv_preview_image);

        final String imageUrl = TextUtils.isEmpty(pkg.getImgurl()) ? pkg.getIndexImgUrl() : pkg.getImgurl();
        if (!TextUtils.isEmpty(imageUrl)) {
            showLoadingDialog();
            downloader.loadBitmap(activity.getApplicationContext(), imageUrl, new Downloader.CallBack() {
                @Override
                public void onCallback(Bitmap bitmap, String url) {
                    previewImage.setImageBitmap(bitmap);
                    dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        dismissLoadingDialog();
    }
}
