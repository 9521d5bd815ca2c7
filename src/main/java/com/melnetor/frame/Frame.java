package com.melnetor.frame;

/**
 * How the photo is laid into the square output of the frame tool: scaled to fit ("fit") or to fill
 * it ("crop"), inside a border of the given share of the side, over a plain colour or, when the
 * blur radius is above 0, over a blurred copy of the photo filling the square.
 */
public class Frame {
    public static final String SCALE_FIT = "fit";
    public static final String SCALE_CROP = "crop";

    private final String mEnglishName;
    private final String mScaleType;
    private final int mColor;
    private final int mBlurRadius;
    private final float mBorder;

    /**
     * @param englishName stat name; "front" means the frame has none and is reported by scale type
     * @param blurRadius  blur of the background, in pixels of a 100-pixel-wide copy; 0 = colour
     * @param border      border width as a share of the shorter side of the output
     */
    public Frame(String englishName, String scaleType, int color, int blurRadius, float border) {
        mEnglishName = englishName;
        mScaleType = scaleType;
        mColor = color;
        mBlurRadius = blurRadius;
        mBorder = border;
    }

    public String getEnglishName() {
        return mEnglishName;
    }

    public String getScaleType() {
        return mScaleType;
    }

    public int getColor() {
        return mColor;
    }

    public int getBlurRadius() {
        return mBlurRadius;
    }

    public float getBorder() {
        return mBorder;
    }
}
