/*
 * Callback that reports a click on a list entry, with its view, position and item.
 */
package com.melnetor.base;

import android.view.View;

public interface OnItemClickListener {
	void onItemClick(View view, int position, Object item);
}
