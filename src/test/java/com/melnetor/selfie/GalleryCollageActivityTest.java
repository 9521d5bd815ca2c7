package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryCollageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void picksTwoPhotosLaysThemInTheShopTemplateAndReturnsTheSavedFile() throws Exception {
        // As ShopActivity starts it for the collage package "pair_2".
        GalleryCollageActivity act = Robolectric.buildActivity(GalleryCollageActivity.class,
                new Intent(app, GalleryCollageActivity.class).putExtra("the_number_of_collage_limit", 2)
                        .putExtra("the_number_of_collage_limit_desc", "pair_2")).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        ClipData clip = ClipData.newRawUri("", photo("red", Color.RED));
        clip.addItem(new ClipData.Item(photo("blue", Color.BLUE)));
        clip.addItem(new ClipData.Item(photo("green", Color.GREEN)));   // over the limit
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.collage_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Bitmap saved = BitmapFactory.decodeStream(
                new FileInputStream(shadowOf(act).getResultIntent().getData().getPath()));
        assertEquals(1440, saved.getWidth());
        assertEquals(255, Color.red(saved.getPixel(360, 720)), 2);
        assertEquals(255, Color.blue(saved.getPixel(1080, 720)), 2);
    }

    private Uri photo(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }
}
