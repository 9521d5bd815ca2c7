package com.melnetor.selfie.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;
import com.cydelor.watermark.WatermarkUtil;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterView;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The pre-editor after a capture: the photo (data Uri) through the chosen filter with the
 * watermark, under PreEditorViewNewMode's controls. Extras: "filter" (path of the camera's
 * filter), "level" (beautify level 0..1), "isStartFromOtherApp", "isFromCamera", "aspect" (w/h),
 * "shareActivityCallFromGallery" (2 when the photo came from the gallery).
 * savePicture renders the photo at full size into the app's Pictures folder. Opened by another
 * app, a saved photo is the result (data = its Uri) that goes back to it; the share page's result
 * is passed up to whoever opened this screen.
 */
@Activity(path = "preedit")
public class PreEditorActivity extends BaseActivity {
    private static final String TAG = "PreEditorActivity";
    private static final int MAX_SIDE = 4096;

    public interface saveDoneCallback {
        /** path and uri of the saved photo; both null when it could not be saved. */
        void saveDone(String path, Uri uri);
    }

    /** 2 when the photo came from the gallery (the share page offers the gallery then). */
    public int mFromActivity;
    public ImageView mWatermarkImage;
    public boolean mIsPaused;
    public View mRlWatermarkTip;
    public View mBgWaterMark;

    private Uri mPhoto;
    private boolean mStartFromOtherApp;
    private boolean mLastSaved;
    private FilterView mFilterView;
    private PreEditorViewNewMode mViewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_editor);
        Intent intent = getIntent();
        mPhoto = intent.getData();
        mStartFromOtherApp = intent.getBooleanExtra("isStartFromOtherApp", false);
        mFromActivity = intent.getIntExtra("shareActivityCallFromGallery", 1);
        mWatermarkImage = (ImageView) findViewById(R.id.iv_watermark_tip_image);
        mRlWatermarkTip = findViewById(R.id.rl_watermark_tip);
        mBgWaterMark = findViewById(R.id.bg_watermark);

        int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        Bitmap preview = decodePhoto(screen);
        if (preview == null) {
            Toast.makeText(this, R.string.photo_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mFilterView = new PhotoView(this);
        mFilterView.setImage(preview);
        ((ViewGroup) findViewById(R.id.pre_editor_root)).addView(mFilterView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewMode = new PreEditorViewNewMode(this, mFilterView, intent.getStringExtra("filter"),
                intent.getFloatExtra("level", 0f), mStartFromOtherApp,
                intent.getBooleanExtra("isFromCamera", false), intent.getFloatExtra("aspect", 0.75f));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mViewMode != null) mViewMode.resume();
    }

    @Override
    protected void onPause() {
        mIsPaused = true;
        if (mFilterView != null) mFilterView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mViewMode != null) mViewMode.destroy();
        super.onDestroy();
    }

    /** The share page's follow-up (where to go next) goes to whoever opened this screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void setFilter(Filter filter) {
        mFilterView.setFilter(filter);
    }

    /** The stored watermark choice (index 0 is "none"). */
    public Watermark getWaterMark() {
        return WatermarkFactory.createWatermarkList().get(mConfig.getWaterMarkIndex());
    }

    /**
     * Draws the photo at full size, its skin softened at the chosen beauty level, through the filter
     * at the shown strength, then the chosen watermark at its corner, into Pictures/IMG_<time>.jpg.
     * Opened by another app, a saved photo becomes this screen's result.
     */
    public void savePicture(saveDoneCallback callback) {
        File file = null;
        Bitmap photo = decodePhoto(MAX_SIDE);
        if (photo != null) {
            // The chosen beauty level (0..4) softens the skin as the editor's soften tool does.
            FeatureInfo soften = new FeatureInfo(3);
            soften.setIntensity(mViewMode.getBeautifyLevel() * 25);
            MakeupEngine skin = new MakeupEngine();
            skin.setFeature(soften);
            skin.makeEffect(photo);
            Bitmap out = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            mFilterView.save(photo, out);
            int index = mConfig.getWaterMarkIndex();
            if (index != 0) {
                Watermark watermark = getWaterMark();
                Rect whole = new Rect(0, 0, out.getWidth(), out.getHeight());
                Rect place = WatermarkUtil.getFilterWatermarkPosition(getResources(), watermark, whole, whole);
                new Canvas(out).drawBitmap(BitmapFactory.decodeResource(getResources(), watermark.mImageResId), null, place, null);
            }
            file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.JPEG, 95, os);
            } catch (IOException e) {
                Log.w(TAG, "photo not saved", e);
                file = null;
            }
        }
        mLastSaved = file != null;
        Uri uri = mLastSaved ? Uri.fromFile(file) : null;
        if (mLastSaved && mStartFromOtherApp) {
            setResult(RESULT_OK, new Intent().setData(uri));
        }
        callback.saveDone(mLastSaved ? file.getPath() : null, uri);
    }

    public void showSaveToast() {
        Toast.makeText(this, mLastSaved ? R.string.edit_save_succeed : R.string.file_save_failed, Toast.LENGTH_SHORT).show();
    }

    /** The photo, halved until its longer side is at most maxSide; null if it cannot be read. */
    private Bitmap decodePhoto(int maxSide) {
        if (mPhoto == null) return null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(mPhoto)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            opts.inJustDecodeBounds = false;
            opts.inMutable = true;
            opts.inSampleSize = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > maxSide) {
                opts.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(mPhoto)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + mPhoto, e);
            return null;
        }
    }

    /**
     * The GL renderer drew the chosen watermark itself (changeWatermark); the stand-in FilterView
     * does not, so the view mode's watermark view shows it. The view mode moves that view in the
     * image-layout callback, which comes during layout, so a new size lays the controls out again.
     */
    private class PhotoView extends FilterView {
        PhotoView(Context context) {
            super(context);
        }

        @Override
        public void changeWatermark(int index) {
            ImageView watermark = (ImageView) PreEditorActivity.this.findViewById(R.id.iv_watermark);
            watermark.setImageResource(WatermarkFactory.createWatermarkList().get(index).mImageResId);
            watermark.setAlpha(index == 0 ? 0f : 1f);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        PreEditorActivity.this.findViewById(R.id.view_mode_container).requestLayout();
                    }
                });
            }
        }
    }
}
