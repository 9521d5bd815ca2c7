/*
 * Robolectric tests that open the camera screens, press the shutter and inspect the activity each
 * one starts next. The first test stores a filter index in CameraConfig as a shop launch would. It
 * then checks the label, and checks the photo file and extras handed to PreEditorActivity. The
 * second test writes a makeup look folder with a red tint, then checks the label and the red of a
 * pixel in the captured photo.
 */
package com.melnetor.selfie.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;
import com.melnetor.selfie.R;
import com.melnetor.selfie.makeup.MKCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

/**
 * NATIVE graphics makes bitmaps hold real pixel data, so decodeStream and getPixel return the
 * colours that were drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void captureHandsThePhotoAndTheShopsFilterToThePreEditor() {
        // As ShopActivity does for a new filter package.
        Filter filter = FilterFactory.getFilters().get(2);
        // The index comes from the factory, so it matches the filter at position 2, whose name the
        // label must then show.
        CameraConfig.getInstance(app).setLastFilterIndex(FilterFactory.getFilterIndex(filter));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app, CameraActivity.class).putExtra("shopNewFilterEn", true)).setup().get();
        assertEquals(filter.getName(), ((TextView) camera.findViewById(R.id.camera_label)).getText().toString());

        camera.findViewById(R.id.camera_shutter).performClick();

        Intent preedit = shadowOf(camera).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.editor.PreEditorActivity", preedit.getComponent().getClassName());
        // The data URI has to point at a real file that was written before the editor was started.
        assertTrue(new File(preedit.getData().getPath()).isFile());
        assertEquals(filter.getPath(), preedit.getStringExtra("filter"));
        assertTrue(preedit.getBooleanExtra("isFromCamera", false));
    }

    @Test
    public void makeupCameraDrawsTheDownloadedLookOnTheCapture() throws Exception {
        // The folder name "rosy" is the value passed below as the "makeup_resfolder_name" extra.
        File look = new File(app.getFilesDir(), "makeup_v2/rosy");
        look.mkdirs();
        try (FileWriter w = new FileWriter(new File(look, "string.json"))) {
            // The English name feeds the label check. The tint #FFFF0000 is opaque red, which is
            // what the pixel check expects.
            w.write("{\"name\": {\"en\": \"Rosy\"}, \"tint\": \"#FFFF0000\"}");
        }
        MKCameraActivity camera = Robolectric.buildActivity(MKCameraActivity.class,
                new Intent(app, MKCameraActivity.class).putExtra("makeup_resfolder_name", "rosy")).setup().get();
        assertEquals("Rosy", ((TextView) camera.findViewById(R.id.camera_label)).getText().toString());

        camera.findViewById(R.id.camera_shutter).performClick();

        String photo = shadowOf(camera).getNextStartedActivity().getData().getPath();
        int pixel = BitmapFactory.decodeStream(new FileInputStream(photo)).getPixel(10, 10);
        // A delta of 2 per channel allows for rounding when the photo is compressed and decoded.
        assertEquals(255, Color.red(pixel), 2);
        assertEquals(0, Color.green(pixel), 2);
    }
}
