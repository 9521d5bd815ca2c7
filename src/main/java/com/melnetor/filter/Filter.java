package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * One colour filter, read from its folder: "filters/<category>/<name>" in the assets, or an
 * absolute folder (a shop package unpacked under files/filters/<eventname>). The folder holds
 * filter.json:
 * {"name": {"en": "Rose", "de": "Rose"}, "type": 0, "matrix": [20 numbers]}
 * name: per-language names, "en" is the English name (the folder name if missing); type: 0 normal,
 * 1 locked (kept out of the lists), 2 shown but skipped by swipes; matrix: a 4x5 colour matrix in
 * android.graphics.ColorMatrix order (offsets in 0..255), identity if missing.
 * Two filters are equal when their paths are.
 */
public class Filter {
    private static final String TAG = "Filter";

    private final String mPath;
    /** The folder the filter's files are read from. */
    public String mRoot;
    private String mName;
    private String mEnglishName;
    private int mType;
    private final float[] mMatrix = new ColorMatrix().getArray();
    private String mVertexShader;
    private String mFragmentShader;
    private Bitmap mThumbnail;

    public Filter(Context context, String path) {
        mPath = resolve(context, path);
        mRoot = mPath;
        mEnglishName = mPath.substring(mPath.lastIndexOf('/') + 1);
        mName = mEnglishName;
        try {
            JSONObject json = new JSONObject(readText(context, mPath + "/filter.json"));
            JSONObject names = json.optJSONObject("name");
            if (names != null) {
                mEnglishName = names.optString("en", mEnglishName);
                mName = names.optString(Locale.getDefault().getLanguage(), mEnglishName);
            }
            mType = json.optInt("type", 0);
            JSONArray matrix = json.optJSONArray("matrix");
            for (int i = 0; matrix != null && i < mMatrix.length; i++) {
                mMatrix[i] = (float) matrix.getDouble(i);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read filter " + mPath, e);
        }
    }

    /** A built-in program of the renderer: its colours pass through unchanged. */
    public Filter(Context context, String vertexSrc, String fragmentSrc) {
        mPath = null;
        mVertexShader = vertexSrc;
        mFragmentShader = fragmentSrc;
    }

    public void setVertexShader(String vertexSrc) {
        mVertexShader = vertexSrc;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public String getEnglishName() {
        return mEnglishName;
    }

    public int getType() {
        return mType;
    }

    /** The colour matrix mixed with the identity: 0 leaves colours as they are, 1 is the filter. */
    public ColorMatrix getColorMatrix(float strength) {
        float[] identity = new ColorMatrix().getArray();
        float[] mixed = new float[20];
        for (int i = 0; i < 20; i++) {
            mixed[i] = identity[i] + (mMatrix[i] - identity[i]) * strength;
        }
        return new ColorMatrix(mixed);
    }

    /** Draws src, scaled to dst's size, into dst through the filter at the given strength. */
    public void apply(Bitmap src, Bitmap dst, float strength) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix(strength)));
        new Canvas(dst).drawBitmap(src, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), paint);
    }

    /** A colour swatch drawn through the filter, made on first use. */
    public Bitmap getThumbnail() {
        if (mThumbnail == null) {
            Bitmap swatch = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, 64, 64,
                    new int[]{0xffe8b4a0, 0xfff6d365, 0xff8ec5fc, 0xff4a6fa5}, null, Shader.TileMode.CLAMP));
            new Canvas(swatch).drawRect(0, 0, 64, 64, paint);
            mThumbnail = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            apply(swatch, mThumbnail, 1f);
            swatch.recycle();
        }
        return mThumbnail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Filter) || mPath == null) return false;
        return mPath.equals(((Filter) o).mPath);
    }

    @Override
    public int hashCode() {
        return mPath == null ? System.identityHashCode(this) : mPath.hashCode();
    }

    /**
     * An absolute path stays as it is. A relative one names an asset folder; when the assets do not
     * hold it but the files folder does (a downloaded package asked for as "filters/<eventname>"),
     * the absolute path in the files folder is returned.
     */
    static String resolve(Context context, String path) {
        if (path.startsWith("/")) return path;
        try {
            String[] list = context.getAssets().list(path);
            if (list != null && list.length > 0) return path;
        } catch (Exception ignored) {
        }
        File local = new File(context.getFilesDir(), path);
        return local.isDirectory() ? local.getAbsolutePath() : path;
    }

    static String readText(Context context, String path) throws Exception {
        InputStream in = path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
