/*
 * Lays the strip out as one index space. Positions 0 to mNet.size()-1 are cloud categories, the
 * next mLocal.size() positions are local ones, and the last position is the store tile, which
 * getItem reports as null. Each bind picks the badge from three sources: the download map given to
 * setNetCates, whether the category's folder yields stamps, and the packages unlocked through this
 * adapter. Taps reach the item click listener with the position and item. A locked category first
 * goes through the unlock listener and reaches the click listener only after a successful unlock.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.OnItemClickListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.faceeditor.R;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sticker tool's category strip: the shop's cloud categories first, then the local ones, then
 * a store tile (item null). A cloud category not downloaded yet shows a download badge, or a lock
 * badge while its shop package is locked; tapping a locked one asks the unlock listener first.
 */
public class StampCateAdapter extends RecyclerView.Adapter<StampCateAdapter.CateHolder> {

    private final Context mContext;
    /**
     * Both lists are copied whenever they are set, so later changes to the caller's list do not
     * reach the strip.
     */
    private List<StampCategory> mLocal;
    private List<StampCategory> mNet = new ArrayList<StampCategory>();
    /**
     * Keyed by the category's res id; a missing key counts as not downloaded.
     */
    private Map<Integer, Boolean> mDownloaded = new HashMap<Integer, Boolean>();
    /**
     * Res ids unlocked through the unlock listener; held only in this adapter's memory.
     */
    private final Set<Integer> mUnlocked = new HashSet<Integer>();
    /**
     * A position in the combined index space; -1 highlights nothing.
     */
    private int mSelected = -1;
    private OnItemClickListener mListener;
    private EditorViewStamp.OnUnLockListener mUnLockListener;

    public StampCateAdapter(Context context, List<StampCategory> list) {
        mContext = context;
        mLocal = new ArrayList<StampCategory>(list);
    }

