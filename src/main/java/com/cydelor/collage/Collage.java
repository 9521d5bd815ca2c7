package com.cydelor.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.assets.TemplateCollage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a TemplateCollage out in a square region centred in the view and draws it: each cell shows
 * its image centre-cropped, then panned, zoomed and rotated by the user; cells are parted by a
 * white border. Touch: a tap picks a cell (a second tap drops it), one finger pans the image of
 * the touched cell, two fingers zoom it, and a drag released over another cell swaps the images.
 */
public class Collage {

    public interface CollageListener {
        void onRefreshView();

        void onCellIndexListen(int index);

        void onCellOptionListen(boolean bShow, RectF rect);

        /** Turns the border width in dp into the stroke width in px. */
        float onRefreshBounderStrokeW(float bounderW);

        void onStatusChanged(boolean bMoved);

        void onCellExChange(int index1, int index2);
    }

    private static final float MAX_ZOOM = 4f;
    private static final float TOUCH_SLOP = 8f;

    private static class Cell {
        final RectF unit;
        final RectF rect = new RectF();
        Bitmap bmp;
        float zoom = 1f;
        // The pan, as fractions of the cell's width and height.
        float dx, dy;
        int rotate;

        Cell(RectF unit) {
            this.unit = unit;
        }

        void resetFraming() {
            zoom = 1f;
            dx = dy = 0;
            rotate = 0;
        }
    }

    private TemplateCollage mTemplate;
    private final List<Cell> mCells = new ArrayList<>();
    private final RectF mRegion = new RectF();
    private int mBounderDp;
    private float mStrokePx;
    private CollageListener mListener;
    private int mSelected = -1;

    private int mTouched = -1;
    private boolean mMoved;
    private float mDownX, mDownY, mLastX, mLastY, mLastDist;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mEmptyPaint = new Paint();
    private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Collage() {
        mEmptyPaint.setColor(Color.parseColor("#cccccc"));
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setStrokeWidth(4);
        mSelectPaint.setColor(Color.parseColor("#ff4f7f"));
    }

    public void setListener(CollageListener listener) {
        mListener = listener;
    }

    /** Drops the images, the selection and any gesture; the template and region stay. */
    public void release() {
        for (Cell c : mCells) {
            c.bmp = null;
            c.resetFraming();
        }
        mSelected = -1;
        mTouched = -1;
        mMoved = false;
    }

    public boolean isSameTemplate(TemplateCollage template) {
        return mTemplate != null && mTemplate.equals(template);
    }

    public void setTemplate(TemplateCollage template) {
        mTemplate = template;
        mCells.clear();
        for (RectF unit : template.getCells()) {
            mCells.add(new Cell(unit));
        }
        mSelected = -1;
        layoutCells();
    }

    /** The collage takes the largest square centred in the given view rectangle. */
    public void setRegion(RectF view) {
        float side = Math.min(view.width(), view.height());
        mRegion.set(view.centerX() - side / 2, view.centerY() - side / 2,
                view.centerX() + side / 2, view.centerY() + side / 2);
        layoutCells();
    }

    public RectF getRegion() {
        return mRegion;
    }

    public RectF region() {
        return mRegion;
    }

    public float width() {
        return mRegion.width();
    }

    public float height() {
        return mRegion.height();
    }

    /** keepFraming false fits the image anew; true keeps the cell's pan, zoom and rotation. */
    public void setImage(Bitmap bmp, int index, boolean keepFraming) {
        if (index < 0 || index >= mCells.size()) return;
        Cell c = mCells.get(index);
        c.bmp = bmp;
        if (!keepFraming) c.resetFraming();
        refresh();
    }

    /** Fills the cells in order; extra images are left out, cells without one stay empty. */
    public void setImage(Bitmap[] bmps) {
        for (int i = 0; i < mCells.size(); i++) {
            mCells.get(i).bmp = i < bmps.length ? bmps[i] : null;
            mCells.get(i).resetFraming();
        }
        refresh();
    }

    public void setBounder(int dp) {
        mBounderDp = dp;
        layoutCells();
        refresh();
    }

    /**
     * Rotates the image of the picked cell to the given degrees (rounded to a quarter turn) and
     * fits it anew. False when no cell with an image is picked.
     */
    public boolean setRotate(int rotate) {
        if (mSelected < 0 || mCells.get(mSelected).bmp == null) return false;
        Cell c = mCells.get(mSelected);
        c.resetFraming();
        c.rotate = ((Math.round(rotate / 90f) * 90) % 360 + 360) % 360;
        refresh();
        return true;
    }

    /** The rotation of the picked cell's image; 0 when no cell is picked. */
    public int getRotate() {
        return mSelected < 0 ? 0 : mCells.get(mSelected).rotate;
    }

    public void draw(Canvas canvas) {
        draw(canvas, false);
    }

