/*
 * Keeps the photo's stickers as items placed in image pixels, each with a centre, a uniform scale
 * and a rotation, in draw order. Item.matrix maps a sticker's bitmap pixels to image pixels, or on
 * to the view when a matrix is given. draw and the handle hit test both use corners() in view
 * coordinates. onTouchEvent maps the touch into image pixels. On a down, down() picks a handle of
 * the selected sticker or the topmost sticker under the finger and sets a mode. Later moves then
 * move, or turn and scale, that sticker until up or cancel. delete and copy report to the listener
 * with the affected index.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers laid over the photo, placed in image pixels. The selected one shows a frame with
 * three handles: delete (top left), copy (top right) and rotate/scale (bottom right); dragging the
 * sticker itself moves it. The view passes its image-to-view matrix (null = identity).
 */
public class CtrlTransListWidget {

    /**
     * Called after the list has changed: delectStamp with the removed index, delectAllData when
     * that removal emptied the list, and copyStamp with the source index (the copy is appended at
     * the end).
     */
    public interface DelectAllDataListeren {
        void delectAllData();
        void delectStamp(int index);
        void copyStamp(int index);
    }

    /** At most this many stickers at once; adding or copying past it does nothing. */
    public static final int MAX_COUNT = 10;

    /**
     * Uses the system density, so at density 2 it is 32 px; it is both the drawn handle radius and
     * the hit radius, in view pixels.
     */
    private static final float HANDLE_RADIUS = 16 * Resources.getSystem().getDisplayMetrics().density;
    /**
     * The current gesture's mode; under NONE, moves are not consumed.
     */
    private static final int NONE = 0, MOVE = 1, TURN = 2;

    private static class Item {
        Bitmap bmp;
        float x, y, scale, degrees;

        Matrix matrix(Matrix imageToView) {
            Matrix m = new Matrix();
            // Centres the bitmap on the origin, then scales, rotates about that centre and moves
            // it to (x, y); e.g. 100x50 bmp, scale 2, 0 degrees, centre (300, 200): pixel (0,0)
            // goes to (-50,-25), then (-100,-50), then (200,150).
            m.setTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
            m.postScale(scale, scale);
            m.postRotate(degrees);
            m.postTranslate(x, y);
            if (imageToView != null) {
                m.postConcat(imageToView);
            }
            return m;
        }
    }

    /**
     * List order is draw order, so the last item is on top; down() searches from the end so that
     * the top sticker wins.
     */
    private final List<Item> mItems = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private DelectAllDataListeren mListener;
    /**
     * -1 means no selection; otherwise an index into mItems, reset to -1 whenever an item is
     * removed or the list cleared.
     */
    private int mSelected = -1;
    private boolean mShowCtrl;
    private int mMode = NONE;
    /**
     * Gesture state from the down: the last image point for MOVE; the start distance, angle, scale
     * and degrees for TURN.
     */
    private float mLastX, mLastY, mStartDist, mStartAngle, mStartScale, mStartDegrees;

    public void setmDelectAllDataListeren(DelectAllDataListeren listener) {
        mListener = listener;
    }

    /** Adds a sticker in the middle of the image, a third of its shorter side wide, and selects it. */
    void add(Bitmap bmp, int imageWidth, int imageHeight) {
        Item it = new Item();
        it.bmp = bmp;
        it.x = imageWidth / 2f;
        it.y = imageHeight / 2f;
        // E.g. image 1200x900, bmp 300x200: 900 / 3 / 300 = 1, so the 300 px side takes a third of
        // 900. MAX_COUNT is not checked here; EditEngine.addStamp does that.
        it.scale = Math.min(imageWidth, imageHeight) / 3f / Math.max(bmp.getWidth(), bmp.getHeight());
        mItems.add(it);
        mSelected = mItems.size() - 1;
    }

    int size() {
        return mItems.size();
    }

    void clear() {
        mItems.clear();
        // Clearing the selection too keeps draw and onTouchEvent from indexing an empty list.
        mSelected = -1;
        mMode = NONE;
    }

    void setShowCtrl(boolean show) {
        mShowCtrl = show;
    }

    /**
     * With a null matrix, stickers land in image pixels, as EditEngine.saveToBitmap needs.
     */
    void drawStamps(Canvas canvas, Matrix imageToView) {
        for (Item it : mItems) {
            canvas.drawBitmap(it.bmp, it.matrix(imageToView), mPaint);
        }
    }

