package com.melnetor.base;

/**
 * Subclasses must handle progress, failure and success; cancel hooks are optional.
 */
public abstract class ResourceDownloadListener {

    public abstract void onDownloading(int resoureId);

    public abstract void onDownloadFailed(String reason);

    public abstract void onDownloadSucceed();

    /**
     * Does nothing unless overridden.
     */
    public void onDownloadCanceled() {
    }

    /**
     * If it needs ensure cancel download, return true, on the other hand return false.
     */
    public boolean ensureCancelDownload() {
        return false;
    }

}
