/*
 * Builds one two-column RecyclerView grid per category inside a FrameLayout and shows only the
 * selected one, together with a banner for that category. Each grid first shows the category's
 * cached list from SharedPreferences, or PLACEHOLDER_COUNT default items, and then, when the
 * network is up, asks ApiManager for fresh data; JsonCallback moves the raw body to the main
 * thread and drops it once destroyed is set. Banners follow the same cache-then-network path. The
 * instance registers on EventBus at the end of the constructor and unregisters in destroy, and the
 * events it receives only redraw the affected category's grid. CATEGORIES, initTopBar, indexOf and
 * readCache are shared with the manager screen.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.base.ResourceInfo;
import com.melnetor.base.SelfieIntentFilter;
import com.melnetor.util.Downloader;
import com.melnetor.util.SharedPreferencesUtil;
import com.melnetor.util.ToastUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.Constant;
import com.cydelor.shop.model.ShopResourceInfoEvent;
import com.cydelor.shop.ui.adapter.ClearLock;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The shop's main screen: a top bar (back, manager), one tab per category (4 filters, 7 stickers,
 * 9 collages, 16 makeup) with a two-column grid of packages, and the category's banner. Each
 * category's list is the server's answer, cached in the preferences; offline with no cache the
 * grid shows placeholder items. Intent extras: packageCategoryId shows that category alone,
 * packageToCategoryId picks the first tab. The pages are plain views, so no fragment is used.
 */
public class ShopViewMode extends BaseViewMode {
    /**
     * Index i pairs with TAB_IDS[i] here and in ShopManagerViewMode, and this order sets the tab
     * order.
     */
    static final int[] CATEGORIES = {ResourceInfo.SHOP_RESOURCE_CATE_FILTER, ResourceInfo.SHOP_RESOURCE_CATE_STICKER, ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX, ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP};
    private static final int[] TAB_IDS = {R.id.tv_shop_tab_filter, R.id.tv_shop_tab_sticker,
            R.id.tv_shop_tab_collage, R.id.tv_shop_tab_makeup};
    /**
     * Number of default items a grid gets when its category has no cache.
     */
    private static final int PLACEHOLDER_COUNT = 6;

    /**
     * True only when the EXTRA_KEY_CATEGORY extra names one of CATEGORIES; then only that category
     * gets a page and an adapter.
     */
    private final boolean singleCategory;
    private int currentCategory;
    /**
     * Keyed by category id, not tab index; in single-category mode the other categories have no
     * entry, so get returns null for them.
     */
    private final SparseArray<ResourceAdapter> adapters = new SparseArray<>();
    private final SparseArray<View> pages = new SparseArray<>();
    private List<ShopResourcePackageV2> banners;
    private final ImageView bannerView;
    /**
     * Set in destroy and read by the asynchronous callbacks, so they do not touch views after the
     * screen is gone.
     */
    private boolean destroyed = false;

