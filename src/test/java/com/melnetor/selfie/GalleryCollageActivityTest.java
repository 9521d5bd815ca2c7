/*
 * Drives the collage screen in Robolectric with native graphics. The test answers its photo picker
 * with a red, a blue and a green photo, taps save, and checks the saved image and where it goes
 * next. Started from the shop with a two-photo template, the screen hands the saved file on
 * through a started activity's data. Started from home with no template, it opens the share screen
 * for a result, and that screen's "make another" choice is fed back. AppConfig keeps a type
 * preference across tests, so the second test resets it at its end.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import com.melnetor.share.ShareActivity;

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
    public void picksTwoPhotosLaysThemInTheShopTemplateAndSharesTheSavedFile() throws Exception {
        // As ShopActivity starts it for the collage package "pair_2".
        GalleryCollageActivity act = Robolectric.buildActivity(GalleryCollageActivity.class,
                new Intent(app, GalleryCollageActivity.class).putExtra("the_number_of_collage_limit", 2)
                        .putExtra("the_number_of_collage_limit_desc", "pair_2")).setup().get();
        // The limit extra is 2, so only the red and blue photos are used.
        pickRedBlueGreenAndSave(act);   // green is over the limit

        Bitmap saved = BitmapFactory.decodeStream(
                new FileInputStream(shadowOf(act).getNextStartedActivity().getData().getPath()));
        // The saved image is 1440 wide. x=360 and x=1080 are the centres of its left and right
        // halves, so red sits left and blue sits right. The tolerance of 2 allows for slight
        // colour drift.
        assertEquals(1440, saved.getWidth());
        assertEquals(255, Color.red(saved.getPixel(360, 720)), 2);
        assertEquals(255, Color.blue(saved.getPixel(1080, 720)), 2);
    }

    @Test
    public void fromHomeABundledTemplateTakesThePhotosAndTheSharePagesMakeAnotherGoesBackHome() throws Exception {
        // As home's collage button starts it: no template named.
        GalleryCollageActivity act = Robolectric.buildActivity(GalleryCollageActivity.class).setup().get();
        pickRedBlueGreenAndSave(act);

        ShadowActivity.IntentForResult toShare = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ShareActivity.FROM_COLLAGE_ACTIVITY, toShare.intent.getIntExtra(ShareActivity.KEY_COLLAGE_ACTIVITY, 0));
        Bitmap saved = BitmapFactory.decodeFile(toShare.intent.getStringExtra(ShareActivity.KEY_SHARE_IMAGE_PATH));
        assertEquals(255, Color.green(saved.getPixel(saved.getWidth() - 10, saved.getHeight() * 3 / 4)), 2);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare.intent).setup().get();
        // ll_left is the share screen's "make another" button. Its result code and data are
        // delivered back to the collage screen as its result for the share request.
        share.findViewById(R.id.ll_left).performClick();   // make another collage
        shadowOf(act).receiveResult(toShare.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());

        assertTrue(act.isFinishing());
        // The collage screen then finishes, naming MainActivity in "toback", and sets AppConfig's
        // type to TO_COLLAGEACTIVITY.
        assertEquals(MainActivity.class.getName(), shadowOf(act).getResultIntent().getStringExtra("toback"));
        assertEquals(ShareActivity.TO_COLLAGEACTIVITY, AppConfig.getInstance().getType());
        // AppConfig's preferences outlive the test, so FROM_TYPE is set back to -1.
        AppConfig.getInstance().setPreferenceValue(AppConfig.FROM_TYPE, -1);
    }

    /** Answers the screen's photo picker with a red, a blue and a green photo, then taps save. */
    private void pickRedBlueGreenAndSave(GalleryCollageActivity act) throws Exception {
        // The picker is answered with ClipData holding three file URIs. The main looper is then
        // idled so the photos are loaded before save is tapped.
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ClipData clip = ClipData.newRawUri("", photo("red", Color.RED));
        clip.addItem(new ClipData.Item(photo("blue", Color.BLUE)));
        clip.addItem(new ClipData.Item(photo("green", Color.GREEN)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.collage_save).performClick();
    }

    private Uri photo(String name, int color) throws Exception {
        // Each photo is a 40 x 30 PNG of one colour, written to the cache directory and returned
        // as a file URI.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }
}
