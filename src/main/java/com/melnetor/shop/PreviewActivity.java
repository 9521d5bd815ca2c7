/*
 * Previews one shop resource package and passes it on for use. onCreate reads the category, id,
 * push flag and package from the intent. If no package came with the intent, it is loaded from a
 * SharedPreferences cache keyed by category and id, or fetched from the server through ApiManager.
 * Any package found is stamped with the category and cached. initControl then picks a preview view
 * model by category and shows its root view. onUseResource either returns the package to the
 * caller as an activity result or, for a push launch, builds the target intent through
 * jumpToUseResource.
 */
package com.melnetor.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.camera.CameraConfig;
import com.melnetor.selfie.makeup.MKCameraActivity;
import com.melnetor.selfie.route.Router;
import com.melnetor.update.UpdateUtil;
import com.melnetor.util.LocalizedString;
import com.melnetor.util.SharedPreferencesUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.viewmode.PreviewBaseViewMode;
import com.cydelor.shop.ui.viewmode.PreviewCollageExViewMode;
import com.cydelor.shop.ui.viewmode.PreviewFilterViewMode;
import com.cydelor.shop.ui.viewmode.PreviewMakeupViewMode;
import com.cydelor.shop.ui.viewmode.PreviewStickerViewMode;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewActivity extends BaseActivity implements ShopResourceJumpListener {
    private static final String TAG = "PreviewActivity";

    /**
     * Comes from the extra_key_shop_from_push extra. It decides which of the two paths
     * onUseResource takes.
     */
    private boolean mBooleanFromPush = false;
    /**
     * Stays -1 when the packageCategoryId extra is absent, and onCreate then finishes at once.
     */
    private int mCategory = -1;
    private int mId = -1;
    /**
     * Filled from the intent, the cache or the network. It stays null until the async fetch
     * returns, so readers check it first.
     */
    private ShopResourcePackageV2 mShopResourcePackageV2 = null;

    /**
     * Null until initControl succeeds, which is why onResume and onDestroy check it.
     */
    private PreviewBaseViewMode mViewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.shop.PreviewActivity");
        super.onCreate(savedInstanceState);

        initFromIntent();

        // When the package is still null here, a fetch is in flight. initControl is then left to
        // the network callback started in initFromIntent.
        if (mCategory == -1) {
            Log.e(TAG, "Get resource package failed.");
            finish();
        } else {
            if (mShopResourcePackageV2 != null) {
                initControl();
            }
        }
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        getIntent().getAction();
        mCategory = intent.getIntExtra("packageCategoryId", -1);
        mId = intent.getIntExtra("packageId", -1);
        mBooleanFromPush = intent.getBooleanExtra("extra_key_shop_from_push", false);
        mShopResourcePackageV2 = (ShopResourcePackageV2) intent.getSerializableExtra("mShopResourcePackageV2");

        // The cache and the network are tried only when the intent carried no package but did
        // carry both ids.
        if (mShopResourcePackageV2 == null && mId != -1 && mCategory != -1) {
            mShopResourcePackageV2 = getFromCacheShopResourcePackageV2(mCategory, mId);
            if (mShopResourcePackageV2 == null) {
                // Async fetch. On success the callback stamps the category, caches the package and
                // builds the UI. A null response, a null body, a failed connection, null data or a
                // network failure all finish the activity.
                ApiManager.getInstance().getShopDetailReource(mId, new Callback<ShopDetailResourceResponse>() {
                    @Override
                    public void onResponse(Call<ShopDetailResourceResponse> call, Response<ShopDetailResourceResponse> response) {
                        if (response != null && response.body() != null && response.body().isConnectSuccessful()) {
                            mShopResourcePackageV2 = response.body().getData();
                            if (mShopResourcePackageV2 != null) {
                                mShopResourcePackageV2.setCategory(mCategory);
                                putToCacheShopResourcePackageV2(mCategory, mId, mShopResourcePackageV2);
                                // initControl creates views and calls setContentView, so it is
                                // posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initControl();
                                    }
                                });
                                // Returning here skips the finish below, which handles every
                                // unsuccessful outcome.
                                return;
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(Call<ShopDetailResourceResponse> call, Throwable t) {
                        finish();
                    }
                });
            }
        }
        // Reached when the intent or the cache supplied the package. On the async path the package
        // is still null here, so the callback does its own stamping and caching. Stamping makes
        // later getCategory calls in onResume and onUseResource match the intent's category.
        if (mShopResourcePackageV2 != null) {
            mShopResourcePackageV2.setCategory(mCategory);
            putToCacheShopResourcePackageV2(mCategory, mId, mShopResourcePackageV2);
        }
    }

    private ShopResourcePackageV2 getFromCacheShopResourcePackageV2(int category, int id) {
        String key = getSpKeyByIds(category, id);
        return SharedPreferencesUtil.getObject(getApplicationContext(), key, ShopResourcePackageV2.class);
    }

    private void putToCacheShopResourcePackageV2(int category, int id, ShopResourcePackageV2 shopResourcePackageV2) {
        String key = getSpKeyByIds(category, id);
        SharedPreferencesUtil.putObject(getApplicationContext(), key, shopResourcePackageV2);
    }

    /**
     * Example: category 2 and package 15 give the key sp_key_2_15.
     */
    private String getSpKeyByIds(int categoryId, int pkgId) {
        return String.format("sp_key_%d_%d", categoryId, pkgId);
    }

    /**
     * Filter previews need an event name, which jumpToUseResource uses as the folder under
     * filters/. Without it, or for an unknown category, the activity finishes without setting any
     * content.
     */
    private void initControl() {
        switch (mCategory) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                if (TextUtils.isEmpty(mShopResourcePackageV2.getEventname())) {
                    finish();
                    return;
                }
                mViewMode = new PreviewFilterViewMode(this, mShopResourcePackageV2);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                mViewMode = new PreviewCollageExViewMode(this, mShopResourcePackageV2);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                mViewMode = new PreviewStickerViewMode(this, mShopResourcePackageV2);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                mViewMode = new PreviewMakeupViewMode(this, mShopResourcePackageV2);
                break;
            default:
                Log.e(TAG, "Resource package class not fit.");
                finish();
                return;
        }
        setContentView(mViewMode.getRootView());
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.shop.PreviewActivity");
        super.onResume();

        // Logs shop_detail_onresume with the category name. Under that name it logs the title for
        // collages and the event name for other categories.
        if (mShopResourcePackageV2 != null) {
            Map<String, String> map = new HashMap<>();
            String literalCategory = OnEvent_2_61.getCategoryStringById(mShopResourcePackageV2.getCategory());
            map.put("category", literalCategory);
            map.put(literalCategory, mShopResourcePackageV2.getCategory()==ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? mShopResourcePackageV2.getTitle() : mShopResourcePackageV2.getEventname());
            OnEvent_2_61.onEventWithArgs(getApplicationContext(), "shop_detail_onresume", map);
        }

        // Pass resume through to the view model only once initControl has created it.
        if (mViewMode != null) {
            mViewMode.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because a finish during onCreate or after a failed fetch leaves mViewMode null.
        if (mViewMode != null) {
            mViewMode.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUseResource(ShopResourcePackageV2 info) {
        // Without the push flag, the package goes back under key_use_shop_resource_package.
        // ShopActivity.onActivityResult reads it for REQUESTCODE_CALLER_PREVIEW_ACTIVITY and
        // passes it to its own jumpToUseResource.
        if (mBooleanFromPush) {
            jumpToUseResource(this, info);
        } else {
            Intent data = new Intent();
            data.putExtra("key_use_shop_resource_ornot", true);
            data.putExtra("key_use_shop_resource_package", info);
            data.putExtra("packageCategoryId", info.getCategory());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Previews never report a package as locked, and unLockResource has no body.
     */
    @Override
    public boolean isResourceLocked(ShopResourcePackageV2 info) {
        return false;
    }

    @Override
    public void unLockResource(ShopResourcePackageV2 info, OnBoolResultListener listener) {
    }

    /**
     * Builds the intent for the screen that uses the package, sets it as act's result with
     * RESULT_OK and finishes act; it starts no activity itself. Every intent carries
     * packageCategoryId. An unmatched category yields an intent with only that extra.
     */
    public void jumpToUseResource(Activity act, ShopResourcePackageV2 info) {
        Intent data = new Intent();
        data.putExtra("packageCategoryId", info.getCategory());
        switch (info.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                // For filters, the first filter of the filters/<eventname> category becomes the
                // camera config's last filter index. UpdateUtil.isFirstUpdate for FILTERLIST runs
                // only when a filter was found.
                FilterCategory category = new FilterCategory(act.getApplicationContext(), "filters/" + info.getEventname());
                Filter filter = null;
                if (category.getFilters() != null) {
                    filter = category.getFilters().get(0);
                }
                CameraConfig config = CameraConfig.getInstance(act.getApplicationContext());
                if (filter != null) {
                    config.setLastFilterIndex(FilterFactory.getFilterIndex(filter));
                    UpdateUtil.isFirstUpdate(act.getApplicationContext(), UpdateUtil.FILTERLIST);
                }
                data.setClass(act, CameraActivity.class);
                data.putExtra("shopNewFilterEn", true);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                data.setClass(act, GalleryCollageActivity.class);
                String collageDesc = new LocalizedString(info.getDescription()).getString();
                data.putExtra("the_number_of_collage_limit_desc", collageDesc);
                // The collage cell limit is derived by TemplateCollageCategory from the localized
                // description text, which is also passed on as is.
                data.putExtra("the_number_of_collage_limit", TemplateCollageCategory.getCellCountFromTitle(collageDesc));
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                data.putExtra("go_to_sticker", true);
                data.putExtra("sticker_type", info.getEventname());
                // The gallery route's intent replaces data, built with the sticker extras set
                // above.
                data = Router.getInstance().build("gallery").putExtras(data).getIntent(act);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                data.setClass(act, MKCameraActivity.class);
                data.putExtra("makeup_resfolder_name", info.getEventname());
                break;
        }
        act.setResult(RESULT_OK, data);

        act.finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.shop.PreviewActivity");
        super.onStart();
    }

}
