/*
 * Renders a two-colour photo through FrameView with different frames and a rotation, saves the
 * result into a square bitmap, and checks sample pixels. The photo is 200 x 100, red on the left
 * and blue on the right. Each test picks a frame from FrameFactory and then reads pixels where the
 * border, the photo or the background should appear. Real native graphics are used so that drawing
 * produces real pixel values.
 */
package com.melnetor.frame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melnetor.frame.Frame;
import com.melnetor.frame.FrameFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 200 x 100 photo, left half red, right half blue, framed and saved into a 200 x 200 square. */
    private Bitmap save(Frame frame, int rotate) {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 100, 100, red);
        FrameView view = new FrameView(context);
        // The image is set before the frame and the transform. The square's side is taken from the
        // image's size, and max() keeps it at 200 whether or not the rotation swaps width and
        // height.
        view.asFrameSurface().setImage(photo);
        view.setFrame(frame);
        view.setTransform(rotate, false, false);
        int side = Math.max(view.asFrameSurface().getImageWidth(), view.asFrameSurface().getImageHeight());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        view.save(out);
        return out;
    }

    @Test
    public void colourFrameFitsThePhotoInsideItsBorder() {
        // Index 2 of the colour frame list is the frame used as "pink" here. Only its own
        // getColor() is compared, never a fixed value.
        Frame pink = FrameFactory.createColorFrameList(context).get(2);
        Bitmap out = save(pink, 0);
        // border 6% of 200 = 12: the photo is 176 x 88 at (12, 56)
        assertEquals(200, out.getWidth());
        // x=6 lies inside the 12-pixel left border, and y=52 lies above the photo's top edge at
        // 56. Both points must show the frame colour.
        assertEquals(pink.getColor(), out.getPixel(6, 100));
        assertEquals(pink.getColor(), out.getPixel(100, 52));
        // (15,60) falls just inside the photo's top-left, which is its red half. (185,140) falls
        // inside the bottom-right, which is blue, and 56+88=144 is still below that point.
        assertEquals(Color.RED, out.getPixel(15, 60));
        assertEquals(Color.BLUE, out.getPixel(185, 140));
    }

    @Test
    public void cropFrameFillsTheSquare() {
        Bitmap out = save(FrameFactory.createCropFrame(context), 0);
        // scaled by 2, the middle 100 columns show: red left, blue right, top to bottom
        assertEquals(Color.RED, out.getPixel(2, 2));
        assertEquals(Color.BLUE, out.getPixel(197, 197));
    }

    @Test
    public void blurFrameShowsTheBlurredPhotoAboveAndBelow() {
        // The photo sits centred with its halves at x=50 and x=150. The rows above and below show
        // the blurred photo, so near the edge at x=100, red and blue blend.
        Bitmap out = save(FrameFactory.createBlurFrameList(context).get(3), 0);
        assertEquals(Color.RED, out.getPixel(50, 100));
        assertEquals(Color.BLUE, out.getPixel(150, 100));
        int mixed = out.getPixel(90, 20);   // 10 px left of the background's red/blue edge
        assertTrue(Color.red(mixed) > 100 && Color.blue(mixed) > 40);
    }

    @Test
    public void rotatedPhotoSwapsItsSides() {
        // The empty frame adds no border. After a 90° turn the photo is 100 wide and centred, from
        // x=50 to x=150, so x=20 is background.
        Bitmap out = save(FrameFactory.createEmptyFrame(context), 90);
        // turned clockwise: 100 x 200, the left (red) half on top, white beside it
        assertEquals(Color.RED, out.getPixel(100, 10));
        assertEquals(Color.BLUE, out.getPixel(100, 190));
        assertEquals(Color.WHITE, out.getPixel(20, 100));
    }
}
