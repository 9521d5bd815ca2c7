/*
 * Shows a photo collage built by a Collage object and fills the view area outside the collage
 * region with a light grey, redrawing after each change it forwards. The view keeps its measured
 * size so it can hand Collage a full-view region whenever a template or image set arrives after
 * layout, or when the size changes. Cell events that Collage reports through its listener are
 * passed on to an optional CellListener. save() renders the collage again at a fixed 1440-pixel
 * width, separate from the on-screen drawing. onDestroy releases the Collage, and the next
 * setCollage builds a new one.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.DensityUtil;
import com.cydelor.assets.TemplateCollage;

public class CollageView extends View implements Collage.CollageListener {
    /**
     * Width and height stay 0 until the first onSizeChanged; while both are 0, setCollage and
     * setImage(Bitmap[]) skip setRegion and leave it to onSizeChanged.
     */
    private int mViewW = 0;
    private int mViewH = 0;

    private Collage mCollage = null;

    /**
     * Fill for the bars beside or above and below the collage region; drawBg is its only user.
     */
    private Paint mPaintBg = new Paint();
    private CellListener mCellListener = null;

    public CollageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControls();
    }

    public CollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageView(Context context) {
        super(context);
        initControls();
    }

    private void initControls() {
        mPaintBg.setAntiAlias(true);
        mPaintBg.setColor(Color.parseColor("#e7e7e7"));
    }


    /**
     * The current Collage is released but kept as the same object, then re-attached as listener.
     * Returns false without calling setTemplate when Collage reports the same template, and true
     * once the new template is applied.
     */
    public boolean setCollage(TemplateCollage template) {
        if (mCollage != null) {
            mCollage.setListener(null);
            mCollage.release();
        }

        if (mCollage == null)
            mCollage = new Collage();

        mCollage.setListener(this);
        if (mCollage.isSameTemplate(template)) {
            postInvalidate();
            return false;
        }
        mCollage.setTemplate(template);

        if (mViewW != 0 || mViewH != 0) {
            mCollage.setRegion(new RectF(0, 0, mViewW, mViewH));
        }

        postInvalidate();
        return true;
    }

    /**
     * mCollage is used without a null check, so setCollage must run first. Passing false for
     * bInvalidate lets a caller set several cells and post one redraw at the end.
     */
    public void setImage(Bitmap bmp, int index, boolean bInvalidate) {
        mCollage.setImage(bmp, index, false);
        if (bInvalidate) {
            postInvalidate();
        }
    }

    public void setImage(Bitmap bmp, int index) {
        setImage(bmp, index, true);
    }

    public void onExChangeImage(Bitmap bmp, int index2) {
        mCollage.setImage(bmp, index2, true);
        postInvalidate();
    }

    public void setImage(Bitmap[] sourceBmps) {
        mCollage.setImage(sourceBmps);
        if (mViewW != 0 || mViewH != 0) {
            mCollage.setRegion(new RectF(0, 0, mViewW, mViewH));
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("CollageView", "onSizeChanged wxh=" + w + "x" + h);
        mViewW = w;
        mViewH = h;
        if (mCollage != null) {
            mCollage.setRegion(new RectF(0, 0, mViewW, mViewH));
            postInvalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mCollage != null) {
            drawBg(canvas, mCollage.getRegion());
            mCollage.draw(canvas);
        }
    }

    /**
     * The bars are chosen from the left edge alone: a positive left means the region is narrower
     * than the view, so bars go left and right. Otherwise they go top and bottom. For example, a
     * 1080x1920 view with region top 420 and bottom 1500 fills rows 0–420 and 1500–1920.
     */
    private void drawBg(Canvas canvas, RectF rectF) {
        if (mCollage == null)
            return;
        if (rectF == null)
            return;
        if (rectF.width() < 1 || rectF.height() < 1)
            return;

        if (rectF.left > 0) {
            canvas.drawRect(0, 0, rectF.left, mViewH, mPaintBg);
            canvas.drawRect(rectF.right, 0, mViewW, mViewH, mPaintBg);
        } else {
            canvas.drawRect(0, 0, mViewW, rectF.top, mPaintBg);
            canvas.drawRect(0, rectF.bottom, mViewW, mViewH, mPaintBg);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCollage != null) {
            mCollage.onTouchEvent(event);
            postInvalidate();
        }
        return true;
    }

    /**
     * Gives back the boolean that Collage.setRotate returns, or false when no collage is set.
     */
    public boolean setRotate(int rotate) {
        boolean bsucessed_autocroped = false;
        if (mCollage != null) {
            bsucessed_autocroped = mCollage.setRotate(rotate);
            postInvalidate();
        }
        return bsucessed_autocroped;
    }

    /**
     * Anything that is not a CellListener is ignored, and the previous listener stays in place.
     */
    public void setOnCellListener(Object listener) {
        if (listener instanceof CellListener)
            mCellListener = (CellListener) listener;
    }


    public void setBounder(int widthDP) {
        if (mCollage != null) {
            mCollage.setBounder(widthDP);
        }
        postInvalidate();
    }

    @Override
    public void onRefreshView() {
        postInvalidate();
    }

    @Override
    public void onCellIndexListen(int index) {
        if (mCellListener != null)
            mCellListener.onCellIndexListen(index);
    }

    @Override
    public void onCellOptionListen(boolean bShow, RectF rect) {
        if (mCellListener != null)
            mCellListener.onCellOptionListen(bShow, rect);
    }

    @Override
    public float onRefreshBounderStrokeW(float bounderW) {
        return (bounderW == 0 ? 0 : DensityUtil.dip2px(getContext(), bounderW));
    }

    @Override
    public void onStatusChanged(boolean bMoved) {
        if (mCellListener != null)
            mCellListener.onStatusChanged(bMoved);
    }

    @Override
    public void onCellExChange(int index1, int index2) {
        if (mCellListener != null)
            mCellListener.onCellExChange(index1, index2);
    }

    public int getRotate() {
        if (mCollage != null)
            return mCollage.getRotate();
        return 0;
    }

    /**
     * After this call, drawing and touch do nothing until setCollage creates a new Collage.
     */
    public void onDestroy() {
        if (mCollage != null) {
            mCollage.release();
            mCollage = null;
        }
    }

    public interface CellListener {
        void onCellIndexListen(int tag);

        void onCellOptionListen(boolean show, RectF rect);

        void onStatusChanged(boolean move);

        void onCellExChange(int indexOri, int indexDus);
    }

    /**
     * Returns null when no collage is set or when an OutOfMemoryError is caught. The scale is 1440
     * divided by the view width, so a 720x1280 view gives scale 2 and a 1440x2560 intermediate
     * bitmap.
     */
    public Bitmap save() {
        Bitmap bitmap = null;
        if (mCollage == null)
            return bitmap;

        float scale1 = 1440 * 1f;
        try {
            float scaleBit2Region = scale1 / mViewW;
            Matrix matrixViewToBitmap = new Matrix();
            matrixViewToBitmap.setScale(scaleBit2Region, scaleBit2Region);

            int bitmapW = 1440;
            int bitmapH = (int) (scaleBit2Region * mViewH);
            Bitmap bitmap0 = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap0);

            canvas.concat(matrixViewToBitmap);
            // Turns on anti-aliasing and bitmap filtering for every paint used on this scaled
            // canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(Color.WHITE);
            mCollage.draw(canvas, true);

            // The result bitmap is 1440 pixels on both sides, whatever the height of the
            // intermediate bitmap.
            Bitmap bitmap0_shadow = Bitmap.createBitmap(bitmapW, bitmapW, Bitmap.Config.ARGB_8888);
            Canvas canvas_shadow = new Canvas(bitmap0_shadow);
            canvas_shadow.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas_shadow.drawColor(Color.WHITE);

            // The region is mapped by the same scale to get the source crop. With scale 2, a
            // region of 0,280,720,1000 becomes 0,560,1440,2000 in the intermediate bitmap.
            RectF rectF = new RectF(mCollage.region());

            RectF rectFDus = new RectF();
            matrixViewToBitmap.mapRect(rectFDus, rectF);

            RectF rectFDus2 = new RectF(0, 0, mCollage.width(), mCollage.height());
            matrixViewToBitmap.mapRect(rectFDus2);

            canvas_shadow.drawBitmap(bitmap0, new Rect((int) rectFDus.left, (int) rectFDus.top, (int) rectFDus.right, (int) rectFDus.bottom), rectFDus2, null);

            bitmap = bitmap0_shadow;
            // The intermediate bitmap is recycled once its crop has been drawn into the result.
            if (bitmap0 != null && !bitmap0.isRecycled()) {
                bitmap0.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void onUp() {
        if (mCollage != null) {
            mCollage.onUp();
        }
        postInvalidate();
    }

}
