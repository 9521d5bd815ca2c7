/*
 * Lays out shop resource packages as a two-column grid of cards and runs each card's download life
 * cycle. Binding fills the picture, title, corner tag and status icon from the package and from
 * ShopResourceManager's download status. Taps on the picture or the status icon go to
 * clickItemLogic, which uses the resource, opens the preview screen, asks the hosting activity to
 * unlock it, or starts a download. Downloads go through downloadShopResourcePackageV2, which may
 * first show an ad dialog held in the static BaseViewMode.mDialogAds, shared beyond this adapter.
 * Its callbacks update the card and post EventBus events, and whether ads are allowed comes from
 * AppConfig's VIP flag.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.melnetor.util.CommonUtil;
import com.melnetor.util.Downloader;
import com.melnetor.util.LocalizedString;
import com.melnetor.util.ScreenSizeUtil;
import com.melnetor.util.ToastUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.Constant;
import com.cydelor.shop.model.ShopResourceInfoEvent;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.viewmode.BaseViewMode;
import com.cydelor.shop.ui.wideget.ResourceDownloadAdDialog;
import com.cydelor.shop.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * The adapter passes itself as the third argument to the ad dialog, but its own lock methods are
 * no-ops. Real lock checks, unlocking and resource use all go to jumpListener, the hosting
 * activity.
 */
public class ResourceAdapter extends RecyclerView.Adapter implements IAdCondition, ShopResourceJumpListener {
    /**
     * Sizes its views from the outer itemWidth, which the adapter constructor sets before any
     * holder can be created.
     */
    class ResourceViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvImage = null;
        public TextView mTvTxtName = null;
        public ImageView mIvTag = null;
        public ImageView mIvStatus = null;
        public ProgressBar mProgressBar = null;
        public View mImageLayout = null;
        public View mViewSpliteLine = null;//分割线