    /** Draws the stickers and, when shown, the selected one's frame and handles. */
    public void draw(Canvas canvas, Matrix imageToView) {
        drawStamps(canvas, imageToView);
        if (!mShowCtrl || mSelected < 0) {
            return;
        }
        // The frame is drawn in view coordinates, so handles keep their screen size at any zoom.
        float[] c = corners(mItems.get(mSelected), imageToView);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(HANDLE_RADIUS / 8);
        // The indices wrap mod 8, so the fourth segment joins bottom left back to top left.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], mPaint);
        }
        // Only the first three corners get handles; bottom left has none.
        for (int i = 0; i < 6; i += 2) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(c[i], c[i + 1], HANDLE_RADIUS, mPaint);
            mPaint.setColor(Color.DKGRAY);
            float r = HANDLE_RADIUS / 2;
            if (i == 0) { // delete: a cross
                canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, mPaint);
                canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, mPaint);
            } else if (i == 2) { // copy: a plus
                canvas.drawLine(c[2] - r, c[3], c[2] + r, c[3], mPaint);
                canvas.drawLine(c[2], c[3] - r, c[2], c[3] + r, mPaint);
            } else { // rotate and scale: a dot
                canvas.drawCircle(c[4], c[5], r / 2, mPaint);
            }
        }
        // The shared paint is left opaque black for the next drawStamps, where drawBitmap uses its
        // alpha.
        mPaint.setColor(Color.BLACK);
    }

    /** Handles a touch in view coordinates; true when it was for the stickers (redraw then). */
    public boolean onTouchEvent(MotionEvent ev, Matrix imageToView) {
        // Converted to image pixels for moving and hit testing stickers; the handle tests in
        // down() use the raw view point.
        float[] p = {ev.getX(), ev.getY()};
        if (imageToView != null) {
            Matrix toImage = new Matrix();
            imageToView.invert(toImage);
            toImage.mapPoints(p);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return down(ev.getX(), ev.getY(), p[0], p[1], imageToView);
            case MotionEvent.ACTION_MOVE:
                // Not a sticker gesture, so false lets the caller use the move.
                if (mMode == NONE) {
                    return false;
                }
                Item it = mItems.get(mSelected);
                if (mMode == MOVE) {
                    // Incremental deltas in image pixels, from the previous move.
                    it.x += p[0] - mLastX;
                    it.y += p[1] - mLastY;
                    mLastX = p[0];
                    mLastY = p[1];
                } else {
                    float dx = p[0] - it.x, dy = p[1] - it.y;
                    // Scale follows the ratio of distances from the centre, floored at 0.05; e.g.
                    // start distance 100 at scale 1, now 150, gives 1.5. Degrees add the change of
                    // angle, so a drag from 45 to 90 degrees adds 45.
                    it.scale = Math.max(0.05f, mStartScale * (float) Math.hypot(dx, dy) / mStartDist);
                    it.degrees = mStartDegrees + (float) Math.toDegrees(Math.atan2(dy, dx)) - mStartAngle;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports whether a gesture was consumed, then ends it.
                boolean was = mMode != NONE;
                mMode = NONE;
                return was;
            default:
                // Other actions, such as a second pointer, are consumed only during a gesture.
                return mMode != NONE;
        }
    }

    /**
     * Handles are tested first, in the order delete, copy, turn, and only on the selected sticker
     * while handles are shown. So a handle that overlaps another sticker wins over that sticker.
     */
    private boolean down(float vx, float vy, float ix, float iy, Matrix imageToView) {
        if (mShowCtrl && mSelected >= 0) {
            Item sel = mItems.get(mSelected);
            float[] c = corners(sel, imageToView);
            if (Math.hypot(vx - c[0], vy - c[1]) <= HANDLE_RADIUS) {
                delete(mSelected);
                return true;
            }
            if (Math.hypot(vx - c[2], vy - c[3]) <= HANDLE_RADIUS) {
                copy(mSelected);
                return true;
            }
            if (Math.hypot(vx - c[4], vy - c[5]) <= HANDLE_RADIUS) {
                mMode = TURN;
                // The floor of 1 keeps the TURN scaling from dividing by zero when the down is at
                // the centre.
                mStartDist = Math.max(1, (float) Math.hypot(ix - sel.x, iy - sel.y));
                mStartAngle = (float) Math.toDegrees(Math.atan2(iy - sel.y, ix - sel.x));
                mStartScale = sel.scale;
                mStartDegrees = sel.degrees;
                return true;
            }
        }
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Item it = mItems.get(i);
            Matrix toItem = new Matrix();
            // With a null matrix, the inverse maps image pixels into the bitmap's own pixels, so
            // the bounds test below also holds for rotated stickers.
            it.matrix(null).invert(toItem);
            float[] q = {ix, iy};
            toItem.mapPoints(q);
            if (q[0] >= 0 && q[1] >= 0 && q[0] <= it.bmp.getWidth() && q[1] <= it.bmp.getHeight()) {
                mSelected = i;
                mShowCtrl = true;
                mMode = MOVE;
                mLastX = ix;
                mLastY = iy;
                return true;
            }
        }
        // A miss hides the handles but keeps mSelected, and returns false so that the caller may
        // handle the touch.
        mShowCtrl = false;
        return false;
    }

    private void delete(int index) {
        // Later stickers shift down one index; the listener still gets the old index.
        mItems.remove(index);
        mSelected = -1;
        if (mListener != null) {
            mListener.delectStamp(index);
            if (mItems.isEmpty()) {
                mListener.delectAllData();
            }
        }
    }

    private void copy(int index) {
        // At the limit nothing is copied, yet down() still reports the touch as consumed.
        if (mItems.size() >= MAX_COUNT) {
            return;
        }
        Item from = mItems.get(index);
        Item it = new Item();
        it.bmp = from.bmp;
        it.scale = from.scale;
        it.degrees = from.degrees;
        // Offsets the copy by a fifth of the drawn width on both axes; e.g. 300 px wide at scale
        // 0.5 gives 30 image pixels right and down. The copy shares the same Bitmap object.
        float shift = from.bmp.getWidth() * from.scale / 5;
        it.x = from.x + shift;
        it.y = from.y + shift;
        mItems.add(it);
        mSelected = mItems.size() - 1;
        if (mListener != null) {
            mListener.copyStamp(index);
        }
    }

    /** The sticker's corners in view coordinates: top left, top right, bottom right, bottom left. */
    private static float[] corners(Item it, Matrix imageToView) {
        // Order matters: c[0..1] is the delete handle, c[2..3] copy and c[4..5] turn, in draw and
        // down.
        float w = it.bmp.getWidth(), h = it.bmp.getHeight();
        float[] c = {0, 0, w, 0, w, h, 0, h};
        it.matrix(imageToView).mapPoints(c);
        return c;
    }
}
