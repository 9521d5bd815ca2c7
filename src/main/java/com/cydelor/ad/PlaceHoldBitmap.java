/*
 * Placeholder drawables for ad views. The int overloads store resource ids, set through
 * AdSdk.setPlaceHoldImageAndIcon, and the ImageView overloads apply whichever id is stored at call
 * time, defaulting to the library's own icon and image.
 */
package com.cydelor.ad;

import android.widget.ImageView;

import com.cydelor.ad.common.R;

public class PlaceHoldBitmap
{
    private static int mIcon = R.drawable.icon;
    private static int mImage = R.drawable.image;

    public static void setPlaceHoldImage(int res)
    {
        mImage = res;
    }

    public static void setPlaceHoldIcon(int res)
    {
        mIcon = res;
    }

    public static void setPlaceHoldImage(ImageView ivImage)
    {
        ivImage.setImageResource(mImage);
    }

    public static void setPlaceHoldIcon(ImageView ivIcon)
    {
        ivIcon.setImageResource(mIcon);
    }
}
