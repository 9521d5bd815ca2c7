package com.melnetor.event.webfiles;

import android.content.Context;
import android.util.Log;

import com.cydelor.service.homebutton.HomeButtonInfo;
import com.cydelor.service.homebutton.HomeButtonManager;
import com.melnetor.util.EncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Keeps a copy of the home event pages (the "993" entries of the home config that link to the
 * web) in files/webfiles, one file per link named by its MD5, so they can be shown offline.
 */
public class FileDownloadThread extends Thread {
    private final Context mContext;

    public FileDownloadThread(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        File dir = new File(mContext.getFilesDir(), "webfiles");
        dir.mkdirs();
        for (HomeButtonInfo info : new HomeButtonManager().getHomeButtonInfoJson(mContext)) {
            String url = info.mDestUrl;
            if (!"993".equals(info.mHomeStatus) || url == null || !url.startsWith("http")) {
                continue;
            }
            File tmp = new File(dir, EncryptUtil.MD5(url) + ".tmp");
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                Log.w("FileDownloadThread", "not downloaded: " + url, e);
                tmp.delete();
                continue;
            }
            tmp.renameTo(new File(dir, EncryptUtil.MD5(url)));
        }
    }
}
