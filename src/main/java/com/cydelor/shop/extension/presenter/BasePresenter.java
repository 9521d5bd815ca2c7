package com.cydelor.shop.extension.presenter;

import android.app.Activity;

import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/**
 * Base of the shop presenters: the server client, the download status, and the rules for the
 * lists they cache in the preferences.
 */
public abstract class BasePresenter {
    /** A cached list is asked for again once it is this old. */
    static final long UPDATE_INTERVAL_MS = 6 * 60 * 60 * 1000L;
    private static final String UPDATE_TIME_SUFFIX = "_update_time";

    protected Activity activity;
    protected ShopResourceManager shopResourceManager;
    protected ApiManager shopResourceApi;

    public BasePresenter(Activity activity) {
        this.activity = activity;
        shopResourceManager = new ShopResourceManager(activity.getApplicationContext());
        shopResourceApi = ApiManager.getInstance();
    }

    public abstract void registeListener(Object view);

    public abstract List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> list);

    /**
     * True when the list under spKey was not checked within the interval: the check is then
     * recorded, so a failed request does not repeat until the next interval (an empty cache is
     * always fetched by the callers).
     */
    protected boolean isNeedUpdateData(String spKey) {
        String key = spKey + UPDATE_TIME_SUFFIX;
        long last = (Long) SharedPreferencesUtil.get(activity.getApplicationContext(), key, 0L);
        long now = System.currentTimeMillis();
        if (now >= last && now - last < UPDATE_INTERVAL_MS) {
            return false;
        }
        SharedPreferencesUtil.put(activity.getApplicationContext(), key, now);
        return true;
    }

    /** Null when the answer holds no package. */
    protected List<ShopResourcePackageV2> getShopResourcePackageV2(String json) {
        return ApiManager.parsePackages(json);
    }
}
