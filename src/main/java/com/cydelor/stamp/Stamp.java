package com.cydelor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

/** One sticker of a category: a picture file in the category's folder. */
public class Stamp {
    private final Context mContext;
    private final String mCategoryName;
    private final String mPath;
    private Bitmap mBitmap;

    Stamp(Context context, String categoryName, String path) {
        mContext = context;
        mCategoryName = categoryName;
        mPath = path;
    }

    /** The sticker picture (read once, then shared), or null when it cannot be read. */
    public Bitmap createStamp() {
        if (mBitmap == null) {
            try {
                InputStream in = StampCategory.open(mContext, mPath);
                try {
                    mBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.w("Stamp", "cannot read " + mPath, e);
            }
        }
        return mBitmap;
    }

    /** The picture's path: an asset path, or an absolute one for a downloaded pack. */
    public String getPath() {
        return mPath;
    }

    /** "category/file name without extension", the name the stats report. */
    @Override
    public String toString() {
        String file = mPath.substring(mPath.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        return mCategoryName + "/" + (dot > 0 ? file.substring(0, dot) : file);
    }
}