        public ResourceViewHolder(View itemView) {
            super(itemView);

            mImageLayout = itemView.findViewById(R.id.rl_image_layout);
            mViewSpliteLine = itemView.findViewById(R.id.view_line_splite);

            ViewGroup.LayoutParams layoutparams = mImageLayout.getLayoutParams();
            // The image area starts as a square of itemWidth on both sides. onBindViewHolder
            // resets it on every bind because makeup cards are taller.
            layoutparams.width = layoutparams.height = itemWidth;
            mImageLayout.setLayoutParams(layoutparams);

            mTvTxtName = (TextView) itemView.findViewById(R.id.tv_txtName);
            layoutparams = mTvTxtName.getLayoutParams();
            layoutparams.width = itemWidth;
            // Caption height scales with width at 35:165, so an itemWidth of 495 gives a height of
            // 105 px.
            layoutparams.height = itemWidth * 35 / 165;
            mTvTxtName.setLayoutParams(layoutparams);
            mIvImage = ((ImageView) itemView.findViewById(R.id.iv_image));
            mIvTag = ((ImageView) itemView.findViewById(R.id.iv_tag));
            mIvStatus = ((ImageView) itemView.findViewById(R.id.iv_resourece_status));
            mProgressBar = ((ProgressBar) itemView.findViewById(R.id.progress));
        }
    }

    /**
     * Background colours shown behind the picture until the thumbnail bitmap arrives or when there
     * is none.
     */
    protected int[] placeholderColors = new int[]{
            Color.parseColor("#d0e8da"), Color.parseColor("#92d8d0"),Color.parseColor("#e4bf88"),
            Color.parseColor("#f9d9a6"),Color.parseColor("#fccbc6"),Color.parseColor("#bdcee0"),
    };

    protected Activity activity = null;
    protected boolean isBusy = false;
    protected LayoutInflater inflater = null;

    /**
     * The adapter's own list. The constructor and updateData replace its contents, so later
     * changes to the caller's list are not seen until updateData is called again.
     */
    protected List<ShopResourcePackageV2> packages = new ArrayList<>();

    protected ShopResourceManager resourceManager = null;
    protected ShopResourceJumpListener jumpListener = null;
    /**
     * One Downloader serves thumbnail loads for every card.
     */
    protected Downloader downloader = new Downloader();
    /**
     * Gap in pixels, read from a dimension resource. It feeds both itemWidth and the margins set
     * by getItemDecoration.
     */
    protected int itemSpace = 0;
    protected int itemWidth = 0;

    public ResourceAdapter(Activity activity, List<ShopResourcePackageV2> packages) {
        this.activity = activity;
        // Only an activity that implements the interface can answer lock checks, unlock resources
        // and use them. Otherwise jumpListener stays null and every call guarded by it is skipped.
        if (activity instanceof ShopResourceJumpListener) {
            this.jumpListener = (ShopResourceJumpListener) activity;
        }
        this.inflater = LayoutInflater.from(activity);
        if (packages != null) {
            this.packages.clear();
            this.packages.addAll(packages);
        }

        this.resourceManager = new ShopResourceManager(activity.getApplicationContext());

        itemSpace = (int)activity.getResources().getDimension(R.dimen.dimen_shop_category_adpateritem_spaceitem);
        // Two columns share the screen with three gaps: left edge, middle and right edge. For
        // example, screen 1080 and itemSpace 30 give (1080 - 90) / 2 = 495.
        itemWidth = (ScreenSizeUtil.getScreenWidth() - itemSpace*3)/2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_shop_resource_item, null);
        return new ResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ResourceViewHolder resourceViewHolder = (ResourceViewHolder)holder;

        final ShopResourcePackageV2 shopResourcePackage = packages.get(position);
        // Collage packages hide the title and separator line, while every other category shows the
        // title. Both branches set visibility because holders are recycled across categories.
        if (shopResourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
            resourceViewHolder.mViewSpliteLine.setVisibility(View.GONE);
            resourceViewHolder.mTvTxtName.setVisibility(View.GONE);
        } else {
            resourceViewHolder.mViewSpliteLine.setVisibility(View.VISIBLE);
            resourceViewHolder.mTvTxtName.setVisibility(View.VISIBLE);
            resourceViewHolder.mTvTxtName.setText(shopResourcePackage.getTitle());
        }

        int colorIndex = new Random().nextInt(placeholderColors.length - 1);
        resourceViewHolder.mIvImage.setBackgroundColor(placeholderColors[colorIndex]);

        if (!TextUtils.isEmpty(shopResourcePackage.getIndexImgUrl())) {
            //加载图片
            resourceViewHolder.mIvImage.setImageBitmap(null);
            // Tags the view with the URL so the callback sets the bitmap only if this holder still
            // shows the same package after being recycled.
            resourceViewHolder.mIvImage.setTag(shopResourcePackage.getIndexImgUrl());
            downloader.loadBitmap(activity.getApplicationContext(),shopResourcePackage.getIndexImgUrl(), new Downloader.CallBack() {
                @Override
                public void onCallback(Bitmap bitmap, String url) {
                    if (url.equals(resourceViewHolder.mIvImage.getTag())) {
                        resourceViewHolder.mIvImage.setImageBitmap(bitmap);
                    }
                }
            });

        } else {
            // A recycled cell drops the previous item's picture, and its late callback.
            resourceViewHolder.mIvImage.setImageBitmap(null);
            resourceViewHolder.mIvImage.setTag(null);
        }

        //刷新处理
        refreshTagUI(resourceViewHolder, shopResourcePackage);
        // Runs after refreshTagUI because the downloaded case here hides the tag again, overriding
        // whatever refreshTagUI chose.
        refreshUiStatus(resourceViewHolder, shopResourcePackage);

        ViewGroup.LayoutParams layoutParams = resourceViewHolder.mImageLayout.getLayoutParams();
        // Makeup gets a 3:4 portrait box, so width 495 gives height 660. Other categories stay
        // square.
        if(shopResourcePackage.getCategory() != ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
            layoutParams.width = layoutParams.height = itemWidth;//正方体
        } else {
            layoutParams.width = itemWidth;//长方体
            layoutParams.height = itemWidth*4/3;
        }

        resourceViewHolder.mImageLayout.setLayoutParams(layoutParams);

    }

    /**
     * 刷新标签
     */
    private void refreshTagUI(final ResourceViewHolder holder, final ShopResourcePackageV2 resourcePackage) {
        // Tag priority is lock first, then paid, then tip kind. A tip kind of 2 picks the "new"
        // drawable, 1 picks the "hot" drawable, and any other value hides the tag.
        int tipKind = resourcePackage.getShopTipType();
        if (resourcePackage.isResourceLocked()) {
            //依赖jumplistner
            if (jumpListener != null && jumpListener.isResourceLocked(resourcePackage)) {
                holder.mIvTag.setImageResource(R.drawable.ic_shop_resourcetag_lock);
                holder.mIvTag.setVisibility(View.VISIBLE);
            } else {
                holder.mIvTag.setVisibility(View.GONE);
            }
        } else if (resourcePackage.isResourceConsumption()) {
            // Paid packages keep the pay tag until the manager reports them downloaded.
            int downloadState = ResourceUtil.isResourceDownloaded(activity, resourcePackage);
            if (downloadState != ShopResourceManager.STATUS_DOWNLOADED) {
                holder.mIvTag.setImageResource(R.drawable.ic_shop_resourcetag_pay);//付费资源
                holder.mIvTag.setVisibility(View.VISIBLE);
            } else {
                holder.mIvTag.setVisibility(View.GONE);
            }

        } else if (tipKind == 2) {
            holder.mIvTag.setImageResource(R.drawable.ic_shop_resourcetag_new);
            holder.mIvTag.setVisibility(View.VISIBLE);
        } else if (tipKind == 1) {
            holder.mIvTag.setImageResource(R.drawable.ic_shop_resourcetag_hot);
            holder.mIvTag.setVisibility(View.VISIBLE);
        } else {
            holder.mIvTag.setVisibility(View.GONE);
        }
    }

    private void refreshUiStatus(final ResourceViewHolder holder, final ShopResourcePackageV2 resourcePackage) {
        // Status is read fresh from ShopResourceManager on every bind and every call from a click.
        int status = resourceManager.getShopResourceStatus(activity, resourcePackage);
        // Once ads are no longer allowed, an existing shared ad dialog has cancelling turned off,
        // is dismissed if showing, and the static reference is cleared.
        if (BaseViewMode.mDialogAds != null && !canLoadAd()) {
            BaseViewMode.mDialogAds.enableCancelDownload(false);
            if (BaseViewMode.mDialogAds.isShowing()) {
                BaseViewMode.mDialogAds.dismiss();
            }
            BaseViewMode.mDialogAds = null;

        }
        // While an ad dialog exists, the card's own progress bar stays hidden in the downloading
        // state.
        boolean canShowAds = (BaseViewMode.mDialogAds == null);
        // 状态：0 未下载，1 下载中，2 已下载
        switch (status) {
            case ShopResourceManager.STATUS_DOWNLOADED:
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mIvStatus.setVisibility(View.VISIBLE);
                holder.mIvStatus.setImageResource(R.drawable.ic_shop_downloaded_selector);
                holder.mIvTag.setVisibility(View.GONE);
                break;
            case ShopResourceManager.STATUS_UNDOWNLOAD:
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mIvStatus.setVisibility(View.VISIBLE);
                holder.mIvStatus.setImageResource(R.drawable.ic_shop_undownload_selector);
                break;
            case ShopResourceManager.STATUS_DOWNLOADING:
                holder.mProgressBar.setVisibility(canShowAds ? View.VISIBLE:View.GONE);
                holder.mIvStatus.setVisibility(View.GONE);
                // A card bound while its package is downloading calls the download method again
                // with this holder, so that call's callbacks update the view now shown. Because
                // the status is DOWNLOADING, no ad dialog is opened here.
                downloadShopResourcePackageV2(status,holder,resourcePackage);
                break;
        }
        // One listener serves both views. The clicked view's id tells picture taps apart from
        // status-button taps.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //按图片，按按钮的处理
                clickItemLogic(view.getId() == R.id.iv_image, holder, resourcePackage);
            }
        };
        holder.mIvImage.setOnClickListener(listener);
        holder.mIvStatus.setOnClickListener(listener);
    }

    private void jumpToPreviewDetailPage(ShopResourcePackageV2 packageV2) {
        // Jump to preview page
        if (packageV2.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            // Sticker thumbnails also log their own event, in addition to the per-category event
            // below.
            OnEvent_2_51.onEventWithArgs(activity, "shop_sticker_thumbnail_click", "sticker_id", packageV2.getId() + "");
        }

        Map<String, String> map = new HashMap<>();
        String idKey = OnEvent_2_61.getCategoryStringById(packageV2.getCategory());
        // In analytics, collage packages are named by title and all others by event name. The
        // download and use events follow the same rule.
        String idValue = packageV2.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ?packageV2.getTitle():packageV2.getEventname();
        map.put("category", idKey);
        map.put(idKey, idValue );
        OnEvent_2_61.onEventWithArgs(activity, "shop_thumb_2detail_click", map);
        Intent intent = new Intent("android.intent.action.camerapro.shopdetail.preview");
        intent.putExtra("packageCategoryId", packageV2.getCategory());
        intent.putExtra("packageId", packageV2.getId());
        intent.putExtra("mShopResourcePackageV2", packageV2);
        // Opens the preview through an implicit action string, carrying the whole package as an
        // extra. Its result comes back to the activity under REQUESTCODE_CALLER_PREVIEW_ACTIVITY.
        activity.startActivityForResult(intent, Constant.REQUESTCODE_CALLER_PREVIEW_ACTIVITY);

    }
    //单击及按钮的逻辑
    private void clickItemLogic(boolean isImage, final ResourceViewHolder holder,final ShopResourcePackageV2 resourcePackage) {
        // Default-type packages only get the network-error toast, with no other handling.
        if (resourcePackage != null && resourcePackage.isDefaultType()) {
            //默认类型，不需要点击处理
            ToastUtil.showShortToast(this.activity, R.string.common_network_error);
            return;
        }
        // Status is read once per tap. The listener below captures it, so a download started after
        // unlocking uses the status from tap time.
        final int status = resourceManager.getShopResourceStatus(activity, resourcePackage);
        OnBoolResultListener listen = new OnBoolResultListener() {
            @Override
            public void onResultAttached(boolean result) {
                // Logs whether the unlock succeeded and whether the callback arrived on the main
                // thread.
                Log.e("ShopDebug","onResultAttached " +  "unlocked = " + result + ", mainThread = " + Util.isOnMainThread());
                if (result) {
                    downloadShopResourcePackageV2(status,holder,resourcePackage);
                    refreshUiStatus( holder, resourcePackage);
                }
            }
        };
        // With no network, a tap on the picture uses a downloaded package directly and shows the
        // network toast for anything else. With network, a locked undownloaded package asks the
        // activity to unlock it, and every other case, downloaded packages included, opens the
        // preview.
        if (isImage) {//图片点击
            if (status == ShopResourceManager.STATUS_DOWNLOADED && !NetworkUtil.isNetworkAvailable(activity) ) {//已经下载
                onUseResource(resourcePackage);
            } else if( !NetworkUtil.isNetworkAvailable(activity)){
                ToastUtil.showShortToast(activity,R.string.common_network_error);
            }  else{
                if (status == ShopResourceManager.STATUS_UNDOWNLOAD && resourcePackage.isResourceLocked()){
                    if (jumpListener != null ) {
                        jumpListener.unLockResource(resourcePackage,listen);
                    }
                }else{
                    //跳转到预览详情
                    jumpToPreviewDetailPage(resourcePackage);
                }
            }
        } else {//按钮处理
            // Status-button taps act on status. Downloaded means use it; undownloaded means log,
            // then unlock or download; downloading means call the download again when online.
            switch (status) {
                case ShopResourceManager.STATUS_DOWNLOADED:
                    onUseResource(resourcePackage);
                    break;
                case ShopResourceManager.STATUS_UNDOWNLOAD:
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtil.showShortToast(activity,R.string.common_network_error);
                    } else {
                        // add event by category
                        switch (resourcePackage.getCategory()) {
                            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                                OnEvent_2_51.onEventWithArgs(activity, "shop_sticker_thumbnail_download", "sticker_id", resourcePackage.getId() + "");
                                break;

                            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP: {
                                OnEvent_2_51.onEventWithArgs(activity, "shop_photobooth_download", "photobooth_id", resourcePackage.getId() + "");
                                break;
                            }
                            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX: {
                                // The collage download event uses the localized description and is
                                // skipped when that is empty.
                                String value = new LocalizedString(resourcePackage.getDescription()).getString();
                                if (!TextUtils.isEmpty(value)) {
                                    OnEvent_2_51.onEventWithArgs(activity, "shop_collage_download", "shop_collage_id", value);
                                }
                                break;
                            }
                        }

                        // A locked package starts downloading only after the unlock listener
                        // reports true.
                        if (resourcePackage.isResourceLocked()) {
                            if (jumpListener != null) {
                                jumpListener.unLockResource(resourcePackage,listen);
                            }
                        } else {


                            Map<String, String> map = new HashMap<>();
                            String idKey = OnEvent_2_61.getCategoryStringById(resourcePackage.getCategory());
                            String idValue = resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ?resourcePackage.getTitle():resourcePackage.getEventname();
                            map.put("category", idKey);
                            map.put(idKey, idValue );
                            OnEvent_2_61.onEventWithArgs(activity,"shop_thumb_download_click",map);
                            //未下载，未锁定
                            downloadShopResourcePackageV2(status,holder, resourcePackage);
                            // Refreshes the card so it reflects whatever status the manager
                            // reports right after the download call.
                            refreshUiStatus( holder, resourcePackage);
                        }
                    }
                    break;
                case ShopResourceManager.STATUS_DOWNLOADING:
                    //判定网络并提示
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtil.showShortToast(activity, R.string.common_network_error);
                    }else {
                        downloadShopResourcePackageV2(status, holder, resourcePackage);
                    }
                    break;
            }
        }
    }

    /**
     * 下载包
     */
    private void downloadShopResourcePackageV2(int status, final ResourceViewHolder holder, final ShopResourcePackageV2 resourcePackage) {
        // Stays false for VIP users, since canLoadAd then fails.
        boolean needAds = false;
        if(canLoadAd()) {
            // needAds is true only when ads are allowed and ad slot 332 is not switched off; it is
            // passed to the download call either way.
            needAds = !RetrofitAdConfigs.getInstance().isAdOff(AdPosition.SHOP_RESOURCE_DOWNLOAD);
            // The dialog opens only for a fresh download and only if no shared dialog is already
            // showing. Calls made while the status is DOWNLOADING never open one.
            if (status == ShopResourceManager.STATUS_UNDOWNLOAD && needAds && (BaseViewMode.mDialogAds == null || !BaseViewMode.mDialogAds.isShowing())) {
                BaseViewMode.mDialogAds = new ResourceDownloadAdDialog(activity, resourcePackage, this);
                BaseViewMode.mDialogAds.show();
                if (CommonUtil.DEBUG) Log.e("ShopDebug","mDialogAds.show()");
            }
        }
        // The dialog's listener is handed over as an extra listener so the dialog can follow the
        // download. It is null when no dialog exists.
        resourceManager.downloadResourcePackage(resourcePackage, needAds, (BaseViewMode.mDialogAds == null? null:BaseViewMode.mDialogAds.getResourceDownloadListener()), new ResourceDownloadListener() {
            @Override
            public void onDownloadSucceed() {
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mProgressBar.setProgress(0);
                holder.mIvStatus.setVisibility(View.VISIBLE);
                holder.mIvStatus.setImageResource(R.drawable.ic_shop_downloaded_selector);
                //去掉锁
                if (resourcePackage != null && resourcePackage.isResourceLocked()) {
                    // A locked package that finishes downloading posts UnLockEvent so other
                    // subscribers can drop its lock.
                    EventBus.getDefault().post(new UnLockEvent(resourcePackage));
                }
                // Records the download in ResourceOrder under the same title-or-event-name key
                // used for analytics.
                ResourceOrder.add(resourcePackage.getCategory(),
                        resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? resourcePackage.getTitle(): resourcePackage.getEventname());
                holder.mIvTag.setVisibility(View.GONE);
                if (resourcePackage != null) {
                    onEventWithArgs(resourcePackage);
                    if (CommonUtil.DEBUG) Log.e("ShopDebug","resourceadapter downloadShopResourcePackageV2 onDownloadSucceed");
                    // Notifies subscribers with the category and a name. Here collage packages use
                    // the localized description rather than the title.
                    EventBus.getDefault().post(new ShopResourceInfoEvent(ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY)
                            .setCategory(resourcePackage.getCategory()).setResourceName( resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? new LocalizedString(resourcePackage.getDescription()).getString() : resourcePackage.getEventname()));
                }
            }

            @Override
            public void onDownloadFailed(String msg) {
                // Failure and cancel both restore the undownloaded look through the same path.
                resetViewHolderState(holder,resourcePackage);
            }

            @Override
            public void onDownloading(int percent) {
                holder.mProgressBar.setProgress(percent);
            }

            @Override
            public void onDownloadCanceled() {
                resetViewHolderState(holder,resourcePackage);
            }
        });
    }

    private void resetViewHolderState(final ResourceViewHolder holder,final ShopResourcePackageV2 resourcePackage) {
        // View changes must happen on the main thread, so off-main callbacks hop over through the
        // activity. If the activity is null, nothing is reset.
        if (Util.isOnMainThread()) {
            resetViewHolderStateMainThread(holder, resourcePackage);
        } else {
            if (this.activity != null) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetViewHolderStateMainThread(holder, resourcePackage);
                    }
                });
            }
        }
    }

    public void resetViewHolderStateMainThread(final ResourceViewHolder holder,final ShopResourcePackageV2 resourcePackage) {
        holder.mProgressBar.setVisibility(View.GONE);
        holder.mProgressBar.setProgress(0);
        holder.mIvStatus.setVisibility(View.VISIBLE);
        holder.mIvStatus.setImageResource(R.drawable.ic_shop_undownload_selector);
        // Re-evaluates the lock, pay or tip tag, which may have been hidden while the download was
        // running.
        refreshTagUI(holder,resourcePackage);
    }

    private void onEventWithArgs(ShopResourcePackageV2 resourcePackage) {
        if (resourcePackage != null) {
            Map<String,String> map = new HashMap<>();

            // Both defaults stay "none" if the id conversion throws or the category is unlisted.
            // For example, a filter with id 7 logs {"filter":"7"}, while an unlisted category with
            // id 7 logs {"none":"7"}.
            String value = "none";
            String key = "none";
            try {
                value = String.valueOf(resourcePackage.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (resourcePackage.getCategory()){
                case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                    key = "sticker";
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                    key = "makeup";
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                    key = "filter";
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                    key = "collage";
                    break;
                default:
                    break;

            }
            map.put(key,value);
            OnEvent_2_42.onEventWithArgs(activity.getApplicationContext(),"shop_material_download_success",map);
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * 使用资源
     */
    @Override
    public void onUseResource(final ShopResourcePackageV2 resourcePackage){
        // Forwards to the activity first, then logs the use event. The analytics step is skipped
        // when the package is null.
        if (this.jumpListener != null) {
            this.jumpListener.onUseResource(resourcePackage);
        }
        if (this.activity != null && resourcePackage != null) {
            Map<String, String> map = new HashMap<>();
            String idKey = OnEvent_2_61.getCategoryStringById(resourcePackage.getCategory());
            String idValue = resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ?resourcePackage.getTitle():resourcePackage.getEventname();
            map.put("category", idKey);
            map.put(idKey, idValue );
            OnEvent_2_61.onEventWithArgs(activity.getApplicationContext(),"shop_thumb_use_click",map);
        }
    }


    @Override
    public boolean isResourceLocked(final ShopResourcePackageV2 resourcePackage){
        // The adapter's own answers are fixed: never locked, and unlocking does nothing. Code in
        // this class asks jumpListener instead.
        return false;
    }

    @Override
    public void unLockResource(final ShopResourcePackageV2 resourcePackage,OnBoolResultListener listener) {

    }

    @Override
    public boolean canLoadAd() {
        // Both ad checks return true exactly when AppConfig's VIP-ads flag is off.
        return !AppConfig.getInstance().isVipAds();
    }


    @Override
    public boolean canShowAd() {
        return !AppConfig.getInstance().isVipAds();
    }

    public void updateData(List<ShopResourcePackageV2> packageV2s){
        // A null list is ignored. Otherwise the whole list is replaced and the entire grid is
        // redrawn.
        if (packageV2s != null) {
            this.packages.clear();
            this.packages.addAll(packageV2s);//所有数据覆盖
            this.notifyDataSetChanged();
        }
    }

    public int getItemSpaceWidth(){
        return itemSpace;
    }

    public RecyclerView.ItemDecoration getItemDecoration(){
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Even positions sit in the left column and get the full gap on the left and half
                // on the right; odd positions get the reverse. With itemSpace 30 the cards get
                // 30/15 and 15/30, so the middle gap is 15 + 15 = 30, matching the edges: 30 + 495
                // + 30 + 495 + 30 = 1080.
                int pos = parent.getChildLayoutPosition(view);
                outRect.left = (pos % 2 == 0)?itemSpace:itemSpace/2;
                outRect.right = (pos %2 == 0)?itemSpace/2:itemSpace;
                // Every card gets a full gap above it, so rows are separated by itemSpace as well.
                outRect.top = itemSpace;
            }
        };
    }

}
