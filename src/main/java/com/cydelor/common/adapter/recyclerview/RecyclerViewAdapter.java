/*
 * Maps RecyclerView adapter positions to indexes in a list of items, with an optional header slot
 * at position 0 and an optional footer slot after the last item. The header and footer holders
 * come from setHeaderView and setFooterView and are returned as they are from onCreateViewHolder.
 * Subclasses create every other holder through createViewHolderByViewType. Binding stores each
 * row's list index as a tag on its clickable view, and onClick and onLongClick read that tag back
 * for the item listeners. Enabling, removing or replacing slots and lists does not notify the
 * adapter, so callers must do that.
 */
package com.cydelor.common.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.common.adapter.IViewTypeResolver;
import com.cydelor.common.ui.R;

import java.util.List;

/**
 * Adapter with optional header and footer. Items implementing {@link IViewTypeResolver}
 * supply their own view type.
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Default View type of header item
     */
    public static final int TYPE_HEADER = -1;

    /**
     * Default View type of footer item
     */
    public static final int TYPE_FOOTER = -2;

    protected final Context context;

    /**
     * Swapped by replaceList without a notification; the caller must notify the adapter
     * afterwards.
     */
    protected List<T> items;

    protected LayoutInflater inflater;


    protected OnItemClickListener onItemClickListener;

    protected OnItemLongClickListener onItemLongClickListener;

    /**
     * Stays null when the two-argument constructor is used; updateItem calls it without a check.
     */
    protected RecyclerView recyclerView;

    protected BaseViewHolder headerViewHolder;
    protected BaseViewHolder footerViewHolder;


    /**
     * Only setHeaderView/setFooterView set these and the remove methods clear them; every position
     * calculation depends on them.
     */
    boolean headerEnabled;
    boolean footerEnabled;

    final Object lock = new Object();


    public RecyclerViewAdapter(Context context, List<T> items) {
        this(context, items, null);
    }

    public RecyclerViewAdapter(Context context, List<T> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The tag is the list index, not the adapter position: with a header, adapter position 3 is
     * tagged 2.
     */
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        bindViewData(holder, position, getItemViewType(position));
        View clickableView = holder.itemView.findViewById(R.id.root_clickable_view);
        if (clickableView != null) {
            clickableView.setTag(Integer.valueOf(regulatePosition(position)));
        } else {
            holder.itemView.setTag(Integer.valueOf(regulatePosition(position)));
        }
    }

    /**
     * Header and footer slots are bound with null data; every other position gets its list item
     * through getItem.
     */
    public void bindViewData(BaseViewHolder holder, int position, int viewType) {
        Object data = (hasHeaderView() && isHeaderPosition(position)) || (hasFooterView() && isFooterPosition(position)) ? null : getItem(position);
        holder.bindData(position, (T) data, viewType);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder holder;
        //开放给外部调用 可以为header和footer添加一个holder
        if (hasHeaderView() && viewType == TYPE_HEADER) {
            holder = headerViewHolder;
            bindViewHolderItem(holder, viewType);
        } else if (hasFooterView() && viewType == TYPE_FOOTER) {
            holder = footerViewHolder;
            bindViewHolderItem(holder, viewType);
        } else {
            holder = createViewHolderByViewType(context, viewType);
            bindViewHolderItem(holder, viewType);
        }

        return holder;
    }



    /**
     * Header and footer get no click listeners. The long-click listener is attached only if it is
     * already set when the holder is created, so setting it later reaches only holders created
     * afterwards.
     */
    public  void bindViewHolderItem(BaseViewHolder holder, int viewType){
        if (TYPE_HEADER != viewType && TYPE_FOOTER != viewType) {
            View clickableView = holder.itemView.findViewById(R.id.root_clickable_view);
            if (clickableView == null)
                clickableView = holder.itemView;
            clickableView.setOnClickListener(this);

            if (onItemLongClickListener != null) {
                clickableView.setOnLongClickListener(this);
            }
        }
        holder.setRecyclerView(recyclerView);
        holder.setViewType(viewType);

        applyLayoutParams(holder);
    }
    /**
     * Replaces any layout params from inflation; subclasses change the size by overriding
     * createLayoutParams.
     */
    protected void applyLayoutParams(BaseViewHolder holder){
        ViewGroup.LayoutParams lp = createLayoutParams();
        holder.itemView.setLayoutParams(lp);
    }
    protected RecyclerView.LayoutParams createLayoutParams(){
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Creates the ViewHolder for the given view type.
     *
     * @param context  the adapter's context
     * @param viewType the view type of the item
     * @return a new {@link BaseViewHolder}
     */
    public abstract BaseViewHolder createViewHolderByViewType(Context context, int viewType);



    /**
     * One slot is added for each enabled header or footer: 5 items with both give 7.
     */
    @Override
    public int getItemCount() {
        int count = items.size();
        if (hasHeaderView()) {
            count++;
        }
        if (hasFooterView()) {
            count++;
        }
        return count;
    }

    public T getItem(int position) {
        int pos = regulatePosition(position);
        return getRawItem(pos);
    }

    protected T getRawItem(int position) {
        return items.get(position);
    }

    /**
     * With a header, position 0 maps to 0 and other positions move back by one. With a footer, any
     * position at or past the list size is clamped to the last index. For example, with 5 items, a
     * header and a footer, position 6 becomes 5 and is then clamped to 4.
     */
    private int regulatePosition(int position) {
        int pos = position;
        if (hasHeaderView()) {
            //if the position is 0 means it is header,but we want the row index of items here
            if (position == 0) {
                pos = 0;
            } else {
                pos = position - 1;
            }
        }

        if (hasFooterView() && position >= items.size()) {
            pos = items.size() - 1;
        }
        return pos;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * With 5 items the footer is at position 6 when a header exists and at 5 when there is none.
     */
    private boolean isFooterPosition(int position) {
        boolean result = false;
        if (hasHeaderView()) {
            result = position == items.size() + 1;
        } else {
            result = position == items.size();
        }
        return result;
    }

    public boolean hasFooterView() {
        return footerEnabled;
    }

    public boolean hasHeaderView() {
        return headerEnabled;
    }

    /**
     * Unlike setHeaderView, a null holder is accepted here.
     */
    public void setFooterView(BaseViewHolder holder) {
        footerEnabled = true;
        footerViewHolder = holder;

    }

    public BaseViewHolder getFoooterView() {
        return footerViewHolder;
    }

    public void setHeaderView(BaseViewHolder holder) {
        if (holder == null) {
            throw new IllegalArgumentException("the header viewholder can`t be null!");
        }

        headerEnabled = true;
        headerViewHolder = holder;

    }

    public BaseViewHolder getHeaderView() {
        return headerViewHolder;
    }

    /**
     * The flag is cleared before onRemove runs, so inside that callback the adapter already
     * reports no header.
     */
    public void removeHeaderView(){
        headerEnabled = false;
        if(headerViewHolder != null && headerViewHolder instanceof CallBack){
            ((CallBack)headerViewHolder).onRemove(recyclerView,this);
        }

        headerViewHolder = null;
    }

    public void removeFooterView(){
        footerEnabled = false;
        if(footerViewHolder != null && footerViewHolder instanceof CallBack){
            ((CallBack)footerViewHolder).onRemove(recyclerView,this);
        }
        footerViewHolder = null;
    }

    public List<T> replaceList(List<T> newItems) {
        List<T> oldList = items;
        items = newItems;
        return oldList;
    }

    /**
     * Header and footer positions get {@link #TYPE_HEADER} and {@link #TYPE_FOOTER}; other items
     * that implement {@link IViewTypeResolver} supply their own view type.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasHeaderView() && isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (hasFooterView() && isFooterPosition(position)) {
            return TYPE_FOOTER;
        } else {
            if (getItem(position) instanceof IViewTypeResolver) {
                return ((IViewTypeResolver) getItem(position)).getViewType();
            }
            // Plain items get RecyclerView's default type 0. A resolver type of -1 or -2 would be
            // taken for the header or footer while that slot is enabled.
            return super.getItemViewType(position);
        }

    }

    /**
     * set the listener to intercept the item clicking
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * set the listener to intercept the item long clicking
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(v, (Integer) v.getTag());
            return true;
        }
        return false;
    }

    /**
     * The item is matched with equals and replaced at its list index. A redraw is requested only
     * when its holder is currently attached, and true is returned either way.
     */
    public boolean updateItem(T newItem) {
        int pos = findItemPositionInAdapter(newItem);
        if (pos != -1) {
            items.set(regulatePosition(pos), newItem);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
            if (holder != null) {
                notifyItemChanged(pos);
            }

            return true;
        }
        return false;
    }

    /**
     * Returns the adapter position of the first equal item, header offset included, or -1 if none
     * is found.
     */
    public int findItemPositionInAdapter(T newItem) {
        for (int pos = 0; pos < getItemCount(); pos++) {
            // Header and footer slots hold no item of their own (getItem would map them to one).
            if ((hasHeaderView() && isHeaderPosition(pos)) || (hasFooterView() && isFooterPosition(pos))) {
                continue;
            }
            T item = getItem(pos);
            if (item.equals(newItem)) {
                return pos;
            }
        }
        return -1;
    }

}
