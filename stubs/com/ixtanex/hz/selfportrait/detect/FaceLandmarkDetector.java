// Stand-in for the native face-landmark detector: it does not look at the pixels, it places one
// face box and its points in proportion to the image, where a centred selfie face usually is.
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Bitmap;

public class FaceLandmarkDetector {

    public static FaceInfo detect(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        FaceInfo f = new FaceInfo();
        // Face box: 40% of the width and 50% of the height, centred.
        f.face.set(Math.round(w * 0.3f), Math.round(h * 0.25f), Math.round(w * 0.7f), Math.round(h * 0.75f));
        place(f, f.leftEye, 0.32f, 0.40f);
        place(f, f.rightEye, 0.68f, 0.40f);
        place(f, f.leftNoseWing, 0.40f, 0.62f);
        place(f, f.rightNoseWing, 0.60f, 0.62f);
        place(f, f.mouth, 0.5f, 0.78f);
        place(f, f.leftCheek, 0.12f, 0.66f);
        place(f, f.rightCheek, 0.88f, 0.66f);
        return f;
    }

    private static void place(FaceInfo f, android.graphics.PointF p, float fx, float fy) {
        p.set(f.face.left + fx * f.face.width(), f.face.top + fy * f.face.height());
    }
}
