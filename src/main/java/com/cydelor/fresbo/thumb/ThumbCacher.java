/*
 * Gets bitmaps by url through a disk cache opened with a 10 MiB limit in cacheDir/thumb,
 * downloading on a miss and storing what was fetched. Both loaders queue work on one worker
 * thread, so requests run one at a time in the order they were submitted. getBitmap then posts the
 * bitmap, or null, to the main looper, while downloadBmp2Cache only fills the cache.
 * hasDownloadedBmp reads the cache on the caller's own thread.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydelor.ad.utils.DiskLruCache;
import com.cydelor.ad.utils.HttpUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Remote thumbnails (home background, buttons) kept in a disk cache under cacheDir/thumb: a url
 * is downloaded once and then read from disk. Work runs on one background thread; results come
 * on the main thread.
 */
public class ThumbCacher {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, passed to openCache on every lookup.
     */
    private static final long CACHE_BYTES = 10 * 1024 * 1024;
    private static final ThumbCacher INSTANCE = new ThumbCacher();

    /** A null bitmap means the url could not be had. */
    public interface OnLoadResThumbListener {
        void onLoadResThumb(Bitmap bmp);
    }

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public static ThumbCacher getInstance() {
        return INSTANCE;
    }

    public void getBitmap(Context context, final String url, final OnLoadResThumbListener listener) {
        // The queued task keeps only the application context, so an activity that has finished is
        // not held while the task waits.
        final Context app = context.getApplicationContext();
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = load(app, url);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; the listener must not be null, and it gets null
                        // for an empty url or a failed download.
                        listener.onLoadResThumb(bmp);
                    }
                });
            }
        });
    }

    public void downloadBmp2Cache(Context context, final String url) {
        final Context app = context.getApplicationContext();
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                load(app, url);
            }
        });
    }

    public boolean hasDownloadedBmp(Context context, String url) {
        DiskLruCache cache = cache(context);
        // An empty url or a null cache answers false; otherwise a cache hit decides.
        return !TextUtils.isEmpty(url) && cache != null && cache.get(url) != null;
    }

    private static DiskLruCache cache(Context context) {
        return DiskLruCache.openCache(context, new File(context.getCacheDir(), "thumb"), CACHE_BYTES);
    }

    private static Bitmap load(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        DiskLruCache cache = cache(context);
        // When openCache yields null, the disk is skipped, the bitmap is always downloaded, and
        // the result is not stored.
        Bitmap bmp = cache == null ? null : cache.get(url);
        if (bmp == null) {
            // Decodes at full size with default options.
            bmp = HttpUtil.decodeBitmapHttp(url, new BitmapFactory.Options());
            if (bmp != null && cache != null) {
                cache.put(url, bmp);
            }
        }
        return bmp;
    }
}
