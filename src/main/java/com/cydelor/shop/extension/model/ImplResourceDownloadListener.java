/*
 * Wraps a download listener with a start time, a sticky cancel flag and an optional delegate whose
 * cancel answer is also consulted.
 */
package com.cydelor.shop.extension.model;

import com.melnetor.base.ResourceDownloadListener;

public abstract class ImplResourceDownloadListener extends ResourceDownloadListener{

    protected ResourceDownloadListener listener = null;
    protected long startTime = 0L;
    protected boolean cancelled = false;

    public void setListener(ResourceDownloadListener listener){
        this.listener = listener;
    }

    public void markStartTime(){
        startTime = System.currentTimeMillis();
    }

    public long getStartTime(){
        return startTime;
    }

    @Override
    public boolean ensureCancelDownload() {
        // Once the flag is true it is returned without asking anyone again;
        // ShopResourceManager.cancelDownload sets it directly.
        if(cancelled){
            return cancelled;
        }
        cancelled = super.ensureCancelDownload();
        if(listener!=null){
            // When a delegate is set, its answer replaces the base class's answer: base true and
            // delegate false gives false.
            cancelled = listener.ensureCancelDownload();
        }
        return cancelled;
    }
}
