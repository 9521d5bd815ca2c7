/*
 * Loads ad images into ImageViews through a disk LRU cache under the app cache directory, capped
 * at 5 MB. Reads go through decodeBitmapFromCache, and misses are downloaded on a background
 * thread by decodeBitmapHTTP, which stores each bitmap under a key of at most 100 characters.
 * mThreadMap, guarded by the class lock, tracks downloads started by downloadImage so
 * fillImageView can attach a view to one already running instead of starting another. A view gets
 * a bitmap only if its tag still equals the URL, so a reused view keeps its latest request.
 */
package com.cydelor.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CachedBitmapFactory {
    private static final String CACHE_PATH = "/ad/";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final long CACHE_SIZE = 5 * 1024 * 1024;
    /**
     * Maps a URL to its in-flight download; read and written only under the class lock, via
     * synchronized blocks or the synchronized downloadImage.
     */
    private static Map<String, ImageDownloadInfo> mThreadMap = new HashMap<>();

    public static void fillImageView(final ImageView imageView, final String url) {
        if (imageView == null || TextUtils.isEmpty(url)) return;
        // The tag records the latest requested URL; completions for an older URL are dropped.
        imageView.setTag(url);
        Bitmap bitmap = decodeBitmapFromCache(imageView.getContext(), url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The lookup and the attach hold the lock that the download thread takes to remove its
            // entry, so a view attaches only to an entry that thread has still to read.
            ImageDownloadInfo running;
            synchronized (CachedBitmapFactory.class) {
                running = mThreadMap.get(url);
                if (running != null) {
                    running.imageView = imageView;
                }
            }
            if (running == null) {
                // Downloads and caches off the main thread, then posts back so the view is changed
                // only on its UI thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = decodeBitmapHTTP(imageView.getContext(), url);
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null bitmap from a failed download leaves the placeholder in
                                // place.
                                if (bitmap != null && url.equals(imageView.getTag())) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Prefetches an image: does nothing if it is cached or a download for the URL is already
     * recorded.
     */
    public synchronized static void downloadImage(final Context context, final String url) {
        if (context == null || TextUtils.isEmpty(url)) return;

        if (decodeBitmapFromCache(context, url) != null) {
            DebugUtil.logV("downloadImage Cache :%s", url);
        } else {
            Thread thread = mThreadMap.get(url) != null ? mThreadMap.get(url).thread : null;
            if (thread == null) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = decodeBitmapHTTP(context, url);
                        final ImageDownloadInfo info;
                        synchronized (CachedBitmapFactory.class) {
                            // The entry is removed only after the download, so a view that
                            // fillImageView attaches up to that moment still gets the bitmap.
                            info = mThreadMap.remove(url);
                        }
                        if (info != null) {
                            final ImageView imageView = info.imageView;
                            if (imageView != null) {
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap != null && url.equals(imageView.getTag())) {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                // Registered with no view before the thread starts; fillImageView may set the view
                // later.
                mThreadMap.put(url, new ImageDownloadInfo(null, thread));
                thread.start();
            }
        }
    }

    /**
     * Fetches on the calling thread; returns null with no context or cache directory or on a
     * failed download, and still returns the bitmap when the cache will not open.
     */
    public static Bitmap decodeBitmapHTTP(Context context, String url) {
        Bitmap bitmap = null;
        if (context != null && context.getCacheDir() != null) {
            File cacheFile = new File(context.getCacheDir().getAbsolutePath() + CACHE_PATH);
            DiskLruCache cache = DiskLruCache.openCache(context, cacheFile, CACHE_SIZE);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            bitmap = HttpUtil.decodeBitmapHttp(url, options);

            if (bitmap != null && cache != null) {
                // The MIME type picks the stored format at quality 70: image/jpeg is stored as
                // JPEG, image/webp as WEBP, and an empty or any other type as PNG.
                String mime = options.outMimeType;
                if (TextUtils.isEmpty(mime)) {
                    cache.setCompressParams(Bitmap.CompressFormat.PNG, 70);
                } else {
                    if (mime.equals("image/webp")) {
                        cache.setCompressParams(Bitmap.CompressFormat.WEBP, 70);
                    } else if (mime.equals("image/jpeg")) {
                        cache.setCompressParams(Bitmap.CompressFormat.JPEG, 70);
                    } else {
                        cache.setCompressParams(Bitmap.CompressFormat.PNG, 70);
                    }
                }

                cache.put(getShortKey(url), bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap decodeBitmapFromCache(Context context, String url) {
        Bitmap retBitmap = null;

        if (context != null && context.getCacheDir() != null) {
            File cacheFile = new File(context.getCacheDir().getAbsolutePath() + CACHE_PATH);
            DiskLruCache cache = DiskLruCache.openCache(context, cacheFile, CACHE_SIZE);

            // Running out of memory while decoding counts as a miss and returns null; a cache that
            // will not open is reported as an error.
            if (cache != null) {
                try {
                    retBitmap = cache.get(getShortKey(url));
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
            } else {
                DebugUtil.reportError("CachedBitmapFactory openCacheFile:%s ", cacheFile);
                DebugUtil.assertTrue(false);
            }

            if (retBitmap != null) {
                DebugUtil.logV("decodeBitmapCache :%s", url);
            }
        }
        return retBitmap;
    }

    /**
     * Keeps the last 100 characters of long URLs, so a 130-character URL keeps characters 30 to
     * 129; a null or empty key gives null.
     */
    private static String getShortKey(String key) {
        String result = null;
        if (TextUtils.isEmpty(key)) {
            result = null;
        } else if (key.length() > 100) {
            result = key.substring(key.length() - 100, key.length());
        } else {
            result = key;
        }
        return result;
    }

    /**
     * Pairs a running download with the view waiting on it, if any.
     */
    private static class ImageDownloadInfo {
        ImageView imageView;
        Thread thread;

        public ImageDownloadInfo(ImageView imageView, Thread thread) {
            this.imageView = imageView;
            this.thread = thread;
        }
    }
}
