/*
 * Lays a two-cell template into a 720×960 view, fills it with a red and a blue bitmap, and checks
 * pixels of the bitmap that save() returns. Native graphics mode makes those pixels real drawn
 * colours. One test checks the saved size, cell colours and borders. The other drags from one cell
 * into the other and checks that the listener reports the swap and that the colours trade places.
 */
package com.cydelor.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cydelor.assets.TemplateCollageCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest {
    private CollageView view;

    @Before
    public void layOutPair() {
        view = new CollageView(RuntimeEnvironment.getApplication());
        view.setCollage(TemplateCollageCategory.getTemplate(RuntimeEnvironment.getApplication(), "pair_2"));
        view.layout(0, 0, 720, 960);   // the square region is (0,120)-(720,840)
        // The two images differ in size and shape from each other and from the cells, yet each
        // cell's centre shows a solid colour.
        view.setImage(new Bitmap[]{solid(Color.RED, 300, 400), solid(Color.BLUE, 400, 300)});
    }

    @Test
    public void cellsFillTheSquareSavedAt1440WithBorders() {
        view.setBounder(10);   // 10 px at the test density, 20 px in the saved bitmap

        Bitmap out = view.save();

        // The 720 px square is saved at 1440, so view coordinates double: the left cell's centre,
        // x 180, becomes 360, and the right's, x 540, becomes 1080.
        assertEquals(1440, out.getWidth());
        assertEquals(1440, out.getHeight());
        assertEquals(Color.RED, out.getPixel(360, 720));
        assertEquals(Color.BLUE, out.getPixel(1080, 720));
        // x 720 is the boundary between the halves, and x 8 lies inside the 20 px saved border.
        assertEquals(Color.WHITE, out.getPixel(720, 720));   // the seam
        assertEquals(Color.WHITE, out.getPixel(8, 720));     // the outer edge
    }

    @Test
    public void dragReleasedOverTheOtherCellSwapsTheImages() {
        int[] swapped = new int[2];
        view.setOnCellListener(new CollageView.CellListener() {
            public void onCellIndexListen(int tag) { }
            public void onCellOptionListen(boolean show, android.graphics.RectF rect) { }
            public void onStatusChanged(boolean move) { }
            public void onCellExChange(int a, int b) { swapped[0] = a; swapped[1] = b; }
        });

        // y 480 is the square's vertical middle; x 100 falls in the left cell (0–360) and 600 in
        // the right (360–720).
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_MOVE, 600);
        touch(MotionEvent.ACTION_UP, 600);

        assertArrayEquals(new int[]{0, 1}, swapped);
        Bitmap out = view.save();
        // After the swap, the same points read the exchanged colours.
        assertEquals(Color.BLUE, out.getPixel(360, 720));
        assertEquals(Color.RED, out.getPixel(1080, 720));
    }

    private void touch(int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, action, x, 480, 0));
    }

    private static Bitmap solid(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }
}
