package com.cydelor.common.adapter;

/**
 * An item of a GridRecyclerViewAdapter that says how many grid columns it spans.
 */
public interface ISpanSizeResolver {
    int getSpanSize();
}
