package com.melnetor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Route "gallery": picks a photo with the system picker, copies it to a file and opens the
 * editor (route "editor") on it with the caller's extras (the shop's go_to_sticker and
 * sticker_type go along for the sticker tool). Then it closes with RESULT_OK and no data (the
 * home shortcut closes home on that), or, with "fromShare" (home's follow-up after sharing), it
 * hands its caller's request to the editor, whose result then reaches home. No pick: RESULT_CANCELED.
 */
@com.melnetor.selfie.route.Activity(path = "gallery")
public class GalleryActivity extends Activity {
    private static final String TAG = "GalleryActivity";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File photo = resultCode == RESULT_OK && data != null && data.getData() != null ? copy(data.getData()) : null;
        if (photo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent editor = Router.getInstance().build("editor").putExtras(getIntent())
                .setData(Uri.fromFile(photo)).getIntent(this);
        if (getIntent().getBooleanExtra("fromShare", false)) {
            editor.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        } else {
            setResult(RESULT_OK);
        }
        startActivity(editor);
        finish();
    }

    /** The picked image as a file of its own; null (and a toast) if it cannot be read. */
    private File copy(Uri uri) {
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("no stream");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot copy " + uri, e);
            Toast.makeText(this, R.string.photo_open_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
    }
}
