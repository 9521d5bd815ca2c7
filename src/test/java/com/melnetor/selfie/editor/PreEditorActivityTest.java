/*
 * Robolectric tests for the pre-editor, each started by open() with a 400x300 capture in the cache
 * and the extras the camera passes. Tests click save, share or done. They then read the one file
 * in the external Pictures directory through saved(). Pixels are compared against filtered(),
 * which runs a filter on a single grey pixel, using assertColor's tolerance of 4 per channel. The
 * watermark index lives in the AppConfig singleton. Setting mNoise before open() turns the grey
 * capture into noisy skin tones, so the beauty level has texture to smooth.
 */
package com.melnetor.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkUtil;
import com.ixtanex.hz.selfportrait.editor.FilterRecycleItemAdapter;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;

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
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreEditorActivityTest {
    /**
     * Opaque mid grey. filtered() requires a filter to move this colour, so a filter that leaves
     * grey unchanged fails inside the helper.
     */
    private static final int GREY = 0xFF808080;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The filter every open() passes in; tests that pick another filter compare against this one.
     */
    private final Filter filter = FilterFactory.getFilters().get(2);
    /** The captured photo: plain grey unless a test adds noise. */
    private int mNoise;

    @Test
    public void saveWritesTheFilteredPhotoWithTheWatermarkInItsCorner() {
        // Index 1 is stored before open(), and the corner check below uses watermark_1.
        AppConfig.getInstance().setWaterMarkIndex(1);
        PreEditorActivity act = open(false);

        act.findViewById(R.id.iv_save_img).performClick();

        Bitmap saved = saved();
        // Pixel (20, 20) is compared with this filter alone applied to grey at strength 0.7.
        assertColor(filtered(filter, 0.7f), saved.getPixel(20, 20));
        // The photo's full 400x300 bounds are passed as both rectangles to get the mark's
        // placement.
        Rect whole = new Rect(0, 0, 400, 300);
        Rect place = WatermarkUtil.getFilterWatermarkPosition(app.getResources(), new Watermark(R.drawable.watermark_1), whole, whole);
        Bitmap mark = BitmapFactory.decodeResource(app.getResources(), R.drawable.watermark_1);
        // The mark's centre pixel and the saved photo's pixel at the placement's centre must agree
        // within 4 per channel.
        assertColor(mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2), saved.getPixel(place.centerX(), place.centerY()));
    }

    @Test
    public void filterAndNoWatermarkPickedInTheListsReachTheSavedPhoto() {
        AppConfig.getInstance().setWaterMarkIndex(1);
        PreEditorActivity act = open(false);
        act.findViewById(R.id.ctfilter).performClick();
        // Idling 100 ms lets the filter list open and lay out its rows before getChildAt reads
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView filters = (RecyclerView) act.findViewById(R.id.filter_list);
        View item = filters.getChildAt(1);
        // The row's adapter position gives its filter, which must differ from the one open()
        // passed.
        Filter other = ((FilterRecycleItemAdapter) filters.getAdapter()).getFilter(filters.getChildAdapterPosition(item));
        assertNotEquals(filter, other);
        item.performClick();
        act.findViewById(R.id.iv_watermark).performClick();   // opens the watermark picker
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The picker's second child is the RecyclerView of marks.
        RecyclerView marks = (RecyclerView) ((ViewGroup) act.findViewById(R.id.watermark_list)).getChildAt(1);
        marks.findViewHolderForAdapterPosition(0).itemView.performClick();   // none

        act.findViewById(R.id.iv_save_img).performClick();

        // Choosing the first entry leaves index 0 in AppConfig, checked after the save.
        assertEquals(0, AppConfig.getInstance().getWaterMarkIndex());
        Rect corner = WatermarkUtil.getFilterWatermarkPosition(app.getResources(), new Watermark(R.drawable.watermark_1),
                new Rect(0, 0, 400, 300), new Rect(0, 0, 400, 300));
        int expected = filtered(other, 0.7f), camera = filtered(filter, 0.7f);
        // Guards the test itself: red plus blue distance must exceed 10. Otherwise the corner
        // check could pass with the camera's filter still applied.
        assertTrue(Math.abs(Color.red(expected) - Color.red(camera)) + Math.abs(Color.blue(expected) - Color.blue(camera)) > 10);
        // With no watermark, the corner shows only the filter picked in the list.
        assertColor(expected, saved().getPixel(corner.centerX(), corner.centerY()));
    }

    @Test
    public void shareSavesOpensTheSharePageAndPassesItsFollowUpOn() {
        PreEditorActivity act = open(false);

        act.findViewById(R.id.share_image).performClick();

        ShadowActivity.IntentForResult share = shadowOf(act).getNextStartedActivityForResult();
        // The share page is started for a result with request code 0, and its data path equals the
        // "shareImagePath" extra.
        assertEquals(0, share.requestCode);
        assertEquals("com.melnetor.share.ShareActivity", share.intent.getComponent().getClassName());
        assertEquals(share.intent.getData().getPath(), share.intent.getStringExtra("shareImagePath"));
        assertTrue(new File(share.intent.getStringExtra("shareImagePath")).isFile());

        // Returning RESULT_OK with a "toback" extra must finish the pre-editor and pass the same
        // extra on in its own result.
        shadowOf(act).receiveResult(share.intent, Activity.RESULT_OK,
                new Intent().putExtra("toback", "com.melnetor.selfie.MainActivity"));
        assertTrue(act.isFinishing());
        assertEquals("com.melnetor.selfie.MainActivity", shadowOf(act).getResultIntent().getStringExtra("toback"));
    }

    @Test
    public void forAnotherAppDoneSavesAndBackReturnsThePhoto() {
        PreEditorActivity act = open(true);

        // With forOtherApp set, takePic saves the photo. Back then finishes with RESULT_OK and the
        // saved file's URI.
        act.findViewById(R.id.takePic).performClick();
        act.findViewById(R.id.back_image).performClick();

        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(new File(shadowOf(act).getResultIntent().getData().getPath()).isFile());
    }

    @Test
    public void theChosenBeautyLevelSoftensTheSavedSkinMoreAtAHigherLevelAndNotAtZero() {
        mNoise = 12;
        // Three levels run in order, each on a fresh activity over the same noisy capture.
        int[] levels = {R.id.level_0, R.id.level_2, R.id.level_4};
        long[] roughness = new long[levels.length];
        for (int i = 0; i < levels.length; i++) {
            PreEditorActivity act = open(false);
            act.findViewById(R.id.ctpercent).performClick();
            act.findViewById(levels[i]).performClick();
            act.findViewById(R.id.iv_save_img).performClick();
            roughness[i] = roughness(saved());
            // Removing the saved file keeps saved()'s one-file assertion true on the next round.
            app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0].delete();
        }
        Bitmap plain = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The same capture, run through the filter at 0.7 with no beauty step, gives the baseline
        // roughness.
        filter.apply(BitmapFactory.decodeFile(new File(app.getCacheDir(), "capture.png").getPath()), plain, 0.7f);
        // Level 0 leaves the skin as the filter alone does (the JPEG adds a little).
        assertTrue(roughness[0] > 0.9 * roughness(plain));
        // Strict order: a higher level must leave less change from pixel to pixel.
        assertTrue(roughness[0] > roughness[1]);
        assertTrue(roughness[1] > roughness[2]);
    }

    /** Across the middle of the face: how much each pixel differs from the next. */
    private static long roughness(Bitmap b) {
        long r = 0;
        // Sums the green differences along row 150 for x from 150 to 249; x + 1 reaches 250, well
        // inside the 400-wide photo.
        for (int x = 150; x < 250; x++) {
            r += Math.abs(Color.green(b.getPixel(x, 150)) - Color.green(b.getPixel(x + 1, 150)));
        }
        return r;
    }

    private PreEditorActivity open(boolean forOtherApp) {
        File photo = new File(app.getCacheDir(), "capture.png");
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Grey fills the whole bitmap, and the noise loop below repaints every pixel when mNoise >
        // 0.
        b.eraseColor(GREY);
        // A fixed seed of 5 makes every open() write the same noise.
        Random r = new Random(5);
        for (int y = 0; y < 300 && mNoise > 0; y++) {
            for (int x = 0; x < 400; x++) {
                // nextInt(2n + 1) - n gives an offset in -n..n. With n = 12 a pixel ranges from
                // (158, 118, 98) to (182, 142, 122).
                int d = r.nextInt(2 * mNoise + 1) - mNoise;
                b.setPixel(x, y, Color.rgb(170 + d, 130 + d, 110 + d));
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG at quality 100 is lossless, so the capture file holds exactly these pixels.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Rethrown as AssertionError, so the test methods need no throws clause.
            throw new AssertionError(e);
        }
        // As CameraActivity starts it.
        Intent intent = new Intent(app, PreEditorActivity.class).setData(Uri.fromFile(photo))
                .putExtra("filter", filter.getPath()).putExtra("level", 0.5f)
                .putExtra("isStartFromOtherApp", forOtherApp).putExtra("isFromCamera", true).putExtra("aspect", 0.75f);
        return Robolectric.buildActivity(PreEditorActivity.class, intent).setup().get();
    }

    private Bitmap saved() {
        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file must exist, so a test that saves twice, or not at all, fails here.
        assertEquals(1, files.length);
        try (FileInputStream in = new FileInputStream(files[0])) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int filtered(Filter f, float strength) {
        // A 1x1 grey source, so the result is the filter's output for grey alone.
        Bitmap src = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        src.eraseColor(GREY);
        Bitmap dst = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        f.apply(src, dst, strength);
        // A filter that leaves grey unchanged would make the colour checks meaningless, so it
        // fails here.
        assertNotEquals(GREY, dst.getPixel(0, 0));
        return dst.getPixel(0, 0);
    }

    private static void assertColor(int expected, int actual) {
        // Alpha is not compared. Each colour channel may differ by 4 to absorb compression loss in
        // the saved file.
        assertEquals(Color.red(expected), Color.red(actual), 4);
        assertEquals(Color.green(expected), Color.green(actual), 4);
        assertEquals(Color.blue(expected), Color.blue(actual), 4);
    }
}
