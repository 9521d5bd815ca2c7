/*
 * onCreate gives the aspect ratio to CropView and then either loads the intent's Uri or opens a
 * picker, whose answer onActivityResult loads. CropView owns the decoded photo and the
 * photo-to-view mapping in mScale, mLeft and mTop. Pinch, drag, reset and clamp all update that
 * mapping, and onDraw renders it. On done, saveCrop asks getCropRect to map the frame back into
 * photo pixels, draws that part scaled down into a new bitmap, encodes it to a file and returns
 * the path.
 */
package com.cydelor.editor.fixedcrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.cydelor.editor.util.ImageUtil;
import com.melnetor.selfie.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a photo to a fixed aspect ratio (route "guideline_fixed_crop_blur", action
 * "com_cydelor_action_guideline_fixed_crop"). The photo is the intent's data Uri, or one picked
 * from the gallery first. The user moves and pinches the photo under a frame with third lines; the
 * rest is dimmed. Done saves the part inside the frame, scaled down to fit maxWidth x maxHeight,
 * and returns RESULT_OK with its file path under "crop_bitmap_key" (see ImageUtil.getCacheFile).
 * Extras: aspectRatioX / aspectRatioY (default 1), maxWidth / maxHeight (default 1024), quality
 * (default 90), compressFormat "jpg" (default), "png" or "webp".
 */
