package com.melnetor.selfie.makeup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.util.ToastUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

/**
 * The camera with a makeup look drawn on its frame. Extra makeup_resfolder_name names the look's
 * folder: <files>/makeup_v2/<name> (a shop package) or the assets/makeup_v2 entry ending in
 * <name> (bundled). The folder holds string.json:
 * {"name": {"en": "Rosy", ...}, "tint": "#33FF4D6D", "overlay": "overlay.png"}
 * name: per-language names ("en" the default, the folder name if missing); tint: an #AARRGGBB
 * colour laid over the frame; overlay: a PNG in the folder drawn stretched over the frame. Both
 * are optional. A look that cannot be read is reported and the screen closes.
 */
public class MKCameraActivity extends CameraActivity {
    private static final String TAG = "MKCameraActivity";
    public static final String EXTRA_FOLDER = "makeup_resfolder_name";
    private static final String MAKEUP_DIR = "makeup_v2";
    private static final String LOOK_FILE = "string.json";

    private String mLookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mLookName == null) {
            ToastUtil.showShortToast(this, R.string.makeup_look_missing);
            finish();
            return;
        }
        mConfig.saveMakeUpItemIndex(getIntent().getStringExtra(EXTRA_FOLDER));
        mLabel.setText(mLookName);
        mLabel.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap makeFrame(Bitmap frame) {
        String name = getIntent().getStringExtra(EXTRA_FOLDER);
        String folder = name == null ? null : lookFolder(name);
        if (folder == null) return frame;
        try {
            JSONObject look = new JSONObject(readText(folder + "/" + LOOK_FILE));
            Canvas canvas = new Canvas(frame);
            if (look.has("tint")) {
                canvas.drawColor(Color.parseColor(look.getString("tint")));
            }
            if (look.has("overlay")) {
                try (InputStream in = open(folder + "/" + look.getString("overlay"))) {
                    Bitmap overlay = BitmapFactory.decodeStream(in);
                    if (overlay != null) {
                        canvas.drawBitmap(overlay, null, new Rect(0, 0, frame.getWidth(), frame.getHeight()),
                                new Paint(Paint.FILTER_BITMAP_FLAG));
                    }
                }
            }
            JSONObject names = look.optJSONObject("name");
            String english = names == null ? name : names.optString("en", name);
            mLookName = names == null ? english : names.optString(Locale.getDefault().getLanguage(), english);
        } catch (Exception e) {
            Log.w(TAG, "cannot read look " + folder, e);
        }
        return frame;
    }

    /** The absolute folder of a downloaded look, else the asset folder of a bundled one, else null. */
    private String lookFolder(String name) {
        File local = new File(new File(getFilesDir(), MAKEUP_DIR), name);
        if (new File(local, LOOK_FILE).isFile()) return local.getAbsolutePath();
        try {
            String[] bundled = getAssets().list(MAKEUP_DIR);
            for (String entry : bundled == null ? new String[0] : bundled) {
                if (entry.endsWith(name)) return MAKEUP_DIR + "/" + entry;
            }
        } catch (Exception e) {
            Log.w(TAG, "no bundled looks", e);
        }
        return null;
    }

    private InputStream open(String path) throws Exception {
        return path.startsWith("/") ? new FileInputStream(path) : getAssets().open(path);
    }

    private String readText(String path) throws Exception {
        try (Scanner s = new Scanner(open(path), "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
