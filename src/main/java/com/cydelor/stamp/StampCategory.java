package com.cydelor.stamp;

import android.content.Context;

import com.melnetor.base.ResourceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack: a folder "stamps/<name>" in the assets or an absolute folder
 * ".../files/.CandySelfie/stamp_<eventname>" unpacked from a shop package. The folder holds
 * config.json, {"stamps": ["heart.png", "star.png"]}, and the pictures it names. A cloud
 * ("yun") category is a shop package whose folder may not be there yet.
 */
public class StampCategory {
    private static final String CONFIG = "config.json";
    /** A downloaded cloud pack older than this is fetched again. */
    private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000L;

    public String mRoot;
    private final Context mContext;
    private String mName;
    private int mResId;
    private boolean mYunStamp;
    private ResourceInfo mResourceInfo;
    private String mThumbNetUrl;
    private String mPackageNetUrl;
    private List<Stamp> mStamps;

    public StampCategory(Context context, String rootPath) {
        mContext = context.getApplicationContext();
        mRoot = rootPath;
        String folder = rootPath.substring(rootPath.lastIndexOf('/') + 1);
        mName = folder.startsWith("stamp_") ? folder.substring("stamp_".length()) : folder;
    }

    /** The stamps config.json lists, in its order; read again while none could be read. */
    public List<Stamp> getStamps() {
        if (mStamps == null || mStamps.isEmpty()) {
            List<Stamp> stamps = new ArrayList<Stamp>();
            try {
                InputStream in = open(mContext, mRoot + "/" + CONFIG);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                in.close();
                JSONArray names = new JSONObject(out.toString("UTF-8")).getJSONArray("stamps");
                for (int i = 0; i < names.length(); i++) {
                    stamps.add(new Stamp(mContext, mName, mRoot + "/" + names.getString(i)));
                }
            } catch (Exception e) {
                // not downloaded yet, or unreadable: no stamps
            }
            mStamps = stamps;
        }
        return mStamps;
    }

    /** True while the pack has no stamps on the device (a cloud pack not downloaded yet). */
    public boolean isLocalStampsInvalid() {
        return getStamps().isEmpty();
    }

    /** True for a downloaded cloud pack fetched longer ago than a day. */
    public boolean isNeedUpdate(Context context, int resId) {
        File config = new File(mRoot, CONFIG);
        return mYunStamp && config.isFile()
                && System.currentTimeMillis() - config.lastModified() > UPDATE_INTERVAL;
    }

    /** An absolute path is a file; a relative one an asset. */
    static InputStream open(Context context, String path) throws IOException {
        return path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path);
    }

    public boolean isYunStamp() {
        return mYunStamp;
    }

    public void setYunStamp(boolean yunStamp) {
        mYunStamp = yunStamp;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int resId) {
        mResId = resId;
    }

    /** The pack's event name: its folder name without "stamp_". */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /** The shop package's id, lock type, tag and category; null for a local pack. */
    public ResourceInfo getShopResourcePackageV2() {
        return mResourceInfo;
    }

    public void setShopResourcePackageV2(ResourceInfo resourceInfo) {
        mResourceInfo = resourceInfo;
    }

    public String getThumbNetUrl() {
        return mThumbNetUrl;
    }

    public void setThumbNetUrl(String thumbNetUrl) {
        mThumbNetUrl = thumbNetUrl;
    }

    public String getPackageNetUrl() {
        return mPackageNetUrl;
    }

    public void setPackageNetUrl(String packageNetUrl) {
        mPackageNetUrl = packageNetUrl;
    }
}
