/*
 * Loads the recommended resource packages for one shop category and passes them to a registered
 * view. The raw JSON is cached in shared preferences under a per-category key. requestReources
 * does the work on the caller's thread, and requestReourcesAsync does the same steps on a new
 * thread named by TAG. Each path reads the cached string and refetches through shopResourceApi
 * when isNeedUpdateData returns true or the cache is empty. It then parses with
 * getShopResourcePackageV2 and filters with getTransShopList. registeListener has to run before a
 * request for the result to reach a view.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.base.ResourceInfo;
import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.List;

public class ShopResourceRecommendPresenter extends BasePresenter {

    private static final String TAG = "ShopResourceRecommendPresenter";

    /**
     * Stays null until registeListener receives an object of the recommend view type; while null,
     * results are computed and then dropped.
     */
    private IShopViews.IShopResourceRecommendView mIShopResourceRecommendView = null;

    public ShopResourceRecommendPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void registeListener(Object iShopView) {
        // Any other object is ignored, which leaves a previously registered view in place.
        if (iShopView instanceof IShopViews.IShopResourceRecommendView) {
            mIShopResourceRecommendView = (IShopViews.IShopResourceRecommendView) iShopView;
        }
    }

    @Override
    public List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> list) {
        // Null or empty input returns null rather than an empty list, and that null is what the
        // view receives.
        List<ShopResourcePackageV2> shopList = null;

        if (list != null && !list.isEmpty()) {
            shopList = new ArrayList<>();
            for (ShopResourcePackageV2 shopResourcePackageV2 : list) {
                if (shopResourcePackageV2.isRecommended()) {
                    // The category is written into every recommended package before the status
                    // check, so packages that are then left out are still changed.
                    shopResourcePackageV2.setCategory(category);
                    // recommended packages with status 2 are left out
                    if (shopResourceManager.getShopResourceStatus(activity, shopResourcePackageV2) != ShopResourceManager.STATUS_DOWNLOADED) {
                        // Example: three packages, two of them recommended and one of those
                        // already downloaded, give a one-element list.
                        shopList.add(shopResourcePackageV2);
                    }
                }
            }
        }

        return shopList;
    }

    public void requestReources(int category) {
        requestRecommendReourcesWithStringResponse(category);
    }

    /**
     * The view's callback for this variant runs on the background thread started below, not on the
     * caller's thread.
     */
    public void requestReourcesAsync(int category) {
        requestRecommendReourcesWithStringResponseAsync(category);
    }

    private void requestRecommendReourcesWithStringResponseAsync(final int category) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<ShopResourcePackageV2> shopList = null;

                // A category other than the four below leaves spKey null, so nothing is read or
                // fetched and the view is called with a null list.
                String spKey = null;
                if (category == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
                    spKey = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
                    spKey = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
                    spKey = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
                    spKey = "sp_key_shop_page_makeup_RECOMMEND_2018_3_11";
                }

                if (!TextUtils.isEmpty(spKey)) {
                    // The "" default makes a missing key look empty, which forces a fetch below.
                    String jsonStr = (String) SharedPreferencesUtil.get(activity.getApplicationContext(), spKey, "");

                    if (isNeedUpdateData(spKey) || TextUtils.isEmpty(jsonStr)) {
                        try {
                            jsonStr = shopResourceApi.getShopResourceV2WithStringResponseRecommend(activity.getApplicationContext(), category, 1);
                            // Only a non-empty response overwrites the cache. A null or empty
                            // response still replaces jsonStr for this call, so the cached copy is
                            // not used this time but remains stored.
                            if (!TextUtils.isEmpty(jsonStr)) {
                                SharedPreferencesUtil.put(activity.getApplicationContext(), spKey, jsonStr);
                            }
                        } catch (Exception e) {
                            // When the fetch throws, jsonStr keeps the cached value read above and
                            // parsing goes on with it.
                            e.printStackTrace();
                        }
                    }

                    shopList = getTransShopList(category, getShopResourcePackageV2(jsonStr));
                }

                // The view is notified even when shopList is null.
                if (mIShopResourceRecommendView != null) {
                    mIShopResourceRecommendView.onShopResourceInfoAttached(shopList, category);
                }
            }
        }, TAG);
        thread.start();
    }

    /**
     * Same steps as the async variant, run on the caller's thread. The key literals are identical
     * to Constant.SP_KEY_SHOP_PAGE_*_RECOMMEND, so both places must change together.
     */
    private void requestRecommendReourcesWithStringResponse(final int category) {
        List<ShopResourcePackageV2> shopList = null;

        String spKey = null;
        if (category == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            spKey = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            spKey = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
            spKey = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
            spKey = "sp_key_shop_page_makeup_RECOMMEND_2018_3_11";
        }

        if (!TextUtils.isEmpty(spKey)) {
            String jsonStr = (String) SharedPreferencesUtil.get(activity.getApplicationContext(), spKey, "");

            if (isNeedUpdateData(spKey) || TextUtils.isEmpty(jsonStr)) {
                try {
                    jsonStr = shopResourceApi.getShopResourceV2WithStringResponseRecommend(activity.getApplicationContext(), category, 1);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        SharedPreferencesUtil.put(activity.getApplicationContext(), spKey, jsonStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            shopList = getTransShopList(category, getShopResourcePackageV2(jsonStr));
        }

        if (mIShopResourceRecommendView != null) {
            mIShopResourceRecommendView.onShopResourceInfoAttached(shopList, category);
        }
    }
}