    public ShopViewMode(Activity activity, FragmentManager fragmentManager) {
        super(activity);
        Intent intent = activity.getIntent();
        int single = intent.getIntExtra(Constant.EXTRA_KEY_CATEGORY, -1);
        // A missing extra yields -1, which indexOf rejects, so the screen falls back to the tabbed
        // mode.
        singleCategory = indexOf(single) >= 0;
        currentCategory = singleCategory ? single : intent.getIntExtra(Constant.EXTRA_KEY_POINT_CATEGORY, CATEGORIES[0]);
        // Guards the pick extra. Example: packageToCategoryId = 99 gives indexOf -1, so the first
        // tab, CATEGORIES[0], is used instead.
        if (indexOf(currentCategory) < 0) {
            currentCategory = CATEGORIES[0];
        }

        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_shop, null);
        initTopBar(rootView, activity);
        rootView.findViewById(R.id.tv_shop_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopViewMode.this.activity.startActivity(new Intent(SelfieIntentFilter.INTENT_FILTER_SHOP_MANAGER_PAGE));
            }
        });
        bannerView = (ImageView) rootView.findViewById(R.id.iv_shop_banner);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the banner package set by showBanner, or null when none is shown;
                // openBanner ignores null.
                openBanner((ShopResourcePackageV2) v.getTag());
            }
        });

        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.fl_shop_pages);
        for (int i = 0; i < CATEGORIES.length; i++) {
            final int category = CATEGORIES[i];
            TextView tab = (TextView) rootView.findViewById(TAB_IDS[i]);
            // In single-category mode every other category is skipped entirely, with no listener,
            // page or request; the matching one sets the title from its tab text and hides the tab
            // strip.
            if (singleCategory) {
                if (category != currentCategory) {
                    continue;
                }
                ((TextView) rootView.findViewById(R.id.tv_shop_title)).setText(tab.getText());
                rootView.findViewById(R.id.ll_shop_tabs).setVisibility(View.GONE);
            }
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory(category);
                }
            });
            // Pages are plain RecyclerViews stacked in the FrameLayout; selectCategory toggles
            // their visibility instead of adding and removing them.
            RecyclerView page = new RecyclerView(activity);
            page.setLayoutManager(new GridLayoutManager(activity, 2));
            ResourceAdapter adapter = new ResourceAdapter(activity, null);
            page.addItemDecoration(adapter.getItemDecoration());
            page.setAdapter(adapter);
            container.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Must be stored before loadCategory, which looks the adapter up with
            // adapters.get(category).
            adapters.put(category, adapter);
            pages.put(category, page);
            loadCategory(category);
        }
        // loadBanners does not draw anything from the cache; the selectCategory call below runs
        // showBanner with the cached list.
        loadBanners();
        selectCategory(currentCategory);
        // Registered only after all adapters exist, so refresh(category) from an event always
        // finds the pages that were built.
        EventBus.getDefault().register(this);
    }

    /** The back button, shared with the manager screen's top bar. */
    static void initTopBar(View root, final Activity activity) {
        root.findViewById(R.id.tv_shop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    static int indexOf(int category) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i] == category) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any category other than filter, sticker or collage, including an unknown id, maps to the
     * makeup key.
     */
    static String getSpKey(int category) {
        switch (category) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                return Constant.SP_KEY_SHOP_PAGE_FILTER;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                return Constant.SP_KEY_SHOP_PAGE_STICKER;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                return Constant.SP_KEY_SHOP_PAGE_COLLAGEEX;
            default:
                return Constant.SP_KEY_SHOP_PAGE_MAKEUP;
        }
    }

    /** The cached packages of a category (null when none), each carrying that category. */
    static List<ShopResourcePackageV2> readCache(Context context, int category) {
        // A missing entry reads as an empty string, and whatever parsePackages returns for it is
        // passed on, with its category stamped when not null.
        return withCategory(ApiManager.parsePackages((String) SharedPreferencesUtil.get(context, getSpKey(category), "")), category);
    }

    private static List<ShopResourcePackageV2> withCategory(List<ShopResourcePackageV2> list, int category) {
        if (list != null) {
            for (ShopResourcePackageV2 p : list) {
                // Stamps the requested category on each package; rank in the manager, onClearLock
                // and the preview intent read it back.
                p.setCategory(category);
            }
        }
        return list;
    }

    /**
     * Shows the cache (or placeholders), then asks the server; a readable answer replaces the
     * cache and the grid. A failed request leaves both as they are.
     */
    private void loadCategory(final int category) {
        List<ShopResourcePackageV2> list = readCache(activity, category);
        if (list == null) {
            list = new ArrayList<>();
            // Placeholders are built only when the cache yields null.
            for (int i = 0; i < PLACEHOLDER_COUNT; i++) {
                list.add(ShopResourcePackageV2.newDefault(category));
            }
        }
        // The cache or placeholders are shown at once, before any network answer.
        adapters.get(category).updateData(list);
        // Offline, the cache or placeholders stay and no request is made.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            return;
        }
        ApiManager.getInstance().getShopResourceList(category, new JsonCallback() {
            @Override
            void onJson(String json) {
                // Parsing runs on the main thread, since onJson is only called from runOnUiThread.
                final List<ShopResourcePackageV2> packages = withCategory(ApiManager.parsePackages(json), category);
                if (packages != null) {
                    // The raw answer is stored only when it parses, so an unreadable answer never
                    // overwrites a good cache.
                    SharedPreferencesUtil.put(activity.getApplicationContext(), getSpKey(category), json);
                    adapters.get(category).updateData(packages);
                }
            }
        });
    }

    private void loadBanners() {
        // The cached banner list may be null; showBanner treats null as no banners.
        banners = ApiManager.parsePackages((String) SharedPreferencesUtil.get(activity, Constant.SP_KEY_SHOP_PAGE_BANNER, ""));
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            return;
        }
        ApiManager.getInstance().getShopBanner(new JsonCallback() {
            @Override
            void onJson(String json) {
                List<ShopResourcePackageV2> list = ApiManager.parsePackages(json);
                if (list != null) {
                    SharedPreferencesUtil.put(activity.getApplicationContext(), Constant.SP_KEY_SHOP_PAGE_BANNER, json);
                    banners = list;
                    // Redraws at once, so the banner updates for the tab on screen when the answer
                    // arrives.
                    showBanner();
                }
            }
        });
    }

    private void selectCategory(int category) {
        currentCategory = category;
        for (int i = 0; i < CATEGORIES.length; i++) {
            rootView.findViewById(TAB_IDS[i]).setSelected(CATEGORIES[i] == category);
            View page = pages.get(CATEGORIES[i]);
            if (page != null) {
                // Pages missing in single-category mode are skipped.
                page.setVisibility(CATEGORIES[i] == category ? View.VISIBLE : View.GONE);
            }
        }
        showBanner();
    }

    /** The first banner of the current category, or none. */
    private void showBanner() {
        ShopResourcePackageV2 banner = null;
        if (banners != null) {
            for (ShopResourcePackageV2 b : banners) {
                // Picks the first banner with this category and a non-empty image URL; banners
                // skip withCategory, so the category is whatever the parsed data carries.
                if (b.getCategory() == currentCategory && !TextUtils.isEmpty(b.getImgurl())) {
                    banner = b;
                    break;
                }
            }
        }
        // The tag is set before the load starts so the callback can tell whether this banner is
        // still the one shown.
        bannerView.setTag(banner);
        bannerView.setImageBitmap(null);
        bannerView.setVisibility(banner == null ? View.GONE : View.VISIBLE);
        if (banner != null) {
            final String imgUrl = banner.getImgurl();
            // Switching tabs during a load replaces the tag; the stale callback then compares a
            // different URL and is dropped. Example: banner A loads, the user picks a tab with
            // banner B, and A's bitmap arrives after B's tag is set, so it is skipped.
            new Downloader().loadBitmap(activity, imgUrl, new Downloader.CallBack() {
                @Override
                public void onCallback(Bitmap bitmap, String url) {
                    Object shown = bannerView.getTag();
                    // The destroyed check keeps a load that finishes after destroy from setting
                    // the image.
                    if (!destroyed && shown != null && url.equals(((ShopResourcePackageV2) shown).getImgurl())) {
                        bannerView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /** The preview screen fetches the package by id; its "use" result comes back as 4097. */
    private void openBanner(ShopResourcePackageV2 banner) {
        if (banner == null) {
            return;
        }
        // Offline, a toast is shown and the preview is not started.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShortToast(activity, R.string.common_network_error);
            return;
        }
        Intent intent = new Intent(SelfieIntentFilter.INTENT_FILTER_SHOP_DETAILPAGE_PREVIEW);
        // The preview gets only the category and the id, not the banner object itself.
        intent.putExtra(Constant.EXTRA_KEY_CATEGORY, banner.getCategory());
        intent.putExtra(Constant.EXTRA_KEY_RESID, banner.getId());
        activity.startActivityForResult(intent, Constant.REQUESTCODE_CALLER_PREVIEW_ACTIVITY);
    }

    /** A package was downloaded (here or in the preview) or deleted: its category redraws. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShopResourceInfoEvent(ShopResourceInfoEvent event) {
        // Every other action is ignored.
        if (event.getAction() == ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY) {
            refresh(event.getCategory());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearLock(ClearLock event) {
        // A ClearLock without a package is ignored; otherwise its stamped category decides which
        // grid redraws.
        if (event.getShopResourcePackageV2() != null) {
            refresh(event.getShopResourcePackageV2().getCategory());
        }
    }

    private void refresh(int category) {
        // Null for a category that has no page, such as any other category in single-category
        // mode.
        ResourceAdapter adapter = adapters.get(category);
        if (adapter != null) {
            // Only notifies; the data is not reloaded, so the cells redraw from the items they
            // already hold.
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isShowSingleCategory() {
        return singleCategory;
    }

    @Override
    public void destroy() {
        // The base destroy deals with a download ad dialog owned by this activity first; then the
        // flag stops pending callbacks and the subscription ends.
        super.destroy();
        destroyed = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * The raw answer of a list request, handed over on the main thread while the screen lives
     * (Retrofit calls back on its own thread off Android).
     */
    abstract class JsonCallback implements Callback<ResponseBody> {
        abstract void onJson(String json);

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            String json = null;
            try {
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body and may throw IOException, which is caught and
                    // leaves json null.
                    json = response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            final String body = json;
            // A failed status, a missing body or a read error means onJson is never called, the
            // same as onFailure, so the cache and grid stay as they were.
            if (body != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the Runnable runs, since destroy may happen between the
                        // post and the run.
                        if (!destroyed) {
                            onJson(body);
                        }
                    }
                });
            }
        }

        /**
         * A failed request does nothing; the grid keeps the cache or the placeholders.
         */
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
    }
}
