/*
 * Pins three utility behaviours: parsing intent URI strings, fitting one size inside another, and
 * blurring a bitmap into a new one.
 */
package com.melnetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntentAndBitmapTest {

    @Test
    public void onlyIntentUrisParseAndClassNamesGiveNull() {
        // A string in intent URI form parses to an intent with its component; a bare class name is
        // not a URI of that form and gives null.
        Intent i = IntentUtil.getIntentFromStr("#Intent;component=sweetcamera.pro.beautyplus/com.melnetor.shop.ShopActivity;end");
        assertEquals("com.melnetor.shop.ShopActivity", i.getComponent().getClassName());
        assertNull(IntentUtil.getIntentFromStr("com.melnetor.selfie.MainActivity"));
    }

    @Test
    public void fitKeepsTheAspectAndCentres() {
        // Fitting 720x300 into 1080x1920 scales by 1080/720 = 1.5, giving a height of 450, which
        // is centred at top (1920 - 450) / 2 = 735 with bottom 1185.
        RectF r = BitmapUtil.caculateFitinSize(1080, 1920, 720, 300);
        assertEquals(new RectF(0, 735, 1080, 1185), r);
    }

    @Test
    public void blurSoftensAnEdgeIntoANewBitmap() {
        Bitmap src = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLACK);
        for (int y = 0; y < 3; y++) {
            for (int x = 3; x < 6; x++) {
                src.setPixel(x, y, Color.WHITE);
            }
        }

        // With radius 1, pixel 2 averages pixels 1 to 3, giving (0 + 0 + 255) / 3 = 85 grey; pixel
        // 0 stays black, and the source stays unchanged, so the blur writes a new bitmap.
        Bitmap out = BitmapUtil.fastNoMaskblur(null, src, 1);

        assertEquals(Color.BLACK, out.getPixel(0, 1));
        assertEquals(Color.rgb(85, 85, 85), out.getPixel(2, 1));
        assertEquals(Color.BLACK, src.getPixel(2, 1));
    }
}