    public void setOnUnLockListener(EditorViewStamp.OnUnLockListener listener) {
        mUnLockListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** Marks the open category (-1: none). Off the UI thread the caller refreshes the strip. */
    public void setSelect(int position) {
        mSelected = position;
        // notifyDataSetChanged is called only on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        }
    }

    public int getPositionByName(String name) {
        // The loop covers the cloud and local categories but never the store tile, so the cast
        // never meets null. The match ignores case, and name must not be null.
        for (int i = 0; i < mNet.size() + mLocal.size(); i++) {
            if (name.equalsIgnoreCase(((StampCategory) getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    public int getIndexByPath(String path) {
        for (int i = 0; i < mNet.size() + mLocal.size(); i++) {
            // Exact, case-sensitive match on the root path; the first match wins.
            if (((StampCategory) getItem(i)).mRoot.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /** The category at position, or null for the store tile and any position outside the list. */
    public Object getItem(int position) {
        if (position >= 0 && position < mNet.size()) {
            return mNet.get(position);
        }
        // Shifts position into mLocal's indexes. A negative input stays negative and falls through
        // to null.
        position -= mNet.size();
        if (position >= 0 && position < mLocal.size()) {
            return mLocal.get(position);
        }
        return null;
    }

    public void updateStampCategorys(List<StampCategory> list, int selected) {
        mLocal = new ArrayList<StampCategory>(list);
        mSelected = selected;
        notifyDataSetChanged();
    }

    /**
     * Sets the cloud categories (null keeps the current ones) and which shop packages have their
     * stamps on the device. The caller refreshes the strip.
     */
    public void setNetCates(List<StampCategory> cates, Map<Integer, Boolean> downloaded) {
        if (cates != null) {
            mNet = new ArrayList<StampCategory>(cates);
        }
        // The map is copied and replaced even when cates is null, so downloaded must not be null.
        mDownloaded = new HashMap<Integer, Boolean>(downloaded);
    }

    @Override
    public int getItemCount() {
        return mNet.size() + mLocal.size() + 1;
    }

    @Override
    public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CateHolder(LayoutInflater.from(mContext).inflate(R.layout.editor_stamp_cate_item, parent, false));
    }

    private boolean isDownloaded(StampCategory cate) {
        // A category counts as downloaded if the map says so or its folder already yields stamps.
        // The second test reads config.json again on each call until stamps are found.
        return Boolean.TRUE.equals(mDownloaded.get(cate.getResId())) || !cate.isLocalStampsInvalid();
    }

    /** A cloud category whose shop package is locked, not downloaded and not unlocked here yet. */
    private boolean isLocked(StampCategory cate) {
        ResourceInfo info = cate.getShopResourcePackageV2();
        // Example: a yun category whose package is locked, which is neither in mUnlocked nor
        // downloaded, shows the lock. Once it is unlocked here or downloaded, it falls back to the
        // download badge or to no badge.
        return cate.isYunStamp() && info != null && info.isResourceLocked()
                && !mUnlocked.contains(cate.getResId()) && !isDownloaded(cate);
    }

    @Override
    public void onBindViewHolder(final CateHolder holder, int position) {
        Object item = getItem(position);
        // 0xFFFFE0E6 is an opaque pink. Other positions get 0, transparent, because holders are
        // reused.
        holder.itemView.setBackgroundColor(position == mSelected ? 0xFFFFE0E6 : 0);
        // Clearing the holder's Glide load and hiding the badge stop a reused holder from showing
        // its previous category's thumbnail or badge.
        Glide.with(mContext).clear(holder.thumb);
        holder.badge.setVisibility(View.GONE);
        if (item == null) {
            holder.thumb.setImageResource(R.drawable.stamp_cate_store);
            holder.itemView.setContentDescription(mContext.getString(R.string.editor_store));
        } else {
            StampCategory cate = (StampCategory) item;
            holder.itemView.setContentDescription(cate.getName());
            // A network thumbnail takes precedence. Otherwise the first stamp's picture is used,
            // or no picture for an empty pack.
            if (cate.getThumbNetUrl() != null) {
                Glide.with(mContext).load(cate.getThumbNetUrl()).into(holder.thumb);
            } else {
                List<Stamp> stamps = cate.getStamps();
                holder.thumb.setImageBitmap(stamps.isEmpty() ? null : stamps.get(0).createStamp());
            }
            if (isLocked(cate)) {
                holder.badge.setImageResource(R.drawable.stamp_cate_lock);
                holder.badge.setVisibility(View.VISIBLE);
            } else if (cate.isYunStamp() && !isDownloaded(cate)) {
                holder.badge.setImageResource(R.drawable.stamp_cate_download);
                holder.badge.setVisibility(View.VISIBLE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // pos is read at click time and captured, so the unlock callback uses the position
                // as it was at the tap.
                final int pos = holder.getAdapterPosition();
                final Object clicked = getItem(pos);
                if (clicked != null && isLocked((StampCategory) clicked)) {
                    final StampCategory cate = (StampCategory) clicked;
                    if (mUnLockListener != null) {
                        mUnLockListener.unLockResource(cate.getShopResourcePackageV2(), new OnBoolResultListener() {
                            @Override
                            public void onResultAttached(boolean unlocked) {
                                // On success the res id joins mUnlocked, so isLocked turns false;
                                // the item is rebound and the tap continues as a normal click. A
                                // refusal does nothing.
                                if (unlocked) {
                                    mUnlocked.add(cate.getResId());
                                    notifyItemChanged(pos);
                                    if (mListener != null) mListener.onItemClick(v, pos, cate);
                                }
                            }
                        });
                    }
                } else if (mListener != null) {
                    // The store tile arrives here with clicked null.
                    mListener.onItemClick(v, pos, clicked);
                }
            }
        });
    }

    static class CateHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView badge;

        CateHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_stamp_cate_thumb);
            badge = (ImageView) itemView.findViewById(R.id.iv_stamp_cate_badge);
        }
    }
}
