/*
 * Downloads a collage template package through the base task's zip download and unpacking, and
 * counts it a success only when the package's local folder exists as a directory afterwards.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;

/**
 * A collage template package lands in <files>/new_collage_list/<title>, where
 * TemplateCollageCategory finds it.
 */
public class CollageExDownloadResourceTask extends BaseDownloadResourceTask {

    public CollageExDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean doDownload(Object pack) {
        String path = ResourceUtil.getResourceLocalPath((ShopResourcePackageV2) pack);
        // The directory check fails a zip that unpacked without a folder under the expected name.
        return downloadAndUnzip((ShopResourcePackageV2) pack, path) && new File(path).isDirectory();
    }
}
