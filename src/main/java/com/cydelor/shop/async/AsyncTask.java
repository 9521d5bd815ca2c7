package com.cydelor.shop.async;

/**
 * The shop's download tasks run as platform AsyncTasks: work on THREAD_POOL_EXECUTOR, progress and
 * result on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
