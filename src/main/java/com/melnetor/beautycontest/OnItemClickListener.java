package com.melnetor.beautycontest;

/**
 * A tap inside a rank tile: data is the click code (Integer 0 = the photo, 2 = the author strip),
 * pos the tile's index in the rank list.
 */
public interface OnItemClickListener {
    void onItemClick(Object data, int pos);
}
