/*
 * Starts the download task that matches a package's category on the thread pool executor, or
 * reports failure at once when no task fits. downloadResourcePackage covers stickers, collages,
 * filters and makeup, while downloadTempResourcePackage starts only a temp-mode filter task.
 * ShopResourceManager calls both methods with its own wrapping listener.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import com.cydelor.shop.async.AsyncTask;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * Chooses the download task by category. For an unmapped category nothing runs and the listener
 * is told the download failed.
 */
public class ShopResourceDownloader {

    public static void downloadResourcePackage(Context context, ResourceDownloadListener listener, ShopResourcePackageV2 pack){
        BaseDownloadResourceTask task = null;
        switch(pack.getCategory()){
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER :
                task = new StickerDownloadResourceTask(context, listener);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX :
                task = new CollageExDownloadResourceTask(context, listener);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER :
                task = new FilterDownloadResourceTask(context, listener);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                task = new MakeupDownloadResourceTask(context, listener);
                break;
            default:
                break;
        }
        if(task != null){
            // The pack becomes the task's argument; the filter and makeup tasks cast it back to
            // ShopResourcePackageV2 in doDownload.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pack);
        } else {
            // This failure is reported synchronously, before the method returns, so the caller's
            // listener must already be ready to handle it.
            listener.onDownloadFailed("unknown category " + pack.getCategory());
        }
    }

    /**
     * Only filters (4) support temp downloads. For other categories nothing runs and the listener
     * is told the download failed.
     */
    public static void downloadTempResourcePackage(Context context, ImplResourceDownloadListener listener, ShopResourcePackageV2 pack){
        BaseDownloadResourceTask task = null;
        switch(pack.getCategory()){
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER :
                // The true flag makes the filter task download into the TEMP-suffixed folder.
                task = new FilterDownloadResourceTask(true, context, listener);
                break;
            default:
                break;
        }
        if(task != null){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pack);
        } else {
            listener.onDownloadFailed("unknown category " + pack.getCategory());
        }
    }
}
