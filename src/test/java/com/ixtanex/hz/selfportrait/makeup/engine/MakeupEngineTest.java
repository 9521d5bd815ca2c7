/*
 * Checks MakeupEngine on a synthetic noisy photo. At intensity 60, each makeup feature changes
 * only pixels within a radius of the face points it targets. At intensity 0, it gives back the
 * source exactly. Face points come from MakeupEngine.getFaceInfo, and most radii are fractions of
 * the detected face width. A second test shows that a new intensity is rendered from the source,
 * not stacked on the previous result.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupEngineTest {

    /** A noisy, light, skin-to-tooth coloured photo. */
    private static Bitmap photo(int w, int h) {
        // A fixed seed gives the same photo on every run, so face detection and pixel comparisons
        // repeat.
        Random rnd = new Random(1);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            // Opaque pixels with red 170 to 229, green 150 to 209 and blue 120 to 179, since
            // nextInt(60) yields 0 to 59.
            px[i] = 0xff000000 | (170 + rnd.nextInt(60)) << 16 | (150 + rnd.nextInt(60)) << 8 | (120 + rnd.nextInt(60));
        }
        // A bitmap built from a pixel array is immutable, so the copy gives makeEffect one it can
        // write into.
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        // The stride is the width, so pixel (x, y) lands at index y * width + x, which is the
        // layout the region check decodes.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    @Test
    public void eachFeatureChangesOnlyItsRegionAndNothingAtZero() {
        Bitmap src = photo(400, 500);
        int[] before = pixels(src);
        FaceInfo f = MakeupEngine.getFaceInfo(src);
        float fw = f.face.width();
        PointF centre = new PointF(f.face.exactCenterX(), f.face.exactCenterY());
        // Points 0.12 face widths below each eye serve as the centres for types 7 and 8.
        PointF underL = new PointF(f.leftEye.x, f.leftEye.y + 0.12f * fw);
        PointF underR = new PointF(f.rightEye.x, f.rightEye.y + 0.12f * fw);
        // Each row holds a feature type, a radius and the centres it may change. Types 3 and 11
        // reach half the face height from the face centre. The other radii scale with fw; for
        // example, with fw 200, type 5 may change pixels up to 34 px (+1) from either eye.
        Object[][] regions = {
                {3, f.face.height() / 2f, new PointF[] {centre}},
                {11, f.face.height() / 2f, new PointF[] {centre}},
                {4, 0.3f * fw, new PointF[] {f.leftCheek, f.rightCheek}},
                {12, 0.1f * fw, new PointF[] {f.leftNoseWing, f.rightNoseWing}},
                {5, 0.17f * fw, new PointF[] {f.leftEye, f.rightEye}},
                {7, 0.12f * fw, new PointF[] {underL, underR}},
                {8, 0.12f * fw, new PointF[] {underL, underR}},
                {9, 0.07f * fw, new PointF[] {f.leftEye, f.rightEye}},
                {10, 0.17f * fw, new PointF[] {f.mouth}},
        };
        for (Object[] r : regions) {
            // A fresh copy and a fresh engine for each feature keep earlier features' changes out
            // of the count.
            Bitmap bmp = src.copy(Bitmap.Config.ARGB_8888, true);
            MakeupEngine engine = new MakeupEngine();
            FeatureInfo info = new FeatureInfo((Integer) r[0]);
            info.setIntensity(60);
            engine.setFeature(info);
            engine.makeEffect(bmp);
            int[] after = pixels(bmp);
            int changed = 0;
            for (int i = 0; i < after.length; i++) {
                if (after[i] != before[i]) {
                    changed++;
                    // Index to coordinates at width 400: index 1203 gives x 3 and y 3; the integer
                    // division runs before the float conversion.
                    float x = i % 400, y = i / 400;
                    boolean inside = false;
                    for (PointF p : (PointF[]) r[2]) {
                        // A changed pixel passes if it lies within the radius plus 1 px of any of
                        // the row's centres.
                        inside |= Math.hypot(x - p.x, y - p.y) <= (Float) r[1] + 1;
                    }
                    assertTrue("feature " + r[0] + " changed " + x + "," + y, inside);
                }
            }
            // Requiring more than 100 changed pixels stops a feature that does nothing from
            // passing the region check trivially.
            assertTrue("feature " + r[0] + " changed " + changed, changed > 100);
            // The intensity changes on the same FeatureInfo the engine already holds, and the next
            // makeEffect must take it up.
            info.setIntensity(0);
            engine.makeEffect(bmp);
            // bmp already carries the 60 result, so an exact match with the original means the
            // render does not build on bmp's current pixels.
            assertArrayEquals(before, pixels(bmp));
        }
    }

    @Test
    public void aNewIntensityIsRenderedFromTheSource() {
        Bitmap once = photo(1000, 1000);
        Bitmap twice = once.copy(Bitmap.Config.ARGB_8888, true);
        int[] types = {3, 4, 5, 7, 8, 9, 10, 11, 12};
        MakeupEngine a = new MakeupEngine();
        MakeupEngine b = new MakeupEngine();
        // Each engine gets all nine features, a at 20 and b at 80.
        for (int type : types) {
            FeatureInfo fa = new FeatureInfo(type);
            fa.setIntensity(20);
            a.setFeature(fa);
            FeatureInfo fb = new FeatureInfo(type);
            fb.setIntensity(80);
            b.setFeature(fb);
        }
        a.makeEffect(once);
        b.makeEffect(twice);
        for (int type : types) {
            FeatureInfo fb = new FeatureInfo(type);
            fb.setIntensity(20);
            b.setFeature(fb);
        }
        // b has already rendered at 80 into twice and now renders at 20 again; matching a's single
        // pass at 20 shows the new intensity starts from the source.
        b.makeEffect(twice);
        assertArrayEquals(pixels(once), pixels(twice));
    }
}
