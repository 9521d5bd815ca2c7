package com.melnetor.selfie.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterView;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The camera: the device's frame shown through the last used filter, and a shutter that saves the
 * frame and hands it to the pre-editor (route "preedit") with the extras its view mode takes:
 * the photo as the data Uri, "filter" (the filter's path), "level" (beautify level 0..1),
 * "isStartFromOtherApp", "isFromCamera" and "aspect" (width / height).
 * Extras read: shopNewFilterEn (opened from the shop on a new filter: its name is shown) and
 * from_home_to_camera. Opened as the launcher's stand-in (action MAIN, not from home, home not
 * alive), back leaves the app.
 */
@Activity(path = "camera")
public class CameraActivity extends BaseActivity {
    private static final String TAG = "CameraActivity";
    public static final String EXTRA_FROM_HOME = "from_home_to_camera";
    public static final String EXTRA_NEW_FILTER = "shopNewFilterEn";
    private static final float BEAUTIFY_LEVEL = 0.5f;
    private static final int REQUEST_PREEDIT = 1;

    protected TextView mLabel;
    private Bitmap mFrame;
    private Filter mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mLabel = (TextView) findViewById(R.id.camera_label);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mFrame = makeFrame(CameraDevice.grabFrame(dm.widthPixels, dm.heightPixels));
        mFilter = filterAt(CameraConfig.getInstance(this).getLastFilterIndex());
        FilterView preview = (FilterView) findViewById(R.id.camera_preview);
        preview.setImage(mFrame);
        preview.setFilter(mFilter);
        if (getIntent().getBooleanExtra(EXTRA_NEW_FILTER, false) && mFilter != null) {
            mLabel.setText(mFilter.getName());
            mLabel.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
    }

    /** The frame as the device gives it; the makeup camera draws its look on it. */
    protected Bitmap makeFrame(Bitmap frame) {
        return frame;
    }

    /** Favourites first, then the filters; the index is clamped to the list. */
    private static Filter filterAt(int index) {
        List<Filter> filters = FilterFactory.getFilters();
        List<Filter> favourites = FilterFactory.getFavoriteFilters();
        index = Math.max(index, 0);
        if (index < favourites.size()) return favourites.get(index);
        index -= favourites.size();
        return filters.isEmpty() ? null : filters.get(Math.min(index, filters.size() - 1));
    }

    private void capture() {
        File photo = new File(getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            mFrame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.w(TAG, "capture not saved", e);
            ToastUtil.showShortToast(this, R.string.camera_save_failed);
            return;
        }
        Intent args = new Intent()
                .putExtra("filter", mFilter == null ? null : mFilter.getPath())
                .putExtra("level", BEAUTIFY_LEVEL)
                .putExtra("isStartFromOtherApp", false)
                .putExtra("isFromCamera", true)
                .putExtra("aspect", (float) mFrame.getWidth() / mFrame.getHeight());
        Router.getInstance().build("preedit").setData(Uri.fromFile(photo)).putExtras(args).exec(this, REQUEST_PREEDIT);
    }

    /**
     * A follow-up of the share page for another screen ("toback") or a return type
     * (shareActivityReturnType) goes up to this camera's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && getCallingActivity() != null && (data.hasExtra(ShareActivity.KEY_RETURN_TYPE)
                || data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback")))) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && !intent.getBooleanExtra(EXTRA_FROM_HOME, false)
                && !mConfig.isMainActivtyAlive) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
