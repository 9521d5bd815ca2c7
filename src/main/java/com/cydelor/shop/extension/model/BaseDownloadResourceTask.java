package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ZipUtil;
import com.cydelor.shop.async.AsyncTask;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one package off the main thread (doDownload gets the package) and reports to the
 * listener on the main thread: percent while downloading, then success, or failure with a reason
 * ("Cancelled" when the listener asked to stop).
 */
public abstract class BaseDownloadResourceTask extends AsyncTask<Object, Integer, Boolean> {
    public static final String CANCELLED = "Cancelled";

    protected Context mContext;
    private final ResourceDownloadListener mListener;
    private String mError;

    public BaseDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        mContext = context;
        mListener = listener;
    }

    protected abstract boolean doDownload(Object pack);

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            return doDownload(params[0]);
        } catch (RuntimeException e) {
            mError = String.valueOf(e);
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mListener != null) {
            mListener.onDownloading(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (mListener == null) {
            return;
        }
        if (ok) {
            mListener.onDownloadSucceed();
        } else {
            mListener.onDownloadFailed(mError != null ? mError : "download failed");
        }
    }

    /** A temp copy is taken instead of the network: the download is complete at once. */
    protected void onUseTempResource() {
        publishProgress(100);
    }

    /**
     * GETs url into destFile, reporting percent when reportProgress and the server sends the
     * length. The listener is asked before each block whether to stop. Nothing is left behind
     * unless the whole file arrived.
     */
    protected boolean downloadFile(String url, String destFile, boolean reportProgress) {
        File file = new File(destFile);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                mError = "HTTP " + conn.getResponseCode();
                return false;
            }
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long read = 0;
            int percent = -1;
            while (true) {
                if (mListener != null && mListener.ensureCancelDownload()) {
                    mError = CANCELLED;
                    return false;
                }
                int n = in.read(buf);
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                read += n;
                if (reportProgress && total > 0 && read * 100 / total != percent) {
                    percent = (int) (read * 100 / total);
                    publishProgress(percent);
                }
            }
            done = true;
            return true;
        } catch (IOException e) {
            mError = String.valueOf(e);
            return false;
        } finally {
            CommonUtil.closeSilently(in);
            CommonUtil.closeSilently(out);
            if (conn != null) {
                conn.disconnect();
            }
            if (!done) {
                file.delete();
            }
        }
    }

    /**
     * Downloads the package's zip beside path and unpacks it into path's parent (the zip holds the
     * folder named like path), then deletes the zip.
     */
    protected boolean downloadAndUnzip(ShopResourcePackageV2 pack, String path) {
        if (path.isEmpty()) {
            return false;
        }
        File parent = new File(path).getParentFile();
        parent.mkdirs();
        String zip = path + ".zip";
        if (!downloadFile(pack.getPackageurl(), zip, true)) {
            return false;
        }
        try {
            return ZipUtil.unzipEx(mContext, zip, parent.getPath() + File.separator, null);
        } catch (IOException e) {
            mError = String.valueOf(e);
            return false;
        } finally {
            new File(zip).delete();
        }
    }
}
