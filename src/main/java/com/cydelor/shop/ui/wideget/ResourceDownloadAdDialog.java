/*
 * A Dialog that shows a package title, a progress bar with percent text and, when adCondition
 * allows, a native ad bound in show. The downloadListener handed out by
 * getResourceDownloadListener updates the progress and closes the dialog on failure, success or
 * cancellation. The cancel listener turns a cancel into the cancelled flag that
 * ensureCancelDownload reports, but only while cancelEnabled is true. The dismiss listener clears
 * the slot's view binder and clears BaseViewMode.mDialogAds if it still points at this dialog.
 */
package com.cydelor.shop.ui.wideget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydelor.ad.nativead.ViewBinder;
import com.melnetor.ads.AdPosition;
import com.melnetor.ads.IAdCondition;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.ads.shop.ResourceDownloadAds;
import com.melnetor.base.ResourceDownloadListener;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.viewmode.BaseViewMode;

/**
 * Shown while a package downloads: the native ad of slot 332 (when the condition allows it) and
 * the download progress, fed by getResourceDownloadListener(). It closes when the download ends.
 * Closing it by hand (close button, back) cancels the download unless enableCancelDownload(false).
 */
public class ResourceDownloadAdDialog extends Dialog {
    /**
     * The ad slot used both to bind the view and to clear it on dismiss.
     */
    private static final int SLOT = AdPosition.SHOP_RESOURCE_DOWNLOAD;

    private final Activity activity;
    private final IAdCondition adCondition;
    private final ProgressBar progressBar;
    private final TextView progressText;
    /**
     * Read only when a cancel fires; set to false, a manual close leaves the download running.
     */
    private boolean cancelEnabled = true;
    /**
     * Set once by the cancel listener and never reset.
     */
    private boolean cancelled = false;

    private final ResourceDownloadListener downloadListener = new ResourceDownloadListener() {
        @Override
        public void onDownloading(int percent) {
            progressBar.setProgress(percent);
            // The percent is shown as given, without clamping.
            progressText.setText(percent + "%");
        }

        @Override
        public void onDownloadFailed(String reason) {
            close();
        }

        @Override
        public void onDownloadSucceed() {
            close();
        }

        @Override
        public void onDownloadCanceled() {
            close();
        }

        @Override
        public boolean ensureCancelDownload() {
            // True only after a cancel that happened while cancelEnabled was true.
            return cancelled;
        }
    };

    public ResourceDownloadAdDialog(Activity activity, ShopResourcePackageV2 pkg, IAdCondition adCondition) {
        super(activity, R.style.Theme_dialog);
        // The owner activity lets BaseViewMode.destroy find out whether this dialog belongs to the
        // screen being destroyed.
        setOwnerActivity(activity);
        this.activity = activity;
        this.adCondition = adCondition;
        setContentView(R.layout.dialog_resource_download_ad);
        ((TextView) findViewById(R.id.tv_download_ad_title)).setText(pkg.getTitle());
        progressBar = (ProgressBar) findViewById(R.id.pb_download_ad);
        progressText = (TextView) findViewById(R.id.tv_download_ad_progress);
        findViewById(R.id.tv_download_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss() so the cancel listener runs and records the
                // cancel before the dialog goes away.
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Copies cancelEnabled as it is at the moment of the cancel.
                cancelled = cancelEnabled;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NativeAdsFactory.clearViewBinder(SLOT);
                // Identity check, so a newer dialog already stored in mDialogAds is left in place.
                if (BaseViewMode.mDialogAds == ResourceDownloadAdDialog.this) {
                    BaseViewMode.mDialogAds = null;
                }
            }
        });
    }

    /** The ad is bound when shown; a fresh one is asked for unless one waits unused. */
    @Override
    public void show() {
        super.show();
        // With no condition, or one that forbids ads, the dialog still shows the progress, without
        // an ad.
        if (adCondition == null || !adCondition.canShowAd()) {
            return;
        }
        if (adCondition.canLoadAd()) {
            // A fresh ad is requested only when canLoadAd allows it.
            ResourceDownloadAds.preLoad(activity);
        }
        final View adView = findViewById(R.id.rl_download_ad);
        ViewBinder binder = new ViewBinder.Builder(adView)
                .setActivity(activity)
                .titleId(R.id.native_title)
                .iconImageId(R.id.native_icon)
                .mainLayoutId(R.id.native_coverImage)
                .textId(R.id.native_description)
                .callToActionId(R.id.native_titleForAdButton)
                .privacyInfoLayoutId(R.id.fb_adchoicesrootview)
                .build();
        // The ad view is made visible only when render fires.
        NativeAdsFactory.setViewBinder(SLOT, binder, new NativeAdsFactory.AdsListener() {
            @Override
            public void render() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClicked() {
            }
        });
    }

    public void enableCancelDownload(boolean enable) {
        cancelEnabled = enable;
    }

    public ResourceDownloadListener getResourceDownloadListener() {
        return downloadListener;
    }

    private void close() {
        // A listener call after the dialog is gone, or while the activity is finishing, does
        // nothing.
        if (isShowing() && !activity.isFinishing()) {
            dismiss();
        }
    }
}