public class GuidelineFixedCropBlurActivity extends Activity {
    public static final String KEY_RESULT = "crop_bitmap_key";
    /**
     * Request code of the picker; onActivityResult ignores any other code.
     */
    public static final int REQUEST_PICK = 1;
    private static final int DEFAULT_MAX_SIZE = 1024;
    /** Longest side a photo is decoded at. */
    private static final int MAX_DECODE_SIZE = 2048;

    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideline_fixed_crop);
        mCropView = findViewById(R.id.crop_view);
        // Ratios below 1 are raised to 1, so reset never divides by a zero ratio.
        mCropView.setAspect(Math.max(1, getIntent().getIntExtra("aspectRatioX", 1)),
                Math.max(1, getIntent().getIntExtra("aspectRatioY", 1)));
        findViewById(R.id.tv_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.tv_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        // An explicit Uri takes priority. The picker opens only on first creation, so a recreated
        // activity does not open a second picker; the pending result still reaches
        // onActivityResult.
        if (getIntent().getData() != null) {
            load(getIntent().getData());
        } else if (savedInstanceState == null) {
            pickPhoto();
        }
    }

    private void pickPhoto() {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        // ACTION_PICK may have no handler; GET_CONTENT with CATEGORY_OPENABLE is the fallback, and
        // with neither the activity finishes with the default cancelled result.
        if (pick.resolveActivity(getPackageManager()) == null) {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        }
        if (pick.resolveActivity(getPackageManager()) == null) {
            finish();
            return;
        }
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK) {
            // A cancelled or empty pick ends the whole screen as cancelled, since there is no
            // photo to crop.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                load(data.getData());
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void load(Uri uri) {
        Bitmap bitmap = decode(uri);
        if (bitmap == null) {
            Toast.makeText(this, R.string.crop_load_fail, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // setBitmap resets the frame and fits the photo; if the view has no size yet, reset
        // returns early and onSizeChanged completes the fit after layout.
        mCropView.setBitmap(bitmap);
    }

    /**
     * Decodes the photo, halving its size until its longest side is at most MAX_DECODE_SIZE.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Bounds-only pass: no pixels are allocated and only outWidth and outHeight are
            // filled, so the stream has to be opened again for the real decode.
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // 4032x3024 gives sample 2 (2016x1512); 6000x4000 needs 4, since 6000/2 = 3000 is
            // still above 2048. Unreadable bounds of -1 leave the sample at 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            // Fresh Options, so inJustDecodeBounds from the first pass is not carried into the
            // real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void saveCrop() {
        Bitmap source = mCropView.getBitmap();
        if (source == null) {
            return;
        }
        Rect rect = mCropView.getCropRect();
        // getCropRect returns an empty rect when no photo or scale is set yet; nothing is saved
        // then.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        int maxWidth = getIntent().getIntExtra("maxWidth", DEFAULT_MAX_SIZE);
        int maxHeight = getIntent().getIntExtra("maxHeight", DEFAULT_MAX_SIZE);
        // Capped at 1, so the crop is never enlarged; a 3000x1500 crop with 1024 limits gives
        // min(0.341, 0.683) = 0.341, which saves 1024x512.
        float scale = Math.min(1f, Math.min((float) maxWidth / rect.width(), (float) maxHeight / rect.height()));
        int width = Math.max(1, Math.round(rect.width() * scale));
        int height = Math.max(1, Math.round(rect.height() * scale));
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing from a source rect into a smaller destination crops and scales in one step; the
        // bitmap filter flag smooths the downscale.
        new Canvas(cropped).drawBitmap(source, rect, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));

        // Any value other than png or webp, including a missing extra, saves as JPEG.
        String format = getIntent().getStringExtra("compressFormat");
        Bitmap.CompressFormat compress = Bitmap.CompressFormat.JPEG;
        String extension = "jpg";
        if ("png".equalsIgnoreCase(format)) {
            compress = Bitmap.CompressFormat.PNG;
            extension = "png";
        } else if ("webp".equalsIgnoreCase(format)) {
            compress = Bitmap.CompressFormat.WEBP;
            extension = "webp";
        }
        File file = ImageUtil.newCropFile(this, extension);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value.
            cropped.compress(compress, getIntent().getIntExtra("quality", 90), out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.file_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The caller receives a file path rather than the bitmap, so it reads the image from the
        // file itself.
        setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT, file.getAbsolutePath()));
        finish();
    }

    /**
     * The photo under a fixed-ratio frame: drag moves it, pinch scales it, and it always covers
     * the frame. Outside the frame is dimmed; third lines guide the framing.
     */
    public static class CropView extends View {
        /**
         * One paint is shared by the photo, the dim layer and the lines, so onDraw sets its style
         * and color before each use.
         */
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * Rebuilt in reset whenever the frame changes.
         */
        private final Path mDimPath = new Path();
        private final RectF mFrame = new RectF();
        private final ScaleGestureDetector mScaleDetector;
        /**
         * A 24 dp gap between the view edge and the frame, converted to pixels.
         */
        private final float mMargin;
        private Bitmap mBitmap;
        private int mAspectX = 1;
        private int mAspectY = 1;
        /** Photo pixel -> view: view = photo * mScale + (mLeft, mTop). */
        private float mScale;
        /**
         * View position of the photo's top-left corner; clamp keeps it at or beyond the frame's
         * top-left, toward the view's origin.
         */
        private float mLeft;
        private float mTop;
        /**
         * Last touch point in view pixels; each drag step moves the photo by the difference from
         * it.
         */
        private float mLastX;
        private float mLastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mMargin = 24 * context.getResources().getDisplayMetrics().density;
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float old = mScale;
                    mScale *= detector.getScaleFactor();
                    clamp();
                    // The factor is taken after the first clamp, so a pinch past the scale limits
                    // does not shift the photo as if it had scaled. Scaling about the focus keeps
                    // the photo point under the fingers in place; with focus 500, left 100 and the
                    // scale doubling, left becomes 500 - 400 * 2 = -300.
                    float factor = mScale / old;
                    mLeft = detector.getFocusX() - (detector.getFocusX() - mLeft) * factor;
                    mTop = detector.getFocusY() - (detector.getFocusY() - mTop) * factor;
                    // A second clamp pulls the edges back onto the frame if scaling about the
                    // focus opened a gap.
                    clamp();
                    invalidate();
                    return true;
                }
            });
        }

        void setAspect(int x, int y) {
            mAspectX = x;
            mAspectY = y;
            reset();
        }

        void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            reset();
        }

        Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * The frame in photo pixels.
         */
        Rect getCropRect() {
            // Before a photo is set or the view is laid out, mScale is still 0, and an empty rect
            // tells the caller to skip saving.
            if (mBitmap == null || mScale <= 0) {
                return new Rect();
            }
            // Inverts the drawing transform: photo = (view - offset) / scale; with frame left 60,
            // mLeft -140 and scale 0.5, the photo x is (60 + 140) / 0.5 = 400.
            Rect rect = new Rect(Math.round((mFrame.left - mLeft) / mScale), Math.round((mFrame.top - mTop) / mScale),
                    Math.round((mFrame.right - mLeft) / mScale), Math.round((mFrame.bottom - mTop) / mScale));
            // Trims rounding overshoot at the photo's edges; clamp keeps the photo covering the
            // frame, so the two always overlap here.
            rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            return rect;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The frame and the fit depend on the view size, so each size change recentres the
            // photo and discards the user's framing.
            reset();
        }

        /**
         * Largest frame of the ratio inside the view's margins, centred; the photo just covers
         * it, centred.
         */
        private void reset() {
            float availableWidth = getWidth() - 2 * mMargin;
            float availableHeight = getHeight() - 2 * mMargin;
            // setAspect and setBitmap can run before layout, when the size is 0; onSizeChanged
            // calls reset again once a size exists.
            if (availableWidth <= 0 || availableHeight <= 0) {
                return;
            }
            // The tighter of width and height limits the frame; 1032x1432 available at 3:4 gives
            // min(1032, 1432 * 3 / 4 = 1074) = 1032 wide and 1032 * 4 / 3 = 1376 high.
            float frameWidth = Math.min(availableWidth, availableHeight * mAspectX / mAspectY);
            float frameHeight = frameWidth * mAspectY / mAspectX;
            mFrame.set((getWidth() - frameWidth) / 2, (getHeight() - frameHeight) / 2,
                    (getWidth() + frameWidth) / 2, (getHeight() + frameHeight) / 2);
            mDimPath.reset();
            // The path is the whole view plus the frame, and even-odd filling leaves the frame
            // hollow, so only the area outside it is dimmed.
            mDimPath.setFillType(Path.FillType.EVEN_ODD);
            mDimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mDimPath.addRect(mFrame, Path.Direction.CW);
            if (mBitmap != null) {
                // Starts at the smallest scale that covers the frame, centred on it, which already
                // satisfies clamp.
                mScale = minScale();
                mLeft = mFrame.centerX() - mBitmap.getWidth() * mScale / 2;
                mTop = mFrame.centerY() - mBitmap.getHeight() * mScale / 2;
            }
            invalidate();
        }

        private float minScale() {
            // The larger ratio lets both sides cover the frame; a 2000x1000 photo in a 1000x1000
            // frame gives max(0.5, 1) = 1, so the photo is drawn 2000 wide and overhangs both
            // sides.
            return Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
        }

        /**
         * Scale between "just covers the frame" and 5 times that; no gap inside the frame.
         */
        private void clamp() {
            float min = minScale();
            // With min 0.5, mScale stays within 0.5 to 2.5.
            mScale = Math.max(min, Math.min(mScale, min * 5));
            // The photo's left edge stays at or left of the frame's left, and its right edge at or
            // right of the frame's right, so no background shows inside the frame; the same holds
            // for top and bottom.
            mLeft = Math.min(mFrame.left, Math.max(mLeft, mFrame.right - mBitmap.getWidth() * mScale));
            mTop = Math.min(mFrame.top, Math.max(mTop, mFrame.bottom - mBitmap.getHeight() * mScale));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false before a photo and frame exist lets touches reach the views below;
            // returning true afterwards keeps the rest of the gesture here.
            if (mBitmap == null || mFrame.isEmpty()) {
                return false;
            }
            // The scale detector sees every event first; drag steps are skipped while it is
            // scaling or more than one finger is down, so pinch and drag do not fight.
            mScaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        mLeft += event.getX() - mLastX;
                        mTop += event.getY() - mLastY;
                        clamp();
                        invalidate();
                    }
                    // The last point is updated even when no drag is applied, so the next
                    // single-finger move starts from the current position instead of jumping.
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Continue the drag from the finger that stays.
                    int stay = event.getActionIndex() == 0 ? 1 : 0;
                    mLastX = event.getX(stay);
                    mLastY = event.getY(stay);
                    break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Black fills the area around the photo, which the dim layer then darkens further
            // outside the frame.
            canvas.drawColor(Color.BLACK);
            if (mBitmap == null || mFrame.isEmpty()) {
                return;
            }
            canvas.save();
            // Translate then scale draws each photo pixel at photo * mScale + offset, the mapping
            // that getCropRect inverts.
            canvas.translate(mLeft, mTop);
            canvas.scale(mScale, mScale);
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            canvas.restore();
            mPaint.setStyle(Paint.Style.FILL);
            // An alpha of 0x99 (153 of 255) darkens the area outside the frame to about 60% black.
            mPaint.setColor(0x99000000);
            canvas.drawPath(mDimPath, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(2);
            canvas.drawRect(mFrame, mPaint);
            mPaint.setStrokeWidth(1);
            mPaint.setColor(0xaaffffff);
            // i = 1 and 2 draw the two vertical and two horizontal third lines inside the frame.
            for (int i = 1; i < 3; i++) {
                float x = mFrame.left + mFrame.width() * i / 3;
                float y = mFrame.top + mFrame.height() * i / 3;
                canvas.drawLine(x, mFrame.top, x, mFrame.bottom, mPaint);
                canvas.drawLine(mFrame.left, y, mFrame.right, y, mPaint);
            }
        }
    }
}
