/*
 * Runs a single-photo editing session around one EditEngine shared by the display view and every
 * tool. onCreate decodes the photo, loads it into the engine, seeds EditorHistory with it and
 * builds one menu button per TOOLS entry. At most one tool exists at a time. It is held in mTool
 * from openTool until the posted removal after its leave animation, and while it is set, back,
 * resume, pause and shop events go to it and further tool buttons do nothing. Tools report only
 * through mHandler, whose messages handleMessage turns into leaving, cancelling, starting screens
 * or running work on mWorker.
 */
package com.melnetor.selfie.editor.advance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.melnetor.util.BitmapUtil;

import com.cydelor.shop.model.ShopResourceInfoEvent;
import com.ixtanex.hz.selfportrait.editor.EditorViewBase;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeCircle;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeShine;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyes;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceSoften;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceTrim;
import com.ixtanex.hz.selfportrait.editor.EditorViewFilter;
import com.ixtanex.hz.selfportrait.editor.EditorViewFleckerRemove;
import com.ixtanex.hz.selfportrait.editor.EditorViewFrame;
import com.ixtanex.hz.selfportrait.editor.EditorViewOneKeyBeautify;
import com.ixtanex.hz.selfportrait.editor.EditorViewStamp;
import com.ixtanex.hz.selfportrait.editor.EditorViewTeethWhiten;
import com.ixtanex.hz.selfportrait.editor.EditorViewThinOfWing;
import com.ixtanex.hz.selfportrait.editor.FacePointDisplayView;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.stat.StatApi;
import com.melnetor.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The advance editor: the photo of the intent's data Uri in one EditEngine, a row of tool buttons,
 * undo/redo over EditorHistory and save. A tool opens full-screen over the screen and reports
 * through mHandler (the codes below). Save writes the photo to the app's Pictures folder and
 * returns RESULT_OK with its file Uri as data; back without saving returns RESULT_CANCELED.
 */
public class EditorActivity extends BaseActivity implements EditorViewFilter.OnDownFilterListener {
    private static final String TAG = "EditorActivity";
    /**
     * Message codes that tools send through mHandler; handleMessage matches them by value, and a
     * code not in its switch is ignored.
     */
    private static final int MSG_LEAVE_TOOL = 12291;
    private static final int MSG_CANCEL_TOOL = 12294;
    private static final int MSG_HIDE_PERCENT = 28673;
    private static final int MSG_START_ACTIVITY = 4097;
    private static final int MSG_RUN_OFF_UI = 4101;
    /**
     * Passed with the Uri to BitmapUtil.decodeUri in onCreate; the engine and the history's first
     * state both get the bitmap that call returns.
     */
    private static final int MAX_SIDE = 1440;
    /** The menu, in createTool's order: each button is labelled with, and tagged by, its string id. */
    private static final int[] TOOLS = {R.string.edt_lbl_soften, R.string.edt_lbl_facetrim,
            R.string.editor_tool_eyes, R.string.editor_eyes_dark_circles, R.string.eye_bright,
            R.string.teeth_white, R.string.edt_lbl_fleckerremove, R.string.edt_lbl_thinofwing,
            R.string.editor_tool_onekey, R.string.editor_tool_filter, R.string.editor_tool_frame,
            R.string.edt_lbl_stamp};

