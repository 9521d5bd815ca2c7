/*
 * Checks that a filter's strength blends the original pixel with the result of its colour matrix.
 * The test uses the bundled "Mono" filter on a 2x2 bitmap of one colour, with real native
 * graphics.
 */
package com.melnetor.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {

    @Test
    public void strengthMixesOriginalAndMatrixResult() {
        Filter mono = new Filter(RuntimeEnvironment.getApplication(), "filters/default/Mono");
        Bitmap src = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(200, 100, 50));

        Bitmap none = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // At strength 0 the output pixel must equal the source colour exactly.
        mono.apply(src, none, 0f);
        assertEquals(Color.rgb(200, 100, 50), none.getPixel(1, 1));

        Bitmap full = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        mono.apply(src, full, 1f);
        int grey = full.getPixel(1, 1);   // 0.299*200 + 0.587*100 + 0.114*50 = 124.2
        // The allowed difference of 1 absorbs the rounding of 124.2 to a whole channel value.
        assertEquals(124, Color.red(grey), 1);
        assertEquals(124, Color.green(grey), 1);
        assertEquals(124, Color.blue(grey), 1);
    }
}
