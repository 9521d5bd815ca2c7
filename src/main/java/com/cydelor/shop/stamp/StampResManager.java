package com.cydelor.shop.stamp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.shop.core.ThumbMapManager;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;
import com.cydelor.stamp.StampCategoryFactory;
import com.melnetor.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads cloud sticker packs, one at a time: the shop package (a zip holding the folder
 * stamp_<eventname>/ with config.json and the stamps, as the shop serves it) is fetched to
 * "<category root>.zip", unpacked beside it and deleted.
 */
public class StampResManager {
    private static final String TAG = "StampResManager";
    private static final StampResManager sInstance = new StampResManager();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /** The request that may still report; any other stops at its next read. */
    private volatile Object mCurrent;

    public static StampResManager getInstance() {
        return sInstance;
    }

    /** Stops the running download; it reports nothing. */
    public void cancelDownStamp() {
        mCurrent = null;
    }

    /**
     * Fetches the pack of a cloud category. The listener (null for a quiet refresh) hears on the
     * main thread, unless the request was cancelled or followed by another one.
     */
    public void getCateStampsUrl(final Context context, final StampCategory category,
                                 final ThumbMapManager.OnLoadThumbMapListener listener) {
        final Object token = new Object();
        mCurrent = token;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = fetch(context, category, token);
                if (ok) {
                    StampCategoryFactory.reset();
                }
                if (listener == null) {
                    return;
                }
                final List<String> paths = new ArrayList<String>();
                for (Stamp stamp : ok ? category.getStamps() : new ArrayList<Stamp>()) {
                    paths.add(stamp.getPath());
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrent != token) {
                            return;
                        }
                        if (paths.isEmpty()) {
                            listener.onLoadThumbMapFailed();
                        } else {
                            listener.onLoadThumbMapSucceed(paths);
                        }
                    }
                });
            }
        });
    }

    private boolean fetch(Context context, StampCategory category, Object token) {
        String url = category.getPackageNetUrl();
        if (TextUtils.isEmpty(url) || !category.mRoot.startsWith("/")) {
            return false;
        }
        File dir = new File(category.mRoot);
        File zip = new File(category.mRoot + ".zip");
        HttpURLConnection conn = null;
        try {
            dir.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(zip);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (mCurrent != token) {
                        return false;
                    }
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return ZipUtil.unzipEx(context, zip.getPath(), dir.getParent(), null)
                    && new File(dir, "config.json").isFile();
        } catch (IOException e) {
            Log.w(TAG, "cannot fetch " + url, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            zip.delete();
        }
    }
}
