package com.cydelor.common.adapter.recyclerview;

import android.view.View;

public interface OnItemClickListener {
    /**
     * @param position the item index in the adapter's list (header offset removed)
     */
    void onItemClick(View view, int position);
}
