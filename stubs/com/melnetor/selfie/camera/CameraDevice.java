/*
 * Stand-in for the camera device (preview and capture through the phone's camera): it gives a
 * plain frame, a top-to-bottom gradient of the size asked for.
 */
package com.melnetor.selfie.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class CameraDevice {

    /** A new mutable frame of the given size. */
    public static Bitmap grabFrame(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, height, 0xfff3c9b0, 0xff5b7fa6, Shader.TileMode.CLAMP));
        new Canvas(frame).drawRect(0, 0, width, height, paint);
        return frame;
    }
}
