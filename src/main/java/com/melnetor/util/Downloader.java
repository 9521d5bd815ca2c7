package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads a remote image as a bitmap through Glide (so it is cached). Call on the main thread; the
 * callback comes on the main thread with the url asked for, and a null bitmap when loading failed.
 */
public class Downloader {

    public interface CallBack {
        void onCallback(Bitmap bitmap, String url);
    }

    public void loadBitmap(Context context, final String url, final CallBack callBack) {
        Glide.with(context.getApplicationContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                callBack.onCallback(bitmap, url);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callBack.onCallback(null, url);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
