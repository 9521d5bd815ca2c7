package com.cydelor.shop.core;

import java.util.List;

/** Loading of the pictures of a cloud sticker pack. */
public class ThumbMapManager {

    public interface OnLoadThumbMapListener {
        /** The pack is on the device; thumbnails are its stamps' file paths. */
        void onLoadThumbMapSucceed(List<String> thumbnails);

        void onLoadThumbMapFailed();
    }
}
