/*
 * Decodes the image at the intent's Uri and finishes at once if that fails. It shows the image in
 * a FacePointDisplayView, backed by its own EditEngine, with a hint overlaid at the top. The
 * activity listens to the view, so each landmark change calls onFacePointChange.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.FacePointDisplayView;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;

import java.io.InputStream;

/**
 * Lets the user move the face landmarks of the photo in the intent's data Uri. Each move is handed
 * to MakeupEngine for images of that photo's size and sets RESULT_OK with the same Uri.
 */
public class FacePointActivity extends Activity implements FacePointDisplayView.OnFacePointChangeListenter {

    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception while reading is logged and leaves mBitmap null, which the check below
            // turns into finish().
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            try {
                mBitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w("FacePointActivity", "cannot read " + getIntent().getData(), e);
        }
        // decodeStream also yields null for data it cannot decode.
        if (mBitmap == null) {
            finish();
            // finish() does not end onCreate, so the return keeps the rest from running without a
            // bitmap.
            return;
        }
        EditEngine engine = new EditEngine();
        // The engine works on its own copies; the decoded mBitmap is what onFacePointChange passes
        // on.
        engine.loadImage(mBitmap);
        FacePointDisplayView view = new FacePointDisplayView(this, null);
        view.setEngine(engine);
        view.enableFacePoint(true, true);
        view.setOnFacePointChangeListener(this);

        TextView hint = new TextView(this);
        hint.setText(R.string.face_point_title);
        // Padding is in raw pixels, not dp.
        hint.setPadding(24, 24, 24, 24);
        FrameLayout root = new FrameLayout(this);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    public void onFacePointChange(FaceInfo faceInfo) {
        MakeupEngine.ReloadFaceInfo(mBitmap, faceInfo);
        // Set on every change, so leaving after any move reports RESULT_OK; with no moves the
        // default RESULT_CANCELED stands.
        setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
    }
}
