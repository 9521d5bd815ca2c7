/*
 * Downloads a sticker package with the base task's zip download and unpacking, and treats it as
 * installed only when config.json sits inside the package's local folder.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;

/**
 * A sticker package lands in <download folder>/stamp_<eventname>, with its config.json inside.
 */
public class StickerDownloadResourceTask extends BaseDownloadResourceTask {

    public StickerDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean doDownload(Object pack) {
        String path = ResourceUtil.getResourceLocalPath((ShopResourcePackageV2) pack);
        // The && skips the check when the download or unzip failed; a folder without config.json
        // counts as a failure but is not removed.
        return downloadAndUnzip((ShopResourcePackageV2) pack, path) && new File(path, "config.json").isFile();
    }
}
