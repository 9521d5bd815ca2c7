/*
 * Pairs a type tag with an item, plus optional extra data, so items of different kinds can share
 * one list. Equality and hashing use only the type and the item, and ignore the extra data.
 */
package com.melnetor.base;

import android.support.annotation.NonNull;

public class BaseItem<TYPE, ITEM, DATA> {

    private TYPE mType = null;
    private ITEM mItem = null;
    private DATA mExtraData = null;

    public BaseItem(@NonNull TYPE type, @NonNull ITEM item) {
        mType = type;
        mItem = item;
    }

    public ITEM getItem() {
        return mItem;
    }

    public TYPE getType() {
        return mType;
    }

    /**
     * Returns this for chaining, but typed as a raw BaseItem, so callers must cast to get typed
     * getters back.
     */
    public BaseItem addExtraData(DATA data) {
        mExtraData = data;
        return this;
    }

    public DATA getExtraData() {
        return mExtraData;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BaseItem && mType.equals(((BaseItem) obj).mType) && mItem.equals(((BaseItem) obj).mItem);
    }

    @Override
    public int hashCode() {
        // For example, a type hash of 2 and an item hash of 5 give 31*2+5 = 67.
        return 31 * mType.hashCode() + mItem.hashCode();
    }
}
