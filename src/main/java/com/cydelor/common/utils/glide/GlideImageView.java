package com.cydelor.common.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * ImageView that loads its image from a URL with Glide: set the URL, an optional placeholder and
 * transformation, then load().
 */
public class GlideImageView extends ImageView {

    private String mUrl;
    private int mPlaceHold;
    private BitmapTransformation mTransformation;

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView setImageUrl(String url) {
        mUrl = url;
        return this;
    }

    public GlideImageView setPlaceHold(int resId) {
        mPlaceHold = resId;
        return this;
    }

    public GlideImageView transform(BitmapTransformation transformation) {
        mTransformation = transformation;
        return this;
    }

    public void load() {
        RequestBuilder<Drawable> request = Glide.with(getContext()).load(mUrl);
        if (mPlaceHold != 0) {
            request = request.placeholder(mPlaceHold).error(mPlaceHold);
        }
        if (mTransformation != null) {
            request = request.transform(mTransformation);
        }
        request.into(this);
    }

    /**
     * Stops a running load so that it cannot replace what is shown next.
     */
    public void cancel() {
        Glide.with(getContext()).clear(this);
    }
}