    /** forSave leaves out the mark of the picked cell. */
    public void draw(Canvas canvas, boolean forSave) {
        if (mRegion.isEmpty()) return;
        canvas.save();
        canvas.clipRect(mRegion);
        canvas.drawColor(Color.WHITE);
        for (Cell c : mCells) {
            if (c.bmp == null || c.bmp.isRecycled()) {
                canvas.drawRect(c.rect, mEmptyPaint);
                continue;
            }
            canvas.save();
            canvas.clipRect(c.rect);
            canvas.drawBitmap(c.bmp, matrixOf(c), mPaint);
            canvas.restore();
        }
        if (!forSave && mSelected >= 0) {
            canvas.drawRect(mCells.get(mSelected).rect, mSelectPaint);
        }
        canvas.restore();
    }

    public void onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouched = cellAt(x, y);
                mMoved = false;
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mLastDist = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) mLastDist = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Go on panning from the finger that stays, without a jump.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(stay);
                mLastY = event.getY(stay);
                mLastDist = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                onMove(event, x, y);
                break;
            case MotionEvent.ACTION_UP:
                endGesture(x, y, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endGesture(x, y, false);
                break;
        }
    }

    /** Ends the gesture under way as a cancel: no tap, no swap. */
    public void onUp() {
        endGesture(0, 0, false);
    }

    private void onMove(MotionEvent event, float x, float y) {
        if (mTouched < 0 || mCells.get(mTouched).bmp == null) return;
        Cell c = mCells.get(mTouched);
        if (event.getPointerCount() >= 2) {
            float d = distance(event);
            if (mLastDist > 0) {
                c.zoom = Math.max(1f, Math.min(MAX_ZOOM, c.zoom * d / mLastDist));
                startMoving();
            }
            mLastDist = d;
            return;
        }
        if (!mMoved && Math.hypot(x - mDownX, y - mDownY) < TOUCH_SLOP) return;
        c.dx += (x - mLastX) / c.rect.width();
        c.dy += (y - mLastY) / c.rect.height();
        mLastX = x;
        mLastY = y;
        startMoving();
    }

    private void startMoving() {
        if (!mMoved) {
            mMoved = true;
            if (mListener != null) mListener.onStatusChanged(true);
        }
        refresh();
    }

    private void endGesture(float x, float y, boolean up) {
        int from = mTouched;
        if (mMoved) {
            int to = up ? cellAt(x, y) : -1;
            if (to >= 0 && to != from) swap(from, to);
            if (mListener != null) mListener.onStatusChanged(false);
        } else if (up) {
            select(from == mSelected ? -1 : from);
        }
        mTouched = -1;
        mMoved = false;
    }

    private void select(int index) {
        mSelected = index;
        if (mListener != null) {
            if (index >= 0) {
                mListener.onCellIndexListen(index);
                mListener.onCellOptionListen(true, new RectF(mCells.get(index).rect));
            } else {
                mListener.onCellOptionListen(false, null);
            }
        }
        refresh();
    }

    private void swap(int a, int b) {
        Cell ca = mCells.get(a), cb = mCells.get(b);
        Bitmap bmp = ca.bmp;
        ca.bmp = cb.bmp;
        cb.bmp = bmp;
        ca.resetFraming();
        cb.resetFraming();
        if (mListener != null) mListener.onCellExChange(a, b);
        refresh();
    }

    private int cellAt(float x, float y) {
        for (int i = 0; i < mCells.size(); i++) {
            if (mCells.get(i).rect.contains(x, y)) return i;
        }
        return -1;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    /** Cells are inset so that every gap, the outer edge included, is one stroke wide. */
    private void layoutCells() {
        mStrokePx = mListener != null ? mListener.onRefreshBounderStrokeW(mBounderDp) : mBounderDp;
        float w = mRegion.width(), h = mRegion.height(), half = mStrokePx / 2;
        for (Cell c : mCells) {
            RectF u = c.unit;
            c.rect.set(mRegion.left + u.left * w + (u.left <= 0 ? mStrokePx : half),
                    mRegion.top + u.top * h + (u.top <= 0 ? mStrokePx : half),
                    mRegion.left + u.right * w - (u.right >= 1 ? mStrokePx : half),
                    mRegion.top + u.bottom * h - (u.bottom >= 1 ? mStrokePx : half));
        }
    }

    /** Centre-crops the turned image into the cell, zoomed, and panned no further than its edges. */
    private Matrix matrixOf(Cell c) {
        RectF r = c.rect;
        boolean turned = c.rotate % 180 != 0;
        float bw = turned ? c.bmp.getHeight() : c.bmp.getWidth();
        float bh = turned ? c.bmp.getWidth() : c.bmp.getHeight();
        float scale = Math.max(r.width() / bw, r.height() / bh) * c.zoom;
        float maxX = (bw * scale - r.width()) / 2 / r.width();
        float maxY = (bh * scale - r.height()) / 2 / r.height();
        c.dx = Math.max(-maxX, Math.min(maxX, c.dx));
        c.dy = Math.max(-maxY, Math.min(maxY, c.dy));
        Matrix m = new Matrix();
        m.postTranslate(-c.bmp.getWidth() / 2f, -c.bmp.getHeight() / 2f);
        m.postRotate(c.rotate);
        m.postScale(scale, scale);
        m.postTranslate(r.centerX() + c.dx * r.width(), r.centerY() + c.dy * r.height());
        return m;
    }

    private void refresh() {
        if (mListener != null) mListener.onRefreshView();
    }
}
