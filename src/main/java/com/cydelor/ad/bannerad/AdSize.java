/*
 * Fixed banner dimensions; AdView passes both values to the Google Mobile Ads AdSize.
 */
package com.cydelor.ad.bannerad;

/**
 * Banner sizes, in dp.
 */
public enum AdSize {
    BANNER_SMALL(320, 50);

    public final int widthDp;
    public final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
