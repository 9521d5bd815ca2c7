/*
 * Draws the engine's current bitmap scaled to fit, centred and shifted by a pan offset, and lets
 * the engine's stamp widget draw on top and take touches. While face points are enabled, touches
 * go to the landmark editor instead. A down picks the nearest landmark within three point radii,
 * moves map the finger back into image pixels to move that point, and the release reports a copy
 * of the edited FaceInfo. Each draw and each touch rebuilds the matrix through updateMatrix, so
 * hit tests use the same mapping as the picture. Landmarks are loaded lazily from MakeupEngine and
 * kept while the shown bitmap keeps its size.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;

/**
 * Shows the engine's photo (the working copy, or the original while the compare button is held)
 * fitted into the view, with the stickers over it. While face points are enabled the face's
 * landmarks can be shown and dragged; each finished drag is reported with the corrected FaceInfo.
 */
public class FacePointDisplayView extends View {

    public interface OnFacePointChangeListenter {
        void onFacePointChange(FaceInfo faceInfo);
    }

    /**
     * One paint draws both the photo and the landmark circles; FILTER_BITMAP_FLAG smooths the
     * scaled photo.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    /**
     * 8 density-independent pixels in screen pixels; the inner dot is 60% of this and the grab
     * distance is three times it.
     */
    private final float mPointRadius;
    private EditEngine mEngine;
    private OnFacePointChangeListenter mListener;
    /**
     * Pan offset in view pixels, added after centring; moveDisplayToIdentify sets it back to zero.
     */
    private int mOffsetX;
    private int mOffsetY;

    private boolean mFacePointEnabled;
    private boolean mFacePointShown;
    /**
     * The editable copy of the landmarks, valid for a bitmap of mFaceWidth by mFaceHeight. A
     * bitmap of another size reloads it, and earlier drags are lost.
     */
    private FaceInfo mFace;
    private int mFaceWidth;
    private int mFaceHeight;
    /**
     * One of mFace's own PointF objects, so setting it edits mFace directly; null while nothing is
     * held.
     */
    private PointF mDragPoint;
    /**
     * Set only by a move, so a tap without movement reports nothing on release.
     */
    private boolean mDragged;

    public FacePointDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPointRadius = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setEngine(EditEngine engine) {
        mEngine = engine;
        invalidate();
    }

    public void setOnFacePointChangeListener(OnFacePointChangeListenter listener) {
        mListener = listener;
    }

    /** Moves the photo by (dx, dy) pixels from where it is. */
    public void moveDisplay(int dx, int dy) {
        mOffsetX += dx;
        mOffsetY += dy;
        invalidate();
    }

    /** Puts the photo back in the middle of the view. */
    public void moveDisplayToIdentify() {
        mOffsetX = 0;
        mOffsetY = 0;
        invalidate();
    }

    public void enableFacePoint(boolean enable) {
        enableFacePoint(enable, enable);
    }

    /**
     * enable lets the user drag the points (a touch on the photo then shows them); show draws them
     * at once.
     */
    public void enableFacePoint(boolean enable, boolean show) {
        mFacePointEnabled = enable;
        showFacePoint(show);
    }

    public void showFacePoint(boolean show) {
        // Points show only while editing is enabled. Hiding them also drops a drag in progress.
        mFacePointShown = show && mFacePointEnabled;
        if (!mFacePointShown) {
            mDragPoint = null;
        }
        invalidate();
    }

    public void onPause() {
        mDragPoint = null;
    }

    public void onResume() {
        invalidate();
    }

    /** Back first hides shown face points; true when it did. */
    public boolean onBackPressed() {
        if (mFacePointShown) {
            showFacePoint(false);
            return true;
        }
        return false;
    }

    private Bitmap currentImage() {
        if (mEngine == null) {
            return null;
        }
        // The original is shown only when the engine asks for it and has one; otherwise the edit
        // bitmap is used, or null when there is none.
        if (mEngine.isShowOriginal() && mEngine.getOriginalBitmap() != null) {
            return mEngine.getOriginalBitmap();
        }
        return mEngine.getEditBitmap() == null ? null : mEngine.getEditBitmap().getBitmap();
    }

