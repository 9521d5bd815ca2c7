/*
 * Hosts the resource shop. onCreate preloads the resource-download ad when ads are allowed, shows
 * a ShopViewMode, registers on the default EventBus and loads the interstitial ad. onDestroy
 * destroys the view model and unregisters. Lock state is read from a preference keyed per category
 * and id, and the ClearLock and UnLockEvent subscribers hand packages to ResourceUnlockUtil. Using
 * a package, whether directly or through PreviewActivity's result, runs jumpToUseResource. That
 * method either posts a use event or sets the target-screen intent as the result, then finishes.
 */
package com.melnetor.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnetor.ads.FlashPageInterstitialAd;
import com.melnetor.ads.IAdCondition;
import com.melnetor.ads.shop.ResourceDownloadAds;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.onevent.OnEvent_2_42;
import com.melnetor.onevent.OnEvent_2_51;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.camera.CameraConfig;
import com.melnetor.selfie.makeup.MKCameraActivity;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.update.UpdateUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.LocalizedString;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.Constant;
import com.cydelor.shop.model.ShopResourceInfoEvent;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.adapter.ClearLock;
import com.cydelor.shop.ui.adapter.UnLockEvent;
import com.cydelor.shop.ui.viewmode.ShopViewMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers this screen with the Router under the path shop.
 */
@Activity(path = "shop")
public class ShopActivity extends BaseActivity implements IAdCondition, ShopResourceJumpListener {
    private static final String TAG = "ShopActivity";

    private ShopViewMode mViewMode;
    private Dialog mPackageSaleWarningDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.shop.ShopActivity");
        super.onCreate(savedInstanceState);

        // canLoadAd is false for VIP-ads users, so nothing is preloaded for them.
        if (canLoadAd()) {
            ResourceDownloadAds.preLoad(this);
        }

        mViewMode = new ShopViewMode(this, getSupportFragmentManager());
        setContentView(mViewMode.getRootView());

