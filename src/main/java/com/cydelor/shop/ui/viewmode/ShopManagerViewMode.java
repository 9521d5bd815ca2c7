/*
 * Lists the packages of the selected category that ShopResourceManager reports as downloaded,
 * taken from ShopViewMode's cached list, in a vertical RecyclerView with an empty-state view.
 * selectCategory marks the tab and calls refresh, which rebuilds the packages list that the
 * adapter reads, sorts it by ResourceOrder's sequence and shows the empty view when nothing
 * remains. A delete click calls cancelDownload, posts ClearLock on EventBus and runs refresh
 * again. The tab arrays and the category helpers come from ShopViewMode, so both screens share the
 * same tab-to-category pairing.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.util.Downloader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ClearLock;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The shop manager: per category tab, the installed packages of the shop's cached list, the most
 * recently downloaded first (ResourceOrder), each with a delete button. Deleting removes the files
 * (ShopResourceManager.cancelDownload) and posts ClearLock, which relocks the package.
 */
public class ShopManagerViewMode extends BaseViewMode {
    /**
     * TAB_IDS[i] pairs with ShopViewMode.CATEGORIES[i]; both arrays must keep the same length and
     * order, or a tab would show the wrong category.
     */
    private static final int[] TAB_IDS = {R.id.tv_shop_tab_filter, R.id.tv_shop_tab_sticker,
            R.id.tv_shop_tab_collage, R.id.tv_shop_tab_makeup};

    private final ShopResourceManager resourceManager;
    /**
     * The one list the adapter reads; refresh clears and refills it in place, then notifies the
     * adapter.
     */
    private final List<ShopResourcePackageV2> packages = new ArrayList<>();
    private final RecyclerView.Adapter<Holder> adapter = new ManagerAdapter();
    private final Downloader downloader = new Downloader();
    private final View emptyView;
    /**
     * Starts on the first category; the constructor's closing selectCategory call fills the list.
     */
    private int currentCategory = ShopViewMode.CATEGORIES[0];

    public ShopManagerViewMode(Activity activity, FragmentManager fragmentManager) {
        super(activity);
        resourceManager = new ShopResourceManager(activity.getApplicationContext());
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_shop_manager, null);
        ShopViewMode.initTopBar(rootView, activity);
        rootView.findViewById(R.id.tv_shop_manager).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_shop_title)).setText(R.string.shop_manager_title);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Copied into a final local so each anonymous listener captures its own tab's
            // category.
            final int category = ShopViewMode.CATEGORIES[i];
            rootView.findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory(category);
                }
            });
        }
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.rv_shop_manager);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.tv_shop_manager_empty);
        // Must run last: refresh touches emptyView and the adapter, which are only set just above.
        selectCategory(currentCategory);
    }

    private void selectCategory(int category) {
        currentCategory = category;
        for (int i = 0; i < TAB_IDS.length; i++) {
            rootView.findViewById(TAB_IDS[i]).setSelected(ShopViewMode.CATEGORIES[i] == category);
        }
        refresh();
    }

    private void refresh() {
        // Cleared first, so a null cache leaves the list empty and the empty view shows.
        packages.clear();
        List<ShopResourcePackageV2> cached = ShopViewMode.readCache(activity, currentCategory);
        if (cached != null) {
            for (ShopResourcePackageV2 p : cached) {
                // Only packages in STATUS_DOWNLOADED are kept; anything else in the cache is
                // skipped.
                if (resourceManager.getShopResourceStatus(activity, p) == ShopResourceManager.STATUS_DOWNLOADED) {
                    packages.add(p);
                }
            }
        }
        String[] order = ResourceOrder.getSequenceResourceUnique(currentCategory);
        // A null order becomes an empty list, so every rank is 0 and the stable Collections.sort
        // keeps the cache order.
        final List<String> keys = order == null ? Collections.<String>emptyList() : Arrays.asList(order);
        Collections.sort(packages, new Comparator<ShopResourcePackageV2>() {
            @Override
            public int compare(ShopResourcePackageV2 a, ShopResourcePackageV2 b) {
                // Ranks are small non-negative ints, so the subtraction cannot overflow. Example:
                // keys ["b","a"] give b rank 0, a rank 1, an unlisted package rank 2, so the order
                // is b, a, unlisted.
                return rank(keys, a) - rank(keys, b);
            }
        });
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(packages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Position in the download order (newest first); packages not in it go last. */
    private static int rank(List<String> keys, ShopResourcePackageV2 p) {
        // Collage packages are looked up by title, every other category by event name.
        int i = keys.indexOf(p.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? p.getTitle() : p.getEventname());
        return i < 0 ? keys.size() : i;
    }

    private void delete(ShopResourcePackageV2 p) {
        // The row is not removed directly; refresh rebuilds the list from the package status after
        // the delete call.
        resourceManager.cancelDownload(p);
        EventBus.getDefault().post(new ClearLock(p));
        refresh();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final View delete;

        Holder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_shop_manager_thumb);
            name = (TextView) itemView.findViewById(R.id.tv_shop_manager_name);
            delete = itemView.findViewById(R.id.tv_shop_manager_delete);
        }
    }

    private class ManagerAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(activity).inflate(R.layout.layout_shop_manager_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final ShopResourcePackageV2 p = packages.get(position);
            holder.name.setText(p.getTitle());
            // A recycled holder may still show the previous row's picture, so it is cleared, and
            // the tag records the URL this holder now wants.
            holder.thumb.setImageBitmap(null);
            holder.thumb.setTag(p.getIndexImgUrl());
            if (p.getIndexImgUrl() != null) {
                downloader.loadBitmap(activity, p.getIndexImgUrl(), new Downloader.CallBack() {
                    @Override
                    public void onCallback(Bitmap bitmap, String url) {
                        // A late load for a row that was bound to this recycled holder earlier has
                        // a different URL than the tag and is dropped.
                        if (url.equals(holder.thumb.getTag())) {
                            holder.thumb.setImageBitmap(bitmap);
                        }
                    }
                });
            }
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the package captured at bind time; each rebind installs a new listener
                    // with the new package.
                    delete(p);
                }
            });
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }
    }
}