    /** The image-to-view matrix: the photo fitted into the view, centred, then moved. */
    private Matrix updateMatrix(Bitmap bmp) {
        // Example: a 2000x1000 photo in a 1000x800 view gives scale min(0.5, 0.8) = 0.5, so the
        // photo shows at 1000x500. It is then moved down by (800-500)/2 = 150 to centre it, and
        // then by the pan offset.
        float scale = Math.min((float) getWidth() / bmp.getWidth(), (float) getHeight() / bmp.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - bmp.getWidth() * scale) / 2 + mOffsetX,
                (getHeight() - bmp.getHeight() * scale) / 2 + mOffsetY);
        return mMatrix;
    }

    private PointF[] points() {
        return new PointF[]{mFace.leftEye, mFace.rightEye, mFace.leftNoseWing, mFace.rightNoseWing,
                mFace.mouth, mFace.leftCheek, mFace.rightCheek};
    }

    /** The landmarks of the shown photo, as a copy the user may move. */
    private void loadFace(Bitmap bmp) {
        // Only the size is compared, so a bitmap of the same size counts as the same photo and
        // drags survive redraws and touches.
        if (mFace != null && mFaceWidth == bmp.getWidth() && mFaceHeight == bmp.getHeight()) {
            return;
        }
        // The copy keeps the user's drags out of the FaceInfo that MakeupEngine returned.
        mFace = copy(MakeupEngine.getFaceInfo(bmp));
        mFaceWidth = bmp.getWidth();
        mFaceHeight = bmp.getHeight();
    }

    private static FaceInfo copy(FaceInfo from) {
        FaceInfo to = new FaceInfo();
        to.face.set(from.face);
        to.leftEye.set(from.leftEye);
        to.rightEye.set(from.rightEye);
        to.leftNoseWing.set(from.leftNoseWing);
        to.rightNoseWing.set(from.rightNoseWing);
        to.mouth.set(from.mouth);
        to.leftCheek.set(from.leftCheek);
        to.rightCheek.set(from.rightCheek);
        return to;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bmp = currentImage();
        if (bmp == null || bmp.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix m = updateMatrix(bmp);
        canvas.drawBitmap(bmp, m, mPaint);
        // Stickers are left out while the original is shown.
        if (mEngine != null && !mEngine.isShowOriginal()) {
            mEngine.mWgtStamp.draw(canvas, m);
        }
        if (mFacePointShown) {
            loadFace(bmp);
            float[] p = new float[2];
            for (PointF pt : points()) {
                p[0] = pt.x;
                p[1] = pt.y;
                m.mapPoints(p);
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(p[0], p[1], mPointRadius, mPaint);
                mPaint.setColor(pt == mDragPoint ? Color.RED : Color.rgb(0xFF, 0x6F, 0x91));
                canvas.drawCircle(p[0], p[1], mPointRadius * 0.6f, mPaint);
            }
            mPaint.setColor(Color.BLACK);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bitmap bmp = currentImage();
        if (bmp == null) {
            return false;
        }
        Matrix m = updateMatrix(bmp);
        // With face points enabled, the stamp widget gets no touches at all.
        if (mFacePointEnabled) {
            return onFacePointTouch(event, bmp, m);
        }
        if (mEngine != null) {
            // The widget gets the same image-to-view matrix. The view redraws after every event,
            // whether the widget used it or not.
            boolean used = mEngine.mWgtStamp.onTouchEvent(event, m);
            invalidate();
            return used;
        }
        return false;
    }

    private boolean onFacePointTouch(MotionEvent event, Bitmap bmp, Matrix m) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch shows the points, even one that lands on none of them.
                mFacePointShown = true;
                loadFace(bmp);
                mDragPoint = null;
                mDragged = false;
                // A landmark counts only if its centre is within three point radii. Because of d
                // <= best, the nearest wins, and on a tie the later one in points() wins.
                float best = mPointRadius * 3;
                float[] p = new float[2];
                for (PointF pt : points()) {
                    p[0] = pt.x;
                    p[1] = pt.y;
                    m.mapPoints(p);
                    float d = (float) Math.hypot(p[0] - event.getX(), p[1] - event.getY());
                    if (d <= best) {
                        best = d;
                        mDragPoint = pt;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragPoint != null) {
                    Matrix toImage = new Matrix();
                    // The inverted matrix maps the finger from view pixels back into image pixels.
                    // The point is then clamped into the bitmap: on a 2000-wide photo, x -12
                    // becomes 0 and x 2005 becomes 1999.
                    m.invert(toImage);
                    float[] q = {event.getX(), event.getY()};
                    toImage.mapPoints(q);
                    mDragPoint.set(Math.max(0, Math.min(bmp.getWidth() - 1, q[0])),
                            Math.max(0, Math.min(bmp.getHeight() - 1, q[1])));
                    mDragged = true;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragPoint != null && mDragged && mListener != null) {
                    // A copy is sent, so the listener can keep it while later drags change mFace.
                    mListener.onFacePointChange(copy(mFace));
                }
                mDragPoint = null;
                invalidate();
                return true;
        }
        // Other actions, such as a second finger going down, are consumed without effect.
        return true;
    }
}
