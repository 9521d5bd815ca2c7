package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;

/**
 * The photo being edited: a working copy the tools draw into, the image as last loaded (the
 * "original" of the compare button and the source of reset), the sticker layer and the makeup
 * engine, which renders from the loaded image. What the display view uses:
 * - getEditBitmap().getBitmap(): the working copy to draw; getEditBitmap() is null before loadImage.
 * - getOriginalBitmap() and isShowOriginal(): draw the original instead while the compare button is held.
 * - mWgtStamp.draw(Canvas, Matrix imageToView): the stickers and their handles, drawn over the working copy.
 * - mWgtStamp.onTouchEvent(MotionEvent, Matrix imageToView): true when the touch was for a sticker (then invalidate).
 */
public class EditEngine {

    public static class EditBitmap {
        private final Bitmap mBitmap;

        EditBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }

    public CtrlTransListWidget mWgtStamp = new CtrlTransListWidget();

    // What each tool last confirmed, as text for the statistics; "null" until then.
    public String mSaveSmoothProgress = "null";
    public String mSaveTrimProgress = "null";
    public String mSaveEyeCircleProgress = "null";
    public String mSaveEyeLightEyesProgress = "null";
    public String mSaveCleanTeethProgress = "null";
    public String mSaveFilterName = "null";
    public String mSaveFrameName = "null";
    public String mSaveOneKeyBeautify = "null";
    public String mSaveStickerName = "null";

    private final MakeupEngine mMakeup = new MakeupEngine();
    private EditBitmap mEdit;
    private Bitmap mOriginal;
    private boolean mApplied;
    private boolean mShowOriginal;

    public EditBitmap getEditBitmap() {
        return mEdit;
    }

    public Bitmap getOriginalBitmap() {
        return mOriginal;
    }

    public boolean isShowOriginal() {
        return mShowOriginal;
    }

    public MakeupEngine getMaekupEngine() {
        return mMakeup;
    }

    /** Starts over from a copy of bmp: no stickers, no effects. */
    public void loadImage(Bitmap bmp) {
        mOriginal = bmp.copy(Bitmap.Config.ARGB_8888, false);
        mEdit = new EditBitmap(bmp.copy(Bitmap.Config.ARGB_8888, true));
        mWgtStamp.clear();
        mMakeup.reset();
        mApplied = false;
    }

    /** Takes bmp's pixels as the working copy (bmp itself is not kept). */
    public void apply(Bitmap bmp) {
        Bitmap edit = mEdit.getBitmap();
        if (bmp != edit) {
            int w = edit.getWidth(), h = edit.getHeight();
            int[] px = new int[w * h];
            bmp.getPixels(px, 0, w, 0, 0, w, h);
            edit.setPixels(px, 0, w, 0, 0, w, h);
        }
        mApplied = true;
    }

    /** Back to the loaded image, in the same working bitmap: stickers and effects dropped. */
    public void reset() {
        if (mEdit != null) {
            int w = mOriginal.getWidth(), h = mOriginal.getHeight();
            int[] px = new int[w * h];
            mOriginal.getPixels(px, 0, w, 0, 0, w, h);
            mEdit.getBitmap().setPixels(px, 0, w, 0, 0, w, h);
        }
        mWgtStamp.clear();
        mMakeup.reset();
        mApplied = false;
        mShowOriginal = false;
    }

    public void resetMakeupEngine() {
        mMakeup.reset();
    }

    /** A new bitmap: the working copy with the stickers drawn in. */
    public Bitmap saveToBitmap() {
        Bitmap out = mEdit.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        mWgtStamp.drawStamps(new Canvas(out), null);
        return out;
    }

    public boolean isModified() {
        return mApplied || mMakeup.hasEffect() || mWgtStamp.size() > 0;
    }

    public void showOriginal(boolean show) {
        mShowOriginal = show;
    }

    public void showStampCtrl(boolean show) {
        mWgtStamp.setShowCtrl(show);
    }

    /** False when there is no photo yet or CtrlTransListWidget.MAX_COUNT stickers are already on it. */
    public boolean addStamp(Bitmap stamp) {
        if (mEdit == null || mWgtStamp.size() >= CtrlTransListWidget.MAX_COUNT) {
            return false;
        }
        mWgtStamp.add(stamp, mEdit.getBitmap().getWidth(), mEdit.getBitmap().getHeight());
        return true;
    }

    public int getStampCount() {
        return mWgtStamp.size();
    }
}
