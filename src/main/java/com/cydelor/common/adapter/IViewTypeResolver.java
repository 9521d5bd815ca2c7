package com.cydelor.common.adapter;

/**
 * An item of a RecyclerViewAdapter that supplies its own view type. Must not return -1 or -2
 * (the header and footer types).
 */
public interface IViewTypeResolver {
    int getViewType();
}
