/*
 * Checks where WatermarkUtil places a filter watermark, given the image rectangle and the preview
 * rectangle in shared parent coordinates. It also checks that watermark_1 sits second in the
 * factory's list.
 */
package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.Rect;

import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkUtilTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private final Watermark watermark = new Watermark(R.drawable.watermark_1);   // 3:1

    @Test
    public void watermarkSitsInTheImagesBottomRightCorner() {
        // image 600 x 800 at y 100 inside a preview that starts 50 px down its parent
        Rect rect = WatermarkUtil.getFilterWatermarkPosition(res, watermark,
                new Rect(0, 100, 600, 900), new Rect(0, 50, 600, 1050));
        // 30% of 600 = 180 wide, 60 high, 18 px from the right and bottom edges (bottom 950)
        assertEquals(new Rect(402, 872, 582, 932), rect);
        // A fresh instance is searched for, so indexOf finds it only if Watermark equality
        // compares the drawable and not identity.
        assertEquals(1, WatermarkFactory.createWatermarkList().indexOf(new Watermark(R.drawable.watermark_1)));
    }

    @Test
    public void imageTallerThanThePreviewKeepsTheWatermarkInSight() {
        // The image overhangs the preview by 200 px at both the top and the bottom (top -200,
        // bottom 1200).
        Rect rect = WatermarkUtil.getFilterWatermarkPosition(res, watermark,
                new Rect(0, -200, 600, 1200), new Rect(0, 0, 600, 1000));
        // The bottom follows the preview's bottom of 1000 rather than the image's 1200, keeping
        // the 18 px margin on screen.
        assertEquals(1000 - 18, rect.bottom);
    }
}
