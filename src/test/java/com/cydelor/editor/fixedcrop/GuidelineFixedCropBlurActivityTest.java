/*
 * Opens the fixed-crop activity on a half-red, half-blue photo with a 1:1 ratio and a 100 by 100
 * limit. It then taps done and decodes the file behind the returned key to check its size and
 * which colours landed where. Native graphics mode makes bitmaps hold real pixels, so colours
 * survive the PNG write, the crop and the JPEG output.
 */
package com.cydelor.editor.fixedcrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.cydelor.editor.util.ImageUtil;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuidelineFixedCropBlurActivityTest {

    /**
     * ProfileEditActivity's request: 1:1, at most 960 (here 100), jpg. The frame covers the middle
     * square of a 400x200 photo (red left half, blue right half); the saved square comes back
     * under "crop_bitmap_key", which ImageUtil.getCacheFile turns into the file.
     */
    @Test
    public void doneReturnsTheCentredSquareUnderTheCropKey() throws Exception {
        // A 400 by 200 image: red over x 0 to 200, blue over x 200 to 400.
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 200, 200, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(200, 0, 400, 200, paint);
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The extras set the aspect ratio, size limit and output format.
        Intent intent = new Intent().setData(Uri.fromFile(source))
                .putExtra("aspectRatioX", 1).putExtra("aspectRatioY", 1)
                .putExtra("maxWidth", 100).putExtra("maxHeight", 100)
                .putExtra("compressFormat", "jpg");
        GuidelineFixedCropBlurActivity activity = Robolectric.buildActivity(GuidelineFixedCropBlurActivity.class, intent)
                .setup().get();
        // Lets pending main-thread work finish before the done button is tapped.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.tv_crop_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String key = shadowOf(activity).getResultIntent().getStringExtra("crop_bitmap_key");
        File file = ImageUtil.getCacheFile(activity, key);
        assertTrue(file.getName().endsWith(".jpg"));
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(file)) {
            cropped = BitmapFactory.decodeStream(in);
        }
        // The centred square (x 100 to 300, 200 pixels wide) is scaled down to the 100 by 100
        // limit.
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // At half scale, x=20 maps to source x=140 (red) and x=80 maps to x=260 (blue). The loose
        // bounds allow for JPEG loss.
        assertTrue(Color.red(cropped.getPixel(20, 50)) > 200 && Color.blue(cropped.getPixel(20, 50)) < 60);
        assertTrue(Color.blue(cropped.getPixel(80, 50)) > 200 && Color.red(cropped.getPixel(80, 50)) < 60);
    }
}
