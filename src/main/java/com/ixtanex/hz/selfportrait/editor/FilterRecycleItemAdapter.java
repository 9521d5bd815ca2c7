/*
 * Feeds a RecyclerView with filters in one combined index space: favorites first, then the
 * factory's filters other than type 1. mCurrentIndex marks the highlighted row in that space, and
 * updateFilterList adjusts it as filters are added or dropped. Rows get a divider after the last
 * favorite and a new-badge when their English name appears in a ';'-separated list. Clicking a
 * type-0 row can clear its badge both locally and in CommonConfig. Each click reports the position
 * and filter to the listener and rebinds all rows.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.faceeditor.R;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.ui.FilterListItemView;
import com.melnetor.util.AppStampConfig;
import com.melnetor.util.CommonConfig;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterRecycleItemAdapter extends RecyclerView.Adapter<FilterRecycleItemAdapter.FilterRecycleViewHolder> {

    /**
     * Non-favorite filters in display order; positions from favorites.size() onward map into this
     * list.
     */
    public List<Filter> mFilterList = new ArrayList<Filter>();
    private List<Filter> mFavorList = null;
    /**
     * Index into the combined favorites-then-filters positions, not into mFilterList.
     */
    private int mCurrentIndex = 0;

    private Context mContext;
    private Filter currentFilter;
    private OnFilterSelectedListener selectedListener;
    private AppStampConfig mAppConfig;
    /**
     * English names to badge as new, separated by ';'. When this is null, no row is badged.
     */
    private String newFilterNameList;

    public FilterRecycleItemAdapter(Context context, String newFilterList,
                                    OnFilterSelectedListener listener) {
        mContext = context;
        mAppConfig = AppStampConfig.getInstance(mContext);
        // Fills mFilterList before the favorites are fetched; addFilterList does not read
        // mFavorList, so this order works.
        addFilterList();
        selectedListener = listener;
        mFavorList = FilterFactory.getFavoriteFilters();
        newFilterNameList = newFilterList;
        Log.e("FilterRecycleItemAdapter", "newFilterList:" + newFilterList);
    }

    public List<Filter> getmFavorList() {
        return mFavorList;
    }

    public List<Filter> getmFilterList() {
        return mFilterList;
    }

    /**
     * Appends factory filters other than type 1 and skips any already present, so repeated calls
     * add no duplicates.
     */
    public void addFilterList(){
        List<Filter> fl = FilterFactory.getFilters();

        for (int i = 0; i < fl.size(); i++) {
            Filter filter = fl.get(i);
            if (filter.getType() != 1 && !mFilterList.contains(filter)) {
                mFilterList.add(filter);
            }
        }

    }

    /**
     * Returns true, and notifies the adapter, only when something was added or removed. The
     * selection shifts only when it lies past the favorites.
     */
    public boolean updateFilterList() {
        List<Filter> fl = FilterFactory.getFilters();
        List<Filter> listAdd = new ArrayList<Filter>();
        boolean isUpdate = false;
        for (int i = 0; i < fl.size(); i++) {
            Filter filter = fl.get(i);
            if (filter.getType() != 1 && !mFilterList.contains(filter)) {
                listAdd.add(filter);
                isUpdate = true;
            }
        }
        if (!listAdd.isEmpty()) {
            // New filters are prepended after the favorites, so a selected filter's index shifts by
            // the number added to stay on it. For example, index 5 with 2 new filters becomes 7.
            mFilterList.addAll(0,listAdd);
            if (mCurrentIndex >= mFavorList.size()) {
                mCurrentIndex += listAdd.size();
            }
        }


        // Drops entries the factory no longer lists; each one dropped before the selected filter
        // lowers its index by one. j-- re-checks the element that moved into slot j after the
        // removal.
        for (int j=0;j< mFilterList.size();j++){
            if(!fl.contains(mFilterList.get(j))){
                // The comparison is strict, so an entry removed at exactly the selected position
                // leaves mCurrentIndex unchanged.
                if (j + mFavorList.size() < mCurrentIndex) {
                    mCurrentIndex--;
                }
                mFilterList.remove(j);
                j--;
                isUpdate = true;
            }
        }
        if(isUpdate) {
            notifyDataSetChanged();
        }

        return isUpdate;
    }

    @Override
    public FilterRecycleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.filter_item, null);

        FilterRecycleViewHolder holder = new FilterRecycleViewHolder(convertView);
        return holder;
    }




    @Override
    public void onBindViewHolder(FilterRecycleViewHolder holder, final int position) {

        // The first row gets 12dp on both sides. Every other row gets 12dp only on its trailing
        // side, which is the left in RTL and the right otherwise.
        if(position == 0){
            holder.filterListItem.setPadding(DensityUtil.dip2px(mContext, 12), 0, DensityUtil.dip2px(mContext, 12), 0);
        }
        else if (CommonUtil.isRtlLayout()) {
            holder.filterListItem.setPadding(DensityUtil.dip2px(mContext, 12), 0, 0, 0);
        }else{
            holder.filterListItem.setPadding(0, 0, DensityUtil.dip2px(mContext, 12), 0);
        }


        Filter item = getFilter(position);
        holder.filterListItem.setFilterName(item.getName());
        holder.filterListItem.setFilterThumb(item.getThumbnail());

        holder.filterListItem.setTag(item);
        holder.filterListItem.setId(position);
        holder.filterListItem.setFilter(item);
        holder.filterListItem.setFavorite(mFavorList.contains(item));

        // The highlight compares positions, so it follows mCurrentIndex rather than a particular
        // filter object.
        if (mCurrentIndex == position) {
            holder.filterListItem.showPressedBtnBg();
        } else {
            holder.filterListItem.hidePressedImage();
        }

        // The divider goes under the last favorite; with no favorites the target is -1, so no row
        // gets one.
        if(position == mFavorList.size() -1  ){
            holder.filterListItem.showDevider();
        }else{
            holder.filterListItem.hideDevider();
        }

        // Whole-name match against the ';'-separated name list.
        if (newFilterNameList != null && item.getEnglishName() != null
                && Arrays.asList(newFilterNameList.split(";")).contains(item.getEnglishName())) {
            holder.filterListItem.setAsNew();
        } else {
            holder.filterListItem.clearNew();
        }

        // position is fixed when the row is bound; the notifyDataSetChanged at the end rebinds
        // every row, so later clicks report current positions.
        holder.filterListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppConfig.setPreferenceBooleanValue("arrow", true);
                FilterListItemView filtView = (FilterListItemView) view;
                currentFilter = (Filter) view.getTag();
                // Only type-0 filters clear their badge, and only when clearNew returns true; the
                // name is then removed from this adapter's list and from the stored config.
                if (currentFilter.getType() == 0) {
                    if (filtView.clearNew()) {
                        clearNewFilter(currentFilter.getEnglishName());
                        CommonConfig.clearNewFilter(mContext, currentFilter.getEnglishName());
                    }
                }
                if (selectedListener != null) {
                    selectedListener.onFilterSelectedListener(position, currentFilter);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds the list without any occurrence of name and requires newFilterNameList to be
     * non-null. For example, "A;B;C" minus "B" gives "A;C;"; the trailing ';' adds no empty name
     * later, because split drops trailing empty strings.
     */
    public void clearNewFilter(String name) {
        String[] list = newFilterNameList.split(";");
        String result = "";
        for (int i = 0; i < list.length; i++) {
            if (!list[i].equals(name)) {
                result += list[i] + ";";
            }
        }
        newFilterNameList = result;
    }

    public Filter getFilter(int index) {

        // An empty list is replaced by the factory's whole list, with no type check applied.
        if (mFilterList != null && mFilterList.isEmpty()) {
            mFilterList = FilterFactory.getFilters();
        }

        if (index < 0) {
            index = 0;
        }

        // Clamps the index to the range 0 to total-1. With 3 favorites and 10 filters, index 5
        // returns mFilterList.get(2), and index 20 is clamped to 12 and returns
        // mFilterList.get(9).
        if (index >= mFavorList.size() + mFilterList.size()) {
            index = mFavorList.size() + mFilterList.size() - 1;
        }

        int favorSize = mFavorList.size();
        if (index < favorSize) {
            return mFavorList.get(index);
        } else {
            return mFilterList.get(index - favorSize);
        }
    }

    @Override
    public int getItemCount() {
        return mFavorList.size() + mFilterList.size();
    }

    public int getFilterCount() {
        return mFavorList.size() + mFilterList.size();
    }

    /**
     * The index is stored as given; only the filter lookup goes through getFilter's clamping.
     */
    public void setCurrentFilter(int index) {
        mCurrentIndex = index;
        currentFilter = getFilter(mCurrentIndex);
        notifyDataSetChanged();
    }
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelectedListener(int position, Filter filter);

        void onDownFilterStore();
    }

    public class  FilterRecycleViewHolder extends RecyclerView.ViewHolder{
        FilterListItemView filterListItem;

        public FilterRecycleViewHolder(View itemView) {
            super(itemView);
            filterListItem = (FilterListItemView) itemView.findViewById(R.id.item_filter_list);

        }


    }

}
