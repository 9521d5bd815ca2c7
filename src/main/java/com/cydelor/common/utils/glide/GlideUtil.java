/*
 * Builder-style one-shot Bitmap loader. getInstance gives a fresh object, and the setters store
 * the URL, an optional size scale and the callback. download copies them into locals before
 * starting the Glide request, so changing the setters afterwards does not affect a load already
 * running.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

/**
 * Loads one image as a Bitmap and reports it on the main thread, with the URL given to
 * setImageUrl (callers compare it to tell stale answers apart).
 */
public class GlideUtil {

    public interface Callback {
        void onResourceReady(Bitmap bitmap, String url);

        void onLoadFailed();
    }

    private final Context mContext;
    private String mUrl;
    private BitmapServerUtil.Scale mScale;
    private Callback mCallback;

    private GlideUtil(Context context) {
        mContext = context;
    }

    /**
     * A new request each call.
     */
    public static GlideUtil getInstance(Context context) {
        return new GlideUtil(context);
    }

    public GlideUtil setImageUrl(String url) {
        mUrl = url;
        return this;
    }

    public GlideUtil setScaleType(BitmapServerUtil.Scale scale) {
        mScale = scale;
        return this;
    }

    public GlideUtil addListener(Callback callback) {
        mCallback = callback;
        return this;
    }

    public void download() {
        final String url = mUrl;
        // With a scale set, the URL passes through BitmapServerUtil, which returns it unchanged
        // except that null becomes an empty string; without a scale the raw URL, possibly null,
        // goes to Glide.
        String loadUrl = mScale == null ? url : BitmapServerUtil.getResizeBitmapUri(url, mScale, BitmapServerUtil.Type.WEBP);
        final Callback callback = mCallback;
        // Glide ties the request to mContext's lifecycle, so for an Activity context the load is
        // cleared when that Activity is destroyed, and the callback may then never be called.
        Glide.with(mContext).asBitmap().load(loadUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    // Reports the URL as given to setImageUrl, not the possibly rewritten load
                    // URL, so callers can match it against what they asked for.
                    callback.onResourceReady(resource, url);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            // Nothing to release here: the bitmap is only handed to the callback, and this target
            // keeps no reference to it.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
