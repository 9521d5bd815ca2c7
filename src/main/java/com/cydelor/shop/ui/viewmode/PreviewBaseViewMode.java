/*
 * Drives the preview screen for one shop resource package. It shows a bottom bar that either
 * downloads the package or hands it on for use. The constructor inflates the shared layout, opens
 * a 20 MB disk cache and creates the resource manager. It then reads the package status, so the
 * bar starts in the right state. Clicks on the bar log analytics and either pass the package to
 * the jump listener or start a download. Download callbacks update mBooleanResourceDownloaded and
 * restore the bar, and the click handler reads that flag to choose between use and download.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.melnetor.ads.AdPosition;
import com.melnetor.ads.IAdCondition;
import com.melnetor.ads.RetrofitAdConfigs;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.onevent.OnEvent_2_42;
import com.melnetor.onevent.OnEvent_2_51;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.Downloader;
import com.melnetor.util.LocalizedString;
import com.melnetor.util.ToastUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.DiskLruCache;
import com.cydelor.shop.model.ShopResourceInfoEvent;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.wideget.PreviewBottomProgressView;
import com.cydelor.shop.ui.wideget.ResourceDownloadAdDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class PreviewBaseViewMode extends BaseViewMode implements IAdCondition, ShopResourceJumpListener {
    private static final String TAG = PreviewBaseViewMode.class.getSimpleName();

    // Disk cache
    private static final int DISK_CACHE_SIZE = 20 * 1024 * 1024;
    private static final String DISK_CACHE_SUBDIR = "shop_preview_model";

    protected RelativeLayout mainLayout;
    protected RelativeLayout bottomLayout;
    protected TextView describeText;
    protected TextView titleText;
    protected ImageView backImage;
    protected ImageView useImage;
    protected PreviewBottomProgressView progressView;

    /**
     * Set only from a status check that returned STATUS_DOWNLOADED, or cleared by
     * resetDownloadState; useClickListener reads it to pick use versus download.
     */
    public boolean mBooleanResourceDownloaded = false;

    protected Dialog loadingDialog = null;
    protected DiskLruCache diskCache;
    /**
     * Used by subclasses, for example to load the full preview image.
     */
    protected Downloader downloader = new Downloader();
    protected LinearLayout useLayout = null;

    protected ShopResourcePackageV2 resourcePackage = null;
    protected ShopResourceJumpListener jumpListener = null;

    protected ShopResourceManager resourceManager = null;

    public PreviewBaseViewMode(Activity activity, final ShopResourcePackageV2 resourcePackage) {
        super(activity);

        // An activity that does not implement the listener leaves jumpListener null, and
        // onUseResource then does nothing.
        if (activity instanceof ShopResourceJumpListener) {
            jumpListener = (ShopResourceJumpListener) activity;
        }

        // Disk cache
        diskCache = DiskLruCache.openCache(activity, DiskLruCache.getDiskCacheDir(activity, DISK_CACHE_SUBDIR), DISK_CACHE_SIZE);

        this.resourcePackage = resourcePackage;
        // initControl needs resourcePackage for the title, so the package is stored first. The
        // status refresh comes after resourceManager exists, since it queries it.
        initControl();

        resourceManager = new ShopResourceManager(this.activity.getApplicationContext());
        // A subclass override of exchangeBottomLayout runs here before the subclass constructor
        // body. It acts on the views bound by initControl.
        refreshResourceStatus();
    }

    /**
     * Only the downloading and downloaded states change the bar. Any other status leaves the
     * layout's default state untouched. A download already in progress is picked up again through
     * startDownload without the ad dialog, because that only appears for STATUS_UNDOWNLOAD.
     */
    protected void refreshResourceStatus() {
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
    }

    @Override
    public void resume() {
        super.resume();

        // If ads became unavailable, for instance once isVipAds turns true, the open ad dialog has
        // its cancel-download disabled, is closed and dropped. startDownload can then create a
        // fresh one later.
        if (null != mDialogAds && !canLoadAd()) {
            mDialogAds.enableCancelDownload(false);
            if (mDialogAds.isShowing()) {
                mDialogAds.dismiss();
            }
            mDialogAds = null;
        }
    }

    private void initControl() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_preview_base, null);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl_preview_base_main);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_preview_base_bottom);
        describeText = (TextView) rootView.findViewById(R.id.tv_preview_base_describe);
        progressView = (PreviewBottomProgressView) rootView.findViewById(R.id.progress_preview_bottom_downloading);
        backImage = (ImageView)rootView.findViewById(R.id.iv_preview_base_back);
        titleText = (TextView)rootView.findViewById(R.id.tv_preview_base_title);
        useImage = (ImageView) rootView.findViewById(R.id.use_image);
        useLayout = (LinearLayout) rootView.findViewById(R.id.preview_use_ll);

        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                activity.finish();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backImage.setBackgroundResource(R.drawable.ripper_round_shop_bg);
        }

        titleText.setText(resourcePackage.getTitle());
        useLayout.setOnClickListener(useClickListener);
    }

    /**
     * The analytics map holds two keys, "category" and the category name itself. That second key's
     * value is the title for collage-ex packages and the event name for every other category.
     */
    protected View.OnClickListener useClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Map<String, String> values = new HashMap<String, String>();
            String category = OnEvent_2_61.getCategoryStringById(resourcePackage.getCategory());
            values.put("category", category);
            values.put(category, (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? resourcePackage.getTitle() : resourcePackage.getEventname()));

            // A sticker download logs an extra event carrying its id before the generic download
            // click. Every download here starts as STATUS_UNDOWNLOAD, so it may bring up the ad
            // dialog.
            if (mBooleanResourceDownloaded) {
                OnEvent_2_61.onEventWithArgs(activity, "shop_detail_use_click", values);
                onUseResource(resourcePackage);
            } else {
                if(resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
                    OnEvent_2_51.onEventWithArgs(activity, "shop_sticker_detail_download", "sticker_id", resourcePackage.getId()+"");
                }
                OnEvent_2_61.onEventWithArgs(activity, "shop_detail_download_click", values);
                startDownload(ShopResourceManager.STATUS_UNDOWNLOAD);
            }

        }
    };

    @Override
    public void onUseResource(ShopResourcePackageV2 resourcePackage) {
        if (null != jumpListener) {
            jumpListener.onUseResource(resourcePackage);
        }
    }

    @Override
    public boolean isResourceLocked(ShopResourcePackageV2 resourcePackage) {
        return false;
    }

    @Override
    public void unLockResource(ShopResourcePackageV2 resourcePackage, OnBoolResultListener listener) {

    }

    protected void startDownload(int downloadState) {
        describeText.setText(R.string.preview_bottom_downloading);
        // Color.alpha(0) yields 0, so the background becomes fully transparent while the progress
        // view is in use.
        useLayout.setBackgroundColor(Color.alpha(0));
        // A no-op listener keeps repeated taps from starting a second download.
        // exchangeBottomLayout puts useClickListener back.
        useLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        progressView.reset();
        boolean needAds = false;
        if (canLoadAd()) {
            // needAds stays false when canLoadAd is false. The dialog is shown only for a fresh
            // download, when ads are not switched off for this position and no ad dialog is
            // already showing.
            needAds = !RetrofitAdConfigs.getInstance().isAdOff(AdPosition.SHOP_RESOURCE_DOWNLOAD);
            if (downloadState == ShopResourceManager.STATUS_UNDOWNLOAD
                    && needAds && (mDialogAds == null || !mDialogAds.isShowing())) {
                // Ads enabled: show the download ad dialog
                mDialogAds = new ResourceDownloadAdDialog(activity, resourcePackage, PreviewBaseViewMode.this);
                mDialogAds.show();
                if (CommonUtil.DEBUG) {
                    Log.e("ShopPreview", "PreviewBaseViewMode mDialogAds.show()");
                }
            }
        }

        // Captured once, so onDownloading keeps the same visibility choice. The inline progress
        // bar shows only when there is no ad dialog. That dialog gets its own listener through the
        // third argument.
        final boolean progressVisible = (null == mDialogAds);
        progressView.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        resourceManager.downloadResourcePackage(resourcePackage, needAds,
                (null == mDialogAds ? null : mDialogAds.getResourceDownloadListener()),
                new ResourceDownloadListener() {
                    @Override
                    public void onDownloadSucceed() {
                        // The state is re-read from the manager rather than assumed, so the bar
                        // only switches to "use" if the manager now reports STATUS_DOWNLOADED.
                        mBooleanResourceDownloaded = isReousrceDownloaded(resourcePackage);
                        ResourceOrder.add(resourcePackage.getCategory(),(resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? resourcePackage.getTitle() : resourcePackage.getEventname()));
                        exchangeBottomLayout(mBooleanResourceDownloaded);

                        if (resourcePackage != null) {
                            reportDownloadSuccess(resourcePackage);
                            if (CommonUtil.DEBUG) {
                                Log.e("ShopPreview", "previewbaseviewmode downloadResource onDownloadSucceed");
                            }
                            // The posted name matches the category rule. Collage-ex packages use
                            // their localized description and the others use their event name.
                            EventBus.getDefault().post(new ShopResourceInfoEvent(ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY).setCategory(resourcePackage.getCategory()).
                                        setResourceName(resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? (new LocalizedString(resourcePackage.getDescription()).getString()) : resourcePackage.getEventname()));
                        }
                    }

                    @Override
                    public void onDownloadFailed(String errorMsg) {
                        resetDownloadState();
                        // A failure message equal to "Cancelled" restores the bar silently. Any
                        // other message also shows a short toast.
                        if(!errorMsg.equals("Cancelled")){
                            ToastUtil.showShortToast(activity, R.string.download_fail);
                        }
                    }

                    @Override
                    public void onDownloading(int progress) {
                        progressView.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
                        progressView.updateProgress(progress);
                    }

                    @Override
                    public void onDownloadCanceled() {
                        resetDownloadState();
                    }
                });
    }

    protected void resetDownloadState() {
        // Download callbacks may arrive off the main thread, so the reset is moved onto the UI
        // thread. With a null activity the off-thread case does nothing.
        if (Util.isOnMainThread()) {
            mBooleanResourceDownloaded = false;
            exchangeBottomLayout(mBooleanResourceDownloaded);
        } else {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBooleanResourceDownloaded = false;
                        exchangeBottomLayout(mBooleanResourceDownloaded);
                    }
                });
            }
        }
    }

    protected void reportDownloadSuccess(ShopResourcePackageV2 pkg) {
        if (pkg != null) {
            Map<String, String> map = new HashMap<String, String>();
            // Both values start as "none". A category outside the four listed keeps the "none"
            // key, and an exception from getId keeps the "none" id. Example: a sticker with id 42
            // sends {"sticker": "42"}, while an unlisted category with id 7 sends {"none": "7"}.
            String typeName = "none";
            String pkgId = "none";
            try {
                pkgId = String.valueOf(pkg.getId());
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            switch (pkg.getCategory()) {
                case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                    typeName = "filter";
                    break;

                case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                    typeName = "sticker";
                    break;

                case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                    typeName = "collage";
                    break;

                case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                    typeName = "makeup";
                    break;

                default:
                    break;
            }

            map.put(typeName, pkgId);
            OnEvent_2_42.onEventWithArgs(activity.getApplicationContext(), "shop_material_download_success", map);
        }

    }

    /**
     * True only when the manager reports STATUS_DOWNLOADED; every other status gives false.
     */
    public boolean isReousrceDownloaded(ShopResourcePackageV2 resourcePackage) {
        int downloadState = resourceManager.getShopResourceStatus(activity, resourcePackage);
        switch (downloadState) {
            case ShopResourceManager.STATUS_DOWNLOADED:
                return true;
        }
        return false;
    }

    public void exchangeBottomLayout(boolean isDownloaded) {
        // Restores the real click listener that startDownload swapped out and hides the progress
        // view. The downloaded flag then picks the use-style or download-style background and
        // text.
        useLayout.setOnClickListener(useClickListener);
        progressView.setVisibility(View.GONE);
        useImage.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        if (isDownloaded) {
            useLayout.setBackgroundResource(R.drawable.filter_delete_bk);
            describeText.setText(R.string.preview_bottom_use_it);
        } else {
            describeText.setText(R.string.preview_bottom_download);
            useLayout.setBackgroundResource(R.drawable.preview_unlock_bottom_selector);
        }
    }

    @Override
    public boolean canLoadAd() {
        return !AppConfig.getInstance().isVipAds();
    }

    @Override
    public boolean canShowAd() {
        return !AppConfig.getInstance().isVipAds();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    protected void showLoadingDialog() {
        // Dialogs must be created on the UI thread. Off-thread callers post the work with
        // runOnUiThread, so the loadingDialog field is set only when that runnable runs.
        if (Util.isOnMainThread()) {
            loadingDialog = NoticeDialog.showLoadingDlg(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = NoticeDialog.showLoadingDlg(activity);
                }
            });
        }
    }

    protected void dismissLoadingDialog() {
        // The dismiss is posted the same way, and the null and showing checks run on the UI thread
        // at that time.
        if (Util.isOnMainThread()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }
}
