package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;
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
            case 7 :
                task = new StickerDownloadResourceTask(context, listener);
                break;
            case 9 :
                task = new CollageExDownloadResourceTask(context, listener);
                break;
            case 4 :
                task = new FilterDownloadResourceTask(context, listener);
                break;
            case 16:
                task = new MakeupDownloadResourceTask(context, listener);
                break;
            default:
                break;
        }
        if(task != null){
            // Runs on the shared pool, so downloads of different packages proceed in parallel.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pack);
        } else {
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
            case 4 :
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