    /**
     * A single thread, so jobs handed over by MSG_RUN_OFF_UI run one at a time in the order they
     * were posted.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private EditEngine mEngine;
    private Uri mUri;
    private View mMain;
    private FacePointDisplayView mDisplay;
    private FrameLayout mRoot;
    /**
     * The open tool, or null; set by openTool and cleared only by leaveTool's posted removal, so
     * it stays set through the whole leave animation.
     */
    private EditorViewBase mTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUri = getIntent().getData();
        Bitmap photo = mUri == null ? null : BitmapUtil.decodeUri(this, mUri, MAX_SIDE);
        // With no data Uri or an undecodable photo there is nothing to edit. The screen closes as
        // cancelled before the engine, the layout or the EventBus registration exist, which is why
        // onDestroy checks mEngine.
        if (photo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mEngine = new EditEngine();
        mEngine.loadImage(photo);
        // The history is a shared singleton, so it is emptied of any earlier session before the
        // unedited photo becomes its first state.
        EditorHistory.getInstance().clear();
        EditorHistory.getInstance().addHistory(photo);

        setContentView(R.layout.activity_editor);
        mRoot = (FrameLayout) findViewById(R.id.editor_root);
        mMain = findViewById(R.id.editor_main);
        mDisplay = (FacePointDisplayView) findViewById(R.id.editor_main_display);
        mDisplay.setEngine(mEngine);
        LinearLayout menu = (LinearLayout) findViewById(R.id.editor_menu);
        for (int i = 0; i < TOOLS.length; i++) {
            // The loop index is copied into a final local for the listener; it is also
            // createTool's switch case, so the order of TOOLS and createTool's cases must stay
            // aligned.
            final int index = i;
            Button button = new Button(this);
            button.setText(TOOLS[i]);
            button.setTag(TOOLS[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTool(index);
                }
            });
            menu.addView(button);
        }
        findViewById(R.id.editor_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showState(EditorHistory.getInstance().undo());
            }
        });
        findViewById(R.id.editor_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showState(EditorHistory.getInstance().redo());
            }
        });
        findViewById(R.id.editor_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Sets the undo and redo buttons from the freshly seeded history before the first draw.
        refresh();
        // Registered only after every setup step and past the early return, so only a fully built
        // screen receives shop events.
        EventBus.getDefault().register(this);
        // The shop's "use this sticker pack" (via the gallery): the stamp tool on that pack.
        String stickerType = getIntent().getStringExtra("sticker_type");
        if (stickerType != null) {
            // TOOLS.length - 1 falls into createTool's default case, the stamp tool, so the cast
            // below holds; mTool is still null here, so openTool does not refuse.
            openTool(TOOLS.length - 1);
            ((EditorViewStamp) mTool).callOnClick(stickerType);
        }
    }


    /**
     * Maps a TOOLS position to a new tool over the shared engine; any index above 10 builds the
     * stamp tool. The one-key tool also gets mHandler when it is built, and the filter tool gets
     * this activity as its filter listener.
     */
    private EditorViewBase createTool(int index) {
        switch (index) {
            case 0: return new EditorViewFaceSoften(this, mEngine);
            case 1: return new EditorViewFaceTrim(this, mEngine);
            case 2: return new EditorViewEyes(this, mEngine);
            case 3: return new EditorViewEyeCircle(this, mEngine);
            case 4: return new EditorViewEyeShine(this, mEngine);
            case 5: return new EditorViewTeethWhiten(this, mEngine);
            case 6: return new EditorViewFleckerRemove(this, mEngine);
            case 7: return new EditorViewThinOfWing(this, mEngine);
            case 8: return new EditorViewOneKeyBeautify(this, mHandler, mEngine);
            case 9: return new EditorViewFilter(this, mEngine, this);
            case 10: return new EditorViewFrame(this, mEngine);
            default:
                EditorViewStamp stamp = new EditorViewStamp(this, mEngine);
                stamp.setFromActivity("editor");
                stamp.setOnUnLockListener(new EditorViewStamp.OnUnLockListener() {
                    @Override
                    public void unLockResource(ResourceInfo info, OnBoolResultListener listener) {
                        // Locked stickers go through the share-to-unlock dialog, and the tool's
                        // result listener is passed straight on to it.
                        new ResourceUnlockUtil("editor")
                                .showShareUnlockDialog(true, EditorActivity.this, info, listener);
                    }
                });
                return stamp;
        }
    }

    private void openTool(int index) {
        // Taps while a tool is open or still leaving are dropped, so two tools never stack in the
        // root frame.
        if (mTool != null) {
            return;
        }
        mTool = createTool(index);
        mTool.setHandler(mHandler);
        mTool.setUri(mUri);
        // The tool fills the root frame above the main screen. The main screen is made INVISIBLE
        // rather than GONE, so its layout stays in place for the return.
        mRoot.addView(mTool, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mMain.setVisibility(View.INVISIBLE);
        mTool.startEnterAnimation();
    }

    private void leaveTool() {
        // Captured so that the callback removes this tool even if mTool has changed by the time
        // the animation ends.
        final EditorViewBase tool = mTool;
        if (tool == null) {
            return;
        }
        tool.startLeaveAnimation(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted: a view must not leave its parent while the parent draws it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRoot.removeView(tool);
                        // Keeps a stale callback, for example one from leaveTool being called
                        // twice, from clearing a tool that was opened after the first removal.
                        if (mTool == tool) {
                            mTool = null;
                            mMain.setVisibility(View.VISIBLE);
                            // Redraws whatever the tool left in the engine and re-reads the
                            // history's undo and redo state.
                            refresh();
                        }
                    }
                });
            }
        });
    }

    /** Loads a state of the history (null: none), as the current photo. */
    private void showState(Bitmap state) {
        if (state != null) {
            mEngine.loadImage(state);
            refresh();
        }
    }

    private void refresh() {
        mDisplay.invalidate();
        findViewById(R.id.editor_undo).setEnabled(EditorHistory.getInstance().canUndo());
        findViewById(R.id.editor_redo).setEnabled(EditorHistory.getInstance().canRedo());
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CANCEL_TOOL:
                // Cancel leaves the tool's effect in the engine; back and confirm do not.
                mEngine.reset();
                leaveTool();
                break;
            case MSG_LEAVE_TOOL:
                leaveTool();
                break;
            case MSG_HIDE_PERCENT:
                // Dropped when no tool is open, for example when the message arrives after the
                // posted removal.
                if (mTool != null) {
                    mTool.startPercentPushOnAnim();
                }
                break;
            case MSG_START_ACTIVITY:
                // msg.obj must be an Intent; any other type throws ClassCastException here.
                startActivity((Intent) msg.obj);
                break;
            // msg.obj must be a Runnable.
            case MSG_RUN_OFF_UI:
                // The work (one-key beautify) posts its own screen updates back through mHandler.
                mWorker.execute((Runnable) msg.obj);
                break;
            // This code comes from EditorViewStamp, so it must not equal any of the local codes
            // above.
            case EditorViewStamp.MSG_GOTO_STAMP_STORE:
                openShop(ResourceInfo.SHOP_RESOURCE_CATE_STICKER);
                break;
        }
    }

    private void openShop(int category) {
        Router.getInstance().build("shop").putExtra("packageCategoryId", category).exec(this);
    }

    @Override
    public void onFilterSelect(int position) {
    }

    @Override
    public void onDownFilterStore() {
        openShop(ResourceInfo.SHOP_RESOURCE_CATE_FILTER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShopResourceInfoEvent(ShopResourceInfoEvent event) {
        // Delivered on the main thread, so mTool is read without locking; with no tool open the
        // event is dropped.
        if (mTool != null) {
            mTool.onShopResourceInfoEventAttached(event);
        }
    }

    private void save() {
        // getExternalFilesDir returns null when shared storage is unavailable. The file then goes
        // under getFilesDir(), named editor_<current millis>.jpg.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir != null ? dir : getFilesDir(),
                "editor_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 of 100; try-with-resources closes the stream even when compress or the
            // write fails.
            mEngine.saveToBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.w(TAG, "photo not saved", e);
            // On failure the editor stays open with its edits and no result is set.
            ToastUtil.showShortToast(this, R.string.file_save_failed);
            return;
        }
        // What each tool last confirmed.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Smooth", mEngine.mSaveSmoothProgress);
        params.put("Slim", mEngine.mSaveTrimProgress);
        params.put("EyeCircle", mEngine.mSaveEyeCircleProgress);
        params.put("EyeShine", mEngine.mSaveEyeLightEyesProgress);
        params.put("Teeth", mEngine.mSaveCleanTeethProgress);
        params.put("Makeup", mEngine.mSaveOneKeyBeautify);
        params.put("Filter", mEngine.mSaveFilterName);
        params.put("Frame", mEngine.mSaveFrameName);
        params.put("Stickers", mEngine.mSaveStickerName);
        StatApi.onEvent(this, "advance_editor_save", params);
        // The caller receives a file Uri to the new JPEG; the screen finishes only after a
        // successful write.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    @Override
    public void onBackPressed() {
        // While a tool is open the back key belongs to it, and the editor neither closes nor sets
        // a result.
        if (mTool != null) {
            mTool.onBackPressed();
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTool != null) {
            mTool.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The tool is paused before the activity's own pause, mirroring onResume, where it resumes
        // after.
        if (mTool != null) {
            mTool.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mEngine != null) {
            // Registration happened only when onCreate got past its early return, which is exactly
            // when mEngine is set.
            EventBus.getDefault().unregister(this);
        }
        // Jobs already queued still run; only new submissions are refused.
        mWorker.shutdown();
        super.onDestroy();
    }
}
