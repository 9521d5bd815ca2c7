/*
 * Previews a collage-ex package by replacing the base bottom bar with its own layout and pointing
 * the base class's view fields at the new views. The inherited download flow, startDownload and
 * useClickListener then drive the new bar. Content and bar are offset by screen-width bands, and
 * the index image is loaded behind a loading dialog. The loaded bitmap is shown as is, and a
 * center crop of it, blurred and faded to white at the bottom, is shown as the backdrop. The base
 * constructor's status refresh has already acted on the removed bar, so initViews reads the status
 * again.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.util.BitmapUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.Downloader;
import com.melnetor.util.ScreenSizeUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.wideget.PreviewBottomProgressView;

public class PreviewCollageExViewMode extends PreviewBaseViewMode {
    private ImageView mIvBlur = null;
    private ImageView mIvContentBg = null;
    private ImageView mIvContent = null;

    private Dialog mLoadingDialog = null;

    /**
     * Width over height of the blur view. The height is the screen width plus 13 dp, so the ratio
     * is below 1 whenever 13 dp maps to at least one pixel.
     */
    private float mBlurRatio = 1.0f;

    public PreviewCollageExViewMode(Activity activity, ShopResourcePackageV2 pkg) {
        super(activity, pkg);
        initViews();
    }

    protected void initViews() {
        // Remove original exchange layout
        bottomLayout.removeAllViews();
        // The old bar's children and the bar itself are removed before the collage layout is
        // inflated into mainLayout.
        mainLayout.removeView(bottomLayout);
        View.inflate(activity, R.layout.main_rl_preview_collageex, mainLayout);

        mIvBlur = (ImageView) mainLayout.findViewById(R.id.iv_blur);
        ViewGroup.LayoutParams lp = mIvBlur.getLayoutParams();
        lp.width = ScreenSizeUtil.getScreenWidth();
        lp.height = ScreenSizeUtil.getScreenWidth() + DensityUtil.dip2px(activity, 13);
        // Example: with a 1080 px screen and 13 dp at 39 px, the view is 1080x1119 and the ratio
        // is about 0.965.
        mBlurRatio = 1.0f * lp.width / lp.height;

        mIvBlur.setLayoutParams(lp);

        mIvContentBg = (ImageView) mainLayout.findViewById(R.id.iv_content_bg);
        mIvContent = (ImageView) mainLayout.findViewById(R.id.iv_content);

        // bottom layout, use/download
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_preview_collageex_bottom);
        describeText = (TextView) bottomLayout.findViewById(R.id.tv_preview_base_describe);
        progressView = (PreviewBottomProgressView) bottomLayout.findViewById(R.id.progress_preview_bottom_downloading);
        progressView.setRoundCorners(DensityUtil.dip2px(activity, 5));
        useImage = (ImageView) bottomLayout.findViewById(R.id.use_image);
        useLayout = (LinearLayout) bottomLayout.findViewById(R.id.preview_use_ll);
        useLayout.setOnClickListener(useClickListener);

        titleText.setText(null);

        initTopMargin();

        // Repeated because the status refresh in the base constructor set up views that are no
        // longer attached.
        int downloadState = resourceManager.getShopResourceStatus(activity, resourcePackage);
        switch (downloadState) {
        case ShopResourceManager.STATUS_DOWNLOADING:
            startDownload(downloadState);
            break;

        case ShopResourceManager.STATUS_DOWNLOADED:
            mBooleanResourceDownloaded = isReousrceDownloaded(resourcePackage);
            exchangeBottomLayout(mBooleanResourceDownloaded);
            break;
        }

        // The callback is ignored unless its url matches the current index image url. A null
        // bitmap still dismisses the loading dialog and leaves the image empty. With no url
        // nothing loads, so no loading dialog is shown.
        if (!TextUtils.isEmpty(resourcePackage.getIndexImgUrl())) {
            // Load fullview image
            showLoading();
            downloader.loadBitmap(activity.getApplicationContext(), resourcePackage.getIndexImgUrl(), new Downloader.CallBack() {
                public void onCallback(Bitmap bitmap, String url) {
                    if (resourcePackage.getIndexImgUrl().equals(url)) {
                        setImageBitmap(bitmap);
                        dismissLoading();
                    }
                }
            });
        }
    }

    /**
     * Margins come from three width bands: below 720 px, above 1080 px, and 720 to 1080 inclusive.
     * A 1080 px screen therefore gets 42 dp and 375 dp.
     */
    private void initTopMargin() {
        RelativeLayout.LayoutParams lpBg = (RelativeLayout.LayoutParams) mIvContentBg.getLayoutParams();
        RelativeLayout.LayoutParams lpBottom = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();

        int width = ScreenSizeUtil.getScreenWidth();
        if (width < 720) {
            lpBg.topMargin = DensityUtil.dip2px(activity, 25);
            lpBottom.topMargin = DensityUtil.dip2px(activity, 325);
        } else if (width > 1080) {
            lpBg.topMargin = DensityUtil.dip2px(activity, 65);
            lpBottom.topMargin = DensityUtil.dip2px(activity, 430);
        } else { // 720 - 1080
            lpBg.topMargin = DensityUtil.dip2px(activity, 42);
            lpBottom.topMargin = DensityUtil.dip2px(activity, 375);
        }

        mIvContentBg.setLayoutParams(lpBg);
        bottomLayout.setLayoutParams(lpBottom);
    }

    @Override
    public void exchangeBottomLayout(boolean isDownloaded) {
        useLayout.setOnClickListener(useClickListener);
        progressView.setVisibility(View.GONE);
        useImage.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        if (isDownloaded) {
            useLayout.setBackgroundResource(R.drawable.shoppreview_use_bottom_style_v2_selector);
            describeText.setText(com.cydelor.shop.R.string.preview_bottom_use_it);
        } else {
            describeText.setText(R.string.preview_bottom_download);
            useLayout.setBackgroundResource(R.drawable.shoppreview_unlock_bottom_style_v2_selector);
        }
    }

    private void showLoading() {
        // Show loading
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            if (activity == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            } else if (activity.isFinishing()) {
                return;
            }

            Dialog alertDialog = new Dialog(activity, R.style.Theme_dialog);

            alertDialog.setContentView(R.layout.camera_panel_progress);
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is kept even when show() throws, so dismissLoading and destroy can still
            // find it.
            mLoadingDialog = alertDialog;
        }
    }

    private void dismissLoading() {
        // Dismiss loading
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            } else if (activity.isFinishing()) {
                return;
            }

            try {
                mLoadingDialog.dismiss();
                // The field is cleared only after a dismiss that did not throw.
                mLoadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setImageBitmap(Bitmap bitmap) {
        // A null bitmap leaves both images unchanged. Otherwise the sharp image is set and the
        // blurred copy goes behind it at 75% opacity.
        if (bitmap != null) {
            mIvContent.setImageBitmap(bitmap);

            Bitmap blurBmp = createBlurBmp(bitmap);
            if (blurBmp != null && !blurBmp.isRecycled()) {
                mIvBlur.setImageBitmap(blurBmp);
                mIvBlur.setAlpha(0.75f);
            }
        }
    }

    private Bitmap createBlurBmp(Bitmap src) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // The crop keeps the middle three quarters of each side and drops an eighth from every
        // edge.
        int srcCenterWidth = srcWidth * 3 / 4;
        int srcCenterHeight = srcHeight * 3 / 4;

        // With a ratio below 1 bmpHeight exceeds srcCenterWidth.
        // Example: an 800x800 source gives a 600x600 crop, bmpHeight 621 and leaveBmpHeight 21, so
        // the bitmap is 600x621.
        int bmpHeight = (int) (srcCenterWidth / mBlurRatio);
        int dstHeight = srcCenterHeight;
        int leaveBmpHeight = bmpHeight - dstHeight;

        // Create a new mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(srcCenterWidth, dstHeight + leaveBmpHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The gradient runs across the whitened strip below, 3 × leaveBmpHeight tall: from
        // transparent at its top to opaque white at the bitmap's bottom.
        LinearGradient linearGradient = new LinearGradient(
                0, dstHeight - leaveBmpHeight * 2,
                0, bmpHeight,
                0, 0xFFFFFFFF,
                Shader.TileMode.CLAMP);

        paint.setShader(linearGradient);
        Canvas canvas = new Canvas(bitmap);

        // For the 800x800 example this is the square from 100 to 700 on both axes, drawn into the
        // 600x600 top of the new bitmap.
        Rect srcRect = new Rect((srcWidth / 8), (srcHeight / 8), (srcWidth * 7 / 8), (srcHeight * 7 / 8));
        Rect rect = new Rect(0, 0, srcCenterWidth, dstHeight);
        canvas.drawBitmap(src, srcRect, rect, null);
        // In the example the strip covers rows 558 to 621 and fades to white across them.
        canvas.drawRect(0, dstHeight - leaveBmpHeight * 2, srcCenterWidth, bmpHeight, paint);

        // Blurs with radius 8 through BitmapUtil, then recycles the intermediate bitmap it was
        // made from.
        Bitmap blurBitmap = BitmapUtil.fastNoMaskblur(activity, bitmap, 8);

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return blurBitmap;
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        // dismissLoading gives up once the activity is destroyed; the dialog goes with it here.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.destroy();
    }
}
