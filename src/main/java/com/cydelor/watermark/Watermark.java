package com.cydelor.watermark;

/** A watermark picture. Two watermarks are equal when they show the same drawable. */
public class Watermark {
    public int mImageResId;

    public Watermark(int imageResId) {
        mImageResId = imageResId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Watermark && ((Watermark) o).mImageResId == mImageResId;
    }

    @Override
    public int hashCode() {
        return mImageResId;
    }
}