        // Pairs with the unregister in onDestroy. The @Subscribe methods below get events only
        // between the two calls.
        EventBus.getDefault().register(this);
        FlashPageInterstitialAd.getInstance().loadAd(this, true);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.shop.ShopActivity");
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View decorView = getWindow().getDecorView();
            // Layout is kept left-to-right in both cases
            if(CommonUtil.isRtlLayout()) decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            else decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        OnEvent_2_42.onEventWithoutArgs(getApplicationContext(), "shop_onresume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the collage-tab state held in OnEvent_2_61 when the shop closes.
        OnEvent_2_61.resetCollageTab();
        mViewMode.destroy();

        if(mPackageSaleWarningDialog != null) {
            if(!mPackageSaleWarningDialog.isShowing())
                mPackageSaleWarningDialog.dismiss();
            mPackageSaleWarningDialog = null;
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("requestCode", "shop\uff1a" + requestCode + "#" + resultCode);
        // Only the preview request code is handled here; every other code goes to BaseActivity.
        switch (requestCode) {
            case Constant.REQUESTCODE_CALLER_PREVIEW_ACTIVITY:
                // Acts only on RESULT_OK with key_use_shop_resource_ornot set to true, so a
                // cancelled preview is ignored.
                if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("key_use_shop_resource_ornot", false)) {
                    ShopResourcePackageV2 resourcePackageV2 = (ShopResourcePackageV2) data.getSerializableExtra("key_use_shop_resource_package");
                    jumpToUseResource(resourcePackageV2);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onUseResource(ShopResourcePackageV2 resourcePackage) {
        jumpToUseResource(resourcePackage);
    }

    @Override
    public boolean isResourceLocked(ShopResourcePackageV2 info) {
        // The default of true makes a package with no stored preference count as locked.
        return mConfig.getPreferenceBooleanValue(ResourceUnlockUtil.getResourceLockSpkey(info.getCategory(), info.getId()), true);
    }

    @Override
    public void unLockResource(ShopResourcePackageV2 info, OnBoolResultListener listener) {
        // A null package does nothing. Otherwise a ResourceInfo built from the package fields goes
        // to the share-unlock dialog together with the listener.
        if (info != null) {
            ResourceUnlockUtil unlockUtil = new ResourceUnlockUtil("shop");
            ResourceInfo resInfo = new ResourceInfo(info.getId(),info.getShoptype(),info.getTipType(),info.getRecommended(),
                    info.getCategory());
            unlockUtil.showShareUnlockDialog(true, this, resInfo,listener);
        }
    }

    /**
     * ClearLock subscriber: resets the package's lock status. For any category but filters it also
     * deletes the package's ResourceOrder entry, keyed by title for collages and by event name
     * otherwise.
     */
    @Subscribe
    public void onClearLockAttached(ClearLock event){
        if(event != null){
            ShopResourcePackageV2 resourcePackage = event.getShopResourcePackageV2();
            if(resourcePackage != null){
                ResourceInfo resInfo = new ResourceInfo(resourcePackage.getId(),resourcePackage.getShoptype(),resourcePackage.getTipType(),resourcePackage.getRecommended(),
                        resourcePackage.getCategory());
                ResourceUnlockUtil.clearResourceLockStatus(resInfo);
                if(resourcePackage.getCategory()!=ResourceInfo.SHOP_RESOURCE_CATE_FILTER ){
                    ResourceOrder.delete(resourcePackage.getCategory(), resourcePackage.getCategory()==ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? resourcePackage.getTitle()
                            : resourcePackage.getEventname());
                }
            }
        }
    }

    /**
     * UnLockEvent subscriber: opens the package's local lock through ResourceUnlockUtil. Neither
     * subscriber sets a threadMode, so EventBus calls them on the posting thread.
     */
    @Subscribe
    public void onUnLockEventAttached(UnLockEvent event){
        if(event != null){
            ShopResourcePackageV2 resourcePackage = event.getShopResourcePackageV2();
            if(resourcePackage != null){
                Log.e("ShopDebug","onUnLockEventAttached "+resourcePackage.getId());
                ResourceInfo resInfo = new ResourceInfo(resourcePackage.getId(),resourcePackage.getShoptype(),resourcePackage.getTipType(),resourcePackage.getRecommended(),
                        resourcePackage.getCategory());
                ResourceUnlockUtil.openLocalLock(resInfo);
            }
        }
    }

    /**
     * A null package does nothing. In single-category mode it posts an ACTION_RESOURCE_USE event
     * and sets no result. Otherwise it sets the target-screen intent as the result. Both paths
     * then finish the shop.
     */
    public void jumpToUseResource(ShopResourcePackageV2 info) {
        if (info != null) {
            if(mViewMode.isShowSingleCategory()) {
                int category = info.getCategory();
                ShopResourceInfoEvent event = new ShopResourceInfoEvent(ShopResourceInfoEvent.ACTION_RESOURCE_USE).setCategory(category)
                    .setResourceName(category==ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? new LocalizedString(info.getDescription()).getString() : info.getEventname());
                // Set in this branch whatever the category is, not only for filters.
                mConfig.setUseFilterResFromShop(true);
                EventBus.getDefault().post(event);
            } else {
                Intent data = new Intent();
                data.putExtra("packageCategoryId", info.getCategory());
                switch (info.getCategory()) {
                    case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                        // The filter folder comes from assets when the package ships there, and
                        // from its downloaded local path otherwise. A null category breaks out,
                        // leaving only packageCategoryId in the result.
                        FilterCategory filterCategory = FilterFactory.getCategoryByPath(ResourceUtil.isResourceInAssert(this, info) ? ResourceUtil.getAssetsPath(info) : ResourceUtil.getResourceLocalPath(info));
                        if(filterCategory == null) break;
                        Filter filter = null;
                        if (filterCategory.getFilters() != null) {
                            filter = filterCategory.getFilters().get(0);
                        }
                        CameraConfig config = CameraConfig.getInstance(getApplicationContext());
                        if (filter != null) {
                            // Selects the category's first filter in the camera config before
                            // returning to CameraActivity.
                            config.setLastFilterIndex(FilterFactory.getFilterIndex(filter));
                            UpdateUtil.isFirstUpdate(getApplicationContext(), UpdateUtil.FILTERLIST);
                        }
                        data.setClass(this, CameraActivity.class);
                        data.putExtra("shopNewFilterEn", true);
                        break;
                    case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                        data.setClass(this, GalleryCollageActivity.class);
                        String collageDesc = new LocalizedString(info.getDescription()).getString();
                        data.putExtra("the_number_of_collage_limit_desc", collageDesc);
                        data.putExtra("the_number_of_collage_limit", TemplateCollageCategory.getCellCountFromTitle(collageDesc));
                        // Collage use is logged with the localized description as its id.
                        OnEvent_2_51.onEventWithArgs(this, "shop_collage_use", "shop_collage_id", collageDesc);
                        break;
                    case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                        OnEvent_2_51.onEventWithArgs(this, "shop_sticker_detail_use", "sticker_id",
                                "" + info.getId());
                        data.setClass(this, GalleryActivity.class);
                        data.putExtra("go_to_sticker", true);
                        data.putExtra("sticker_type", info.getEventname());
                        // The gallery route's intent replaces data, built with the extras set
                        // above.
                        data = Router.getInstance().build("gallery").putExtras(data).getIntent(this);
                        break;
                    case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                        OnEvent_2_51.onEventWithArgs(this, "shop_photobooth_use", "photobooth_id",
                                "" + info.getId());
                        data.setClass(this, MKCameraActivity.class);
                        data.putExtra("makeup_resfolder_name", info.getEventname());
                        break;
                }
                // Only the multi-category branch sets a result, and the category switch decides
                // its target screen.
                setResult(RESULT_OK, data);
            }

            finish();
        }
    }

    @Override
    public boolean canLoadAd() {
        // Ads load only for users without VIP ads, and canShowAd below applies the same check.
        return !mConfig.isVipAds();
    }

    @Override
    public boolean canShowAd() {
        return !mConfig.isVipAds();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.shop.ShopActivity");
        super.onStart();
    }

}
