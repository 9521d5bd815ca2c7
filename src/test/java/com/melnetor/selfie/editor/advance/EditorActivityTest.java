/*
 * Robolectric tests for the advanced editor. It loads a photo URI, opens tools from its menu into
 * editor_root, and keeps its working bitmap in an EditEngine field that is read here by
 * reflection. setUp resets the sticker and filter catalogues, reinitialises FilterFactory and
 * writes a seeded noisy 240x320 photo to the cache; start() then builds the activity on it.
 * Helpers open a tool by its label tag and return editor_root's second child. They drive seek bars
 * through the tool's stop-tracking callback and idle the main looper for a second so posted work
 * runs. Tests compare copies of the edit bitmap around clicks, and check undo, redo, saved
 * progress strings, started intents and the result.
 */
package com.melnetor.selfie.editor.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cydelor.shop.model.ShopResourceInfoEvent;
import com.ixtanex.hz.selfportrait.editor.EditorViewBase;
import com.ixtanex.hz.selfportrait.editor.EditorViewFilter;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategoryFactory;
import com.melnetor.base.ResourceInfo;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.frame.Frame;
import com.melnetor.selfie.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Uri mPhotoUri;
    /**
     * The unedited photo: undo and cancel must bring the edit bitmap back to exactly these pixels.
     */
    private Bitmap mPhoto;
    /**
     * Set by start(), or directly by tests that need extra launch data.
     */
    private EditorActivity act;

    @Before
    public void setUp() throws Exception {
        // The filter and sticker catalogues are kept in static fields: start as a fresh process does.
        StampCategoryFactory.reset();
        // Every static field that is neither final nor primitive, except hideFiltersName, is set
        // to null. Field.set fails on static finals, and null cannot go into a primitive, so both
        // kinds are skipped.
        for (Field f : FilterFactory.class.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.getType().isPrimitive()
                    && !f.getName().equals("hideFiltersName")) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        // init must follow the reset so that the nulled catalogue is rebuilt.
        FilterFactory.init(app);
        // A noisy skin-toned photo, so that every effect has something to change.
        Random r = new Random(7);
        mPhoto = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                mPhoto.setPixel(x, y,
                        Color.rgb(150 + r.nextInt(80), 120 + r.nextInt(80), 60 + r.nextInt(80)));
            }
        }
        File f = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG keeps the pixels exact, so an undone edit can equal mPhoto under sameAs.
            mPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mPhotoUri = Uri.fromFile(f);
    }

    private void start() {
        act = Robolectric.buildActivity(EditorActivity.class,
                new Intent(app, EditorActivity.class).setData(mPhotoUri)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private EditorViewBase open(int label) {
        // The menu's buttons are found by a tag equal to their label's string resource id.
        act.findViewById(R.id.editor_menu).findViewWithTag(label).performClick();
        idle();
        // The tool opened is taken as the root's second child. toolOpen() counts the same
        // children, so a closed tool leaves just one.
        return (EditorViewBase) ((ViewGroup) act.findViewById(R.id.editor_root)).getChildAt(1);
    }

    private boolean toolOpen() {
        return ((ViewGroup) act.findViewById(R.id.editor_root)).getChildCount() > 1;
    }

    private void click(EditorViewBase tool, int id) {
        tool.findViewById(id).performClick();
        idle();
    }

    private EditEngine engine() throws Exception {
        // The field name must match the private field in EditorActivity, or getDeclaredField
        // throws.
        Field f = EditorActivity.class.getDeclaredField("mEngine");
        f.setAccessible(true);
        return (EditEngine) f.get(act);
    }

    private Bitmap edit() throws Exception {
        // A copy is taken so that later changes to the engine's bitmap do not alter the snapshot
        // being compared.
        return engine().getEditBitmap().getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    private static void slide(EditorViewBase tool, SeekBar bar, int progress) {
        // setProgress alone is not relied on. Calling onStopTrackingTouch applies the level as if
        // a finger lifted, and the cast requires the tool itself to be the bar's listener.
        bar.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) tool).onStopTrackingTouch(bar);
    }

    private static View item(EditorViewBase tool, int listId, int position) {
        RecyclerView list = tool.findViewById(listId);
        // Scrolling and idling first lets the row be bound, so findViewHolderForAdapterPosition
        // can find it.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void editsThePhotoUndoesRedoesAndReturnsTheSavedFile() throws Exception {
        start();
        // Undo starts disabled because no edit has been confirmed.
        assertFalse(act.findViewById(R.id.editor_undo).isEnabled());
        EditorViewBase tool = open(R.string.edt_lbl_soften);
        slide(tool, (SeekBar) tool.findViewById(R.id.editor_trim_seek), 100);
        click(tool, R.id.editor_button_confirm);
        assertFalse(toolOpen());
        Bitmap edited = edit();
        assertFalse(edited.sameAs(mPhoto));
        assertTrue(act.findViewById(R.id.editor_undo).isEnabled());

        act.findViewById(R.id.editor_undo).performClick();
        // Undo must restore the original exactly, after which undo is disabled; redo then brings
        // back the same edited pixels.
        assertTrue(edit().sameAs(mPhoto));
        assertFalse(act.findViewById(R.id.editor_undo).isEnabled());
        act.findViewById(R.id.editor_redo).performClick();
        assertTrue(edit().sameAs(edited));
        assertFalse(act.findViewById(R.id.editor_redo).isEnabled());

        // Save returns RESULT_OK and a file at the photo's own 240x320 size, then finishes.
        act.findViewById(R.id.editor_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Bitmap saved = BitmapFactory.decodeStream(
                new FileInputStream(shadowOf(act).getResultIntent().getData().getPath()));
        assertEquals(240, saved.getWidth());
        assertEquals(320, saved.getHeight());
        assertTrue(act.isFinishing());
    }

    @Test
    public void compareShowsTheOriginalCancelAndBackDropTheEditBackLeavesUnsaved() throws Exception {
        start();
        EditorViewBase tool = open(R.string.teeth_white);
        // Teeth whitening changes the preview as soon as the tool opens, before any slide.
        assertFalse(edit().sameAs(mPhoto));
        View compare = tool.findViewById(R.id.editor_button_ba);
        long now = SystemClock.uptimeMillis();
        // Pressing compare makes the engine show the original and shows the before/after label;
        // releasing switches back.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(engine().isShowOriginal());
        assertEquals(View.VISIBLE, tool.findViewById(R.id.editor_label_ba).getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(engine().isShowOriginal());

        // Cancel drops the preview, leaving the bitmap equal to the photo.
        click(tool, R.id.editor_button_cancel);
        assertFalse(toolOpen());
        assertTrue(edit().sameAs(mPhoto));

        open(R.string.edt_lbl_thinofwing);
        // The first back press closes the open tool without an edit, so undo stays disabled. The
        // second back press leaves the editor with RESULT_CANCELED.
        act.onBackPressed();
        idle();
        assertFalse(toolOpen());
        assertTrue(edit().sameAs(mPhoto));
        assertFalse(act.findViewById(R.id.editor_undo).isEnabled());

        act.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    @Test
    public void eachSliderToolRendersItsLevelAndConfirmKeepsIt() throws Exception {
        start();
        int[] tools = {R.string.edt_lbl_soften, R.string.edt_lbl_facetrim,
                R.string.editor_eyes_dark_circles, R.string.eye_bright, R.string.teeth_white,
                R.string.edt_lbl_fleckerremove, R.string.edt_lbl_thinofwing};
        // Each tool works on what the previous tool confirmed, so a fresh snapshot is taken at
        // every step.
        for (int i = 0; i < tools.length; i++) {
            Bitmap before = edit();
            EditorViewBase tool = open(tools[i]);
            Bitmap atHalf = edit();
            assertFalse("tool " + i + " opens at 50", atHalf.sameAs(before));
            // 70 + i gives each tool its own level, so the saved progress strings below show which
            // tool wrote which value.
            slide(tool, (SeekBar) tool.findViewById(R.id.editor_trim_seek), 70 + i);
            assertEquals(View.VISIBLE, tool.mPercentTxt.getVisibility());
            Bitmap rendered = edit();
            assertFalse("tool " + i + " re-renders", rendered.sameAs(atHalf));
            idle();
            // After a second of idling the percentage label is hidden again.
            assertEquals(View.GONE, tool.mPercentTxt.getVisibility());
            click(tool, R.id.editor_button_confirm);
            assertFalse(toolOpen());
            assertTrue(edit().sameAs(rendered));
        }
        EditEngine engine = engine();
        // Tools 0 to 3 (soften, face trim, dark circles, eye brightening) stored 70 to 73.
        assertEquals("70", engine.mSaveSmoothProgress);
        assertEquals("71", engine.mSaveTrimProgress);
        assertEquals("72", engine.mSaveEyeCircleProgress);
        assertEquals("73", engine.mSaveEyeLightEyesProgress);
        // Spot removal and nose thinning, confirmed after it, leave the teeth value alone.
        assertEquals("74", engine.mSaveCleanTeethProgress);
    }

    @Test
    public void eyesToolSwitchesFeaturesSetsTheirLevelConfirmKeepsItCancelDropsItAndFacePointOpensTheLandmarkScreen() throws Exception {
        start();
        EditorViewBase tool = open(R.string.editor_tool_eyes);
        Bitmap big = edit();
        assertFalse(big.sameAs(mPhoto));
        Bitmap last = big;
        // Each feature button switches the preview, so every click must change it from the last
        // one.
        for (int id : new int[]{R.id.eye_button, R.id.black_button, R.id.shine_button}) {
            click(tool, id);
            assertFalse(edit().sameAs(last));
            last = edit();
        }
        // The slider sets the selected feature's level and shows each feature's own.
        slide(tool, tool.mStrengthBar, 90);
        assertFalse(edit().sameAs(last));
        last = edit();
        click(tool, R.id.big_button);
        // Going back to big eyes shows that feature's level of 50, not the 90 just set.
        assertEquals(50, tool.mStrengthBar.getProgress());
        click(tool, R.id.face_point_image);
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(FacePointActivity.class.getName(), started.getComponent().getClassName());
        // The landmark screen is handed the same photo URI the editor opened.
        assertEquals(mPhotoUri, started.getData());

        click(tool, R.id.editor_button_confirm);
        assertFalse(toolOpen());
        assertTrue(edit().sameAs(last));
        assertTrue(act.findViewById(R.id.editor_undo).isEnabled());
        tool = open(R.string.editor_tool_eyes);
        // Reopening the tool renders its default on top of the confirmed edit, and cancel brings
        // that edit back.
        assertFalse(edit().sameAs(last));
        click(tool, R.id.editor_button_cancel);
        assertFalse(toolOpen());
        assertTrue(edit().sameAs(last));
    }

    @Test
    public void oneKeyBeautifyRunsOffTheUiThreadAtEachLevel() throws Exception {
        start();
        EditorViewBase tool = open(R.string.editor_tool_onekey);
        // The first change from the original is kept as level 3's result, and serves as the
        // baseline that level 5 must change.
        Bitmap level3 = await(mPhoto);
        click(tool, R.id.editor_onekey_level_5);
        Bitmap level5 = await(level3);
        // Level 5 lightens more than level 3.
        assertTrue(Color.red(level5.getPixel(5, 5)) > Color.red(level3.getPixel(5, 5)));
        click(tool, R.id.editor_button_confirm);
        assertFalse(toolOpen());
        assertEquals("4", engine().mSaveOneKeyBeautify);
        assertTrue(edit().sameAs(level5));
    }

    /** Waits for the worker to change the photo from what it was, then for its post back. */
    private Bitmap await(Bitmap was) throws Exception {
        // Up to 500 rounds of a 20 ms sleep plus an idle, about 10 s of sleep in all. Real time
        // must pass because the worker runs off the main thread. If nothing changes, the unchanged
        // bitmap comes back and the caller's asserts fail.
        for (int i = 0; i < 500 && edit().sameAs(was); i++) {
            Thread.sleep(20);
            idle();
        }
        // The extra 100 ms and idle let the worker's post back to the main thread run before the
        // snapshot.
        Thread.sleep(100);
        idle();
        return edit();
    }

    @Test
    public void filterToolPreviewsAtTheChosenStrengthAndConfirmAppliesIt() throws Exception {
        start();
        EditorViewFilter tool = (EditorViewFilter) open(R.string.editor_tool_filter);
        // The row is found with indexOf on a Filter built from the same path, so it depends on
        // Filter's equality.
        int mono = tool.mFilterAdapter.getmFilterList().indexOf(new Filter(app, "filters/default/Mono"));
        item(tool, R.id.editor_filter_recyclerView, mono).performClick();
        idle();
        assertEquals(View.VISIBLE, tool.mFilterSeekLayout.getVisibility());
        // Choosing a filter shows its strength bar at 70.
        assertEquals(70, tool.mStrengthBar.getProgress());
        slide(tool, tool.mStrengthBar, 100);

        tool.findViewById(com.melnetor.filter.R.id.rl_store_view).performClick();
        Intent shop = shadowOf(act).getNextStartedActivity();
        assertEquals("com.melnetor.shop.ShopActivity", shop.getComponent().getClassName());
        // The shop is opened with category 4 here, and with 7 from the sticker tool.
        assertEquals(4, shop.getIntExtra("packageCategoryId", 0));

        click(tool, R.id.editor_button_confirm);
        assertFalse(toolOpen());
        Bitmap expected = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        // Expected pixels are Mono applied to the original at full strength, which matches the
        // slider set to 100.
        new Filter(app, "filters/default/Mono").apply(mPhoto, expected, 1f);
        assertTrue(edit().sameAs(expected));
        assertEquals("Mono", engine().mSaveFilterName);
        assertTrue(EditorHistory.getInstance().canUndo());
    }

    @Test
    public void shopEventSelectsTheUsedPackDespiteALockedFilterBeforeIt() throws Exception {
        File pack = tealPack();
        // The pack is added as category 1 and saved. setUp then clears the statics and re-inits,
        // so the catalogue is reloaded with the pack included.
        FilterFactory.getCategory().add(1, new FilterCategory(app, pack.getAbsolutePath()));
        FilterFactory.save();
        setUp();
        // Unlocking puts the locked filter second, ahead of the pack: the list leaves it out.
        FilterFactory.openLock();
        // After unlocking, the filter at position 1 has type 1.
        assertEquals(1, FilterFactory.getFilters().get(1).getType());

        start();
        EditorViewFilter tool = (EditorViewFilter) open(R.string.editor_tool_filter);
        // The resource name "pack" matches the folder that tealPack() writes.
        EventBus.getDefault().post(new ShopResourceInfoEvent(ShopResourceInfoEvent.ACTION_RESOURCE_USE).setCategory(ResourceInfo.SHOP_RESOURCE_CATE_FILTER).setResourceName("pack"));
        idle();
        Filter chosen = tool.mFilterAdapter.getFilter(tool.mFilterAdapter.getCurrentIndex());
        assertEquals("Teal", chosen.getEnglishName());
    }

    @Test
    public void aTapAfterTheShopAddsFiltersSelectsTheTappedRow() throws Exception {
        File pack = tealPack();
        start();
        EditorViewFilter tool = (EditorViewFilter) open(R.string.editor_tool_filter);
        int mono = tool.mFilterAdapter.getmFilterList().indexOf(new Filter(app, "filters/default/Mono"));
        item(tool, R.id.editor_filter_recyclerView, mono).performClick();
        // A download puts its filters first, as ResourceUtil does, and notifies the editor.
        FilterFactory.getFilters().addAll(0, new FilterCategory(app, pack.getAbsolutePath()).getFilters());
        EventBus.getDefault().post(new ShopResourceInfoEvent(ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY).setCategory(ResourceInfo.SHOP_RESOURCE_CATE_FILTER));
        idle();
        assertEquals(mono + 1, tool.mFilterAdapter.getCurrentIndex());
        // Tapping the row now at the old index selects that index.
        item(tool, R.id.editor_filter_recyclerView, mono).performClick();
        assertEquals(mono, tool.mFilterAdapter.getCurrentIndex());
    }

    /** A downloaded filter pack with one filter, Teal. */
    private File tealPack() throws Exception {
        // config.json lists the pack's filter folders, and each folder's filter.json gives an
        // English name and type 0.
        File pack = new File(app.getFilesDir(), "filters/pack");
        new File(pack, "Teal").mkdirs();
        write(new File(pack, "config.json"), "{\"filters\":[\"Teal\"]}");
        write(new File(pack, "Teal/filter.json"), "{\"name\":{\"en\":\"Teal\"},\"type\":0}");
        return pack;
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    @Test
    public void frameToolOpensOnBlurAndConfirmsASquarePhotoInTheChosenFrame() throws Exception {
        start();
        EditorViewBase tool = open(R.string.editor_tool_frame);
        // The blur tab is selected when the tool opens.
        assertTrue(tool.findViewById(R.id.iv_editor_frame_bottom_blur).isSelected());
        click(tool, R.id.iv_editor_frame_bottom_color);
        View swatch = firstFrameItem(tool.findViewById(R.id.ll_editor_frame_bottom_list_container));
        Frame frame = (Frame) swatch.getTag();
        swatch.performClick();
        click(tool, R.id.editor_button_confirm);
        assertFalse(toolOpen());
        Bitmap framed = edit();
        // The framed result is square at 320, the photo's longer side.
        assertEquals(320, framed.getWidth());
        assertEquals(320, framed.getHeight());
        // Pixel (1, 1) must equal the chosen swatch's colour exactly.
        assertEquals(frame.getColor(), framed.getPixel(1, 1));
        assertTrue(EditorHistory.getInstance().canUndo());
    }

    private static View firstFrameItem(View view) {
        // A depth-first search for the first view tagged with a Frame; it returns null if none is
        // found.
        if (view.getTag() instanceof Frame) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstFrameItem(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void stampToolAddsTheTappedStickerAndItsStoreTileOpensTheStickerShop() throws Exception {
        start();
        EditorViewBase tool = open(R.string.edt_lbl_stamp);
        RecyclerView strip = tool.findViewById(R.id.recyclerview_stamp_cate);
        // The last tile in the category strip opens the sticker shop.
        item(tool, R.id.recyclerview_stamp_cate, strip.getAdapter().getItemCount() - 1).performClick();
        idle();
        Intent shop = shadowOf(act).getNextStartedActivity();
        assertEquals("com.melnetor.shop.ShopActivity", shop.getComponent().getClassName());
        assertEquals(7, shop.getIntExtra("packageCategoryId", 0));

        // Compare stays disabled until a sticker is placed.
        assertFalse(tool.findViewById(R.id.editor_button_ba).isEnabled());
        item(tool, R.id.recyclerview_stamp_cate, 0).performClick();
        idle();
        item(tool, R.id.stamp_list, 0).performClick();
        idle();
        // Placing a sticker gives the engine one stamp. Confirm then draws it into the bitmap and
        // leaves the count at 0.
        assertEquals(1, engine().getStampCount());
        assertTrue(tool.findViewById(R.id.editor_button_ba).isEnabled());
        click(tool, R.id.editor_button_confirm);
        assertFalse(toolOpen());
        assertEquals(0, engine().getStampCount());
        assertFalse(edit().sameAs(mPhoto));
    }

    @Test
    public void theShopsStickerPackOpensInTheStampTool() throws Exception {
        // As GalleryActivity hands on the shop's "use this sticker pack" (category 7).
        act = Robolectric.buildActivity(EditorActivity.class, new Intent(app, EditorActivity.class).setData(mPhotoUri)
                .putExtra("go_to_sticker", true).putExtra("sticker_type", "party")).setup().get();
        idle();
        EditorViewBase tool = (EditorViewBase) ((ViewGroup) act.findViewById(R.id.editor_root)).getChildAt(1);
        // The stamp list is shown at once, and its first sticker's path is under stamps/party/.
        assertTrue(tool.findViewById(R.id.stamp_list).isShown());
        assertTrue(((Stamp) item(tool, R.id.stamp_list, 0).getTag()).getPath().startsWith("stamps/party/"));
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheEditor() {
        act = Robolectric.buildActivity(EditorActivity.class, new Intent(app, EditorActivity.class)
                .setData(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg")))).setup().get();
        // An unreadable photo finishes the editor with RESULT_CANCELED, and editor_root is not
        // found in it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
        assertNull(act.findViewById(R.id.editor_root));
    }
}
