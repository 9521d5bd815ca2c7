/*
 * Starts shop package downloads, keeps one in-flight entry per package id in each of two static
 * maps (normal and temp), and reports each package's status. The maps are shared by every
 * instance. An entry is added just before its download starts and removed in the result callbacks.
 * A repeated request for an id already in flight attaches to the existing entry instead of
 * starting a new task. Status queries answer DOWNLOADING from a map and otherwise check disk
 * through ResourceUtil. A successful normal download is installed before its listeners hear of it.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.util.Log;

import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.util.CommonUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.HashMap;
import java.util.Map;

public class ShopResourceManager {

    /**
     * Keyed by package id and static, so every instance sees the same in-flight set.
     */
    public static Map<Integer, ImplResourceDownloadListener> mMapResourceDownloadListener = new HashMap<Integer, ImplResourceDownloadListener>();
    public static Map<Integer, ImplResourceDownloadListener> mMapTempResourceDownloadListener = new HashMap<Integer, ImplResourceDownloadListener>();
    private Context mContext = null;

    /**
     * Status values returned by the getters; UNDOWNLOAD is also the 0 that the status locals start
     * from.
     */
    public static final int STATUS_UNDOWNLOAD = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;

    public void downloadResourcePackage(final ShopResourcePackageV2 pack, boolean isAdPackage, ResourceDownloadListener... listeners){
        // All caller listeners are combined into one dispatcher, and every callback path below
        // reports to it.
        final DispatchResourceDownloadListener listener = new DispatchResourceDownloadListener(pack, listeners);
        listener.enableAd(isAdPackage);
        // check network is available.
        if(!CommonUtil.isNetworkAvailable(mContext)){
            listener.onDownloadFailed("net error");
        }else {
            if (mMapResourceDownloadListener.containsKey(pack.getId())) {
                ImplResourceDownloadListener existListener = mMapResourceDownloadListener.get(pack.getId());
                if (existListener != null) {
                    // setListener replaces the delegate that ensureCancelDownload consults; the
                    // result callbacks forward to the dispatcher captured when that entry was
                    // created.
                    existListener.setListener(listener);
                    // The new dispatcher receives the original start time, not the time of this
                    // call.
                    listener.markStartTime(existListener.getStartTime());
                    return;
                }
            }

            ImplResourceDownloadListener listenerNew = new ImplResourceDownloadListener() {
                @Override
                public void onDownloadSucceed() {
                    // For filters this registers the package with FilterFactory; a false result
                    // turns the finished download into a failure.
                    if (ResourceUtil.insertLocalResourcePackage(mContext, pack)) {
                        // download complete.
                        mMapResourceDownloadListener.remove(pack.getId());
                        if (listener != null) {
                            listener.onDownloadSucceed();
                        }
                    } else {
                        mMapResourceDownloadListener.remove(pack.getId());
                        if (listener != null) {
                            listener.onDownloadFailed("insertLocalResourcePackage failed.");
                        }
                    }
                }

                @Override
                public void onDownloadFailed(String msg) {
                    mMapResourceDownloadListener.remove(pack.getId());
                    if(listener != null){
                        listener.onDownloadFailed(msg);
                    }
                }

                @Override
                public void onDownloading(int progress) {
                    if(listener != null){
                        listener.onDownloading(progress);
                    }
                }

                @Override
                public boolean ensureCancelDownload() {
                    boolean cancel = super.ensureCancelDownload();
                    if(cancel){
                        // A cancel reported by the task frees the id, so a new request starts a
                        // fresh download.
                        mMapResourceDownloadListener.remove(pack.getId());
                    }
                    return cancel;
                }
            };
            listenerNew.setListener(listener);
            listenerNew.markStartTime();
            listener.markStartTime(listenerNew.getStartTime());
            // The entry is stored before the download starts because an unknown category fails
            // synchronously, and its onDownloadFailed must find the entry to remove it.
            mMapResourceDownloadListener.put(pack.getId(), listenerNew);
            // start download
            ShopResourceDownloader.downloadResourcePackage(mContext, listenerNew, pack);
        }

    }

    /**
     * The in-flight entry is checked before the disk, so a package whose files are still being
     * written reads as DOWNLOADING.
     */
    public int getShopResourceStatus(Context context, ShopResourcePackageV2 pack){
        int status = 0;

        if(mMapResourceDownloadListener.containsKey(pack.getId())){
            status = ShopResourceManager.STATUS_DOWNLOADING;
        }else{
            status = ResourceUtil.isResourceDownloaded(context, pack);
        }

        return status;
    }

    public void downloadTempResourcePackage(final ShopResourcePackageV2 pack, boolean isAdPackage, ResourceDownloadListener... listeners){
        final DispatchResourceDownloadListener listener = new DispatchResourceDownloadListener(pack, listeners);
        listener.enableAd(isAdPackage);
        // check network is available.
        if(!CommonUtil.isNetworkAvailable(mContext)){
            listener.onDownloadFailed("net error");
        }else {
            if (mMapTempResourceDownloadListener.containsKey(pack.getId())) {
                ImplResourceDownloadListener existListener = mMapTempResourceDownloadListener.get(pack.getId());
                if (existListener != null) {
                    existListener.setListener(listener);
                    listener.markStartTime(existListener.getStartTime());
                    return;
                }
            }

            // Temp downloads skip installation: the files stay in the TEMP folder until a normal
            // filter download moves them into place.
            ImplResourceDownloadListener listenerNew = new ImplResourceDownloadListener() {
                @Override
                public void onDownloadSucceed() {
                    mMapTempResourceDownloadListener.remove(pack.getId());
                    if (listener != null) {
                        listener.onDownloadSucceed();
                    }
                }

                @Override
                public void onDownloadFailed(String msg) {
                    mMapTempResourceDownloadListener.remove(pack.getId());
                    if(listener != null){
                        listener.onDownloadFailed(msg);
                    }
                }

                @Override
                public void onDownloading(int progress) {
                    if(listener != null){
                        listener.onDownloading(progress);
                    }
                }
            };
            listenerNew.setListener(listener);
            listenerNew.markStartTime();
            listener.markStartTime(listenerNew.getStartTime());
            mMapTempResourceDownloadListener.put(pack.getId(), listenerNew);
            // start download

            ShopResourceDownloader.downloadTempResourcePackage(mContext, listenerNew, pack);
        }

    }

    /**
     * DOWNLOADING while in flight; otherwise the result depends on whether the temp folder holds
     * its marker.
     */
    public int getShopTempResourceStatus(ShopResourcePackageV2 pack){
        int status = 0;

        if(mMapTempResourceDownloadListener.containsKey(pack.getId())){
            status = ShopResourceManager.STATUS_DOWNLOADING;
        }else{
            status = ResourceUtil.isTempResourceDownloaded(pack);
        }

        return status;
    }

    public ShopResourceManager(Context context){
        // The context is used for network checks, installation and status checks; the in-flight
        // maps are shared no matter which instance started a download.
        mContext = context;
    }


    /**
     * Drops the in-flight entry and tells its task to stop, then deletes local data if a download
     * was in flight or the package reports any non-UNDOWNLOAD status.
     */
    public void cancelDownload(ShopResourcePackageV2 pkg) {
        if(pkg != null) {
            // Removing the entry first makes status queries stop reporting DOWNLOADING, and lets a
            // later request for this id start a new download instead of attaching to the cancelled
            // one.
            ImplResourceDownloadListener removed=mMapResourceDownloadListener.remove(pkg.getId());
            if (removed != null) {
                // The task asks ensureCancelDownload before each block; it stops and reports
                // "Cancelled" instead of installing the package again.
                removed.cancelled = true;
            }
            if (removed!=null || ResourceUtil.isResourceDownloaded(mContext, pkg)!= ShopResourceManager.STATUS_UNDOWNLOAD) {
                
                ResourceUtil.deleteResPackage(mContext, pkg);
                if (CommonUtil.DEBUG) Log.e("ShopDebug", "ShopResourceManager cancelDownload deleteResPackage removed != null =="+(removed != null));
            }
            if (CommonUtil.DEBUG) Log.e("ShopDebug", "ShopResourceManager cancelDownload");
        }
    }

}
