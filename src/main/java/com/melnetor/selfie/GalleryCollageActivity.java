/*
 * Builds a collage from photos chosen in the system picker and hands the saved JPEG to the share
 * page. onCreate wires the save button and launches the picker. onActivityResult gathers the
 * picked URIs, trims them to the limit, chooses a template and decodes the photos into
 * CollageView. The save button renders the view, writes the file and starts ShareActivity for a
 * result. That result returns through the same onActivityResult and, when it is OK, closes this
 * screen with the share page's data.
 */
package com.melnetor.selfie;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import com.melnetor.util.BitmapUtil;

import com.cydelor.assets.TemplateCollage;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.collage.CollageView;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The collage screen: the system picker gives the photos, CollageView lays them out in a template
 * and the save button writes the collage to the app's Pictures folder and opens the share page on
 * it as its collage caller; the share page's result is passed up to whoever opened this screen.
 * Extras: the_number_of_collage_limit (most photos taken, 0 = as many as
 * the template has cells) and the_number_of_collage_limit_desc (the template's title, from the
 * shop). Without a title, or when it is not installed, the template whose cell count is nearest
 * to the number of photos is taken.
 */
public class GalleryCollageActivity extends BaseActivity {
    private static final String TAG = "GalleryCollageActivity";
    public static final String EXTRA_LIMIT = "the_number_of_collage_limit";
    public static final String EXTRA_TITLE = "the_number_of_collage_limit_desc";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_SHARE = 2;
    private static final int MAX_SIDE = 1440;

    private CollageView mCollageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_collage);
        mCollageView = (CollageView) findViewById(R.id.collage_view);
        findViewById(R.id.collage_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The picker is launched only on a fresh start, so a recreated screen does not open it a
        // second time.
        if (savedInstanceState == null) {
            // Multiple selection is requested unless the limit is exactly 1, so the default of 0
            // allows several photos.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_LIMIT, 0) != 1);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed share passes the share page's data up to the caller and closes this screen.
        // A cancelled share leaves the collage open. In either case the check below then returns,
        // because the request was not a pick.
        if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        if (requestCode != REQUEST_PICK) return;
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // A multi-select result arrives as ClipData. A single pick may come only through
            // getData, which is read just when the clip gave nothing.
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        int limit = getIntent().getIntExtra(EXTRA_LIMIT, 0);
        // For example, a limit of 4 with 6 photos picked keeps the first 4, while a limit of 0
        // keeps them all.
        if (limit > 0 && uris.size() > limit) {
            uris = uris.subList(0, limit);
        }
        // If there are no photos, or no template at all, the screen ends with RESULT_CANCELED.
        TemplateCollage template = uris.isEmpty() ? null : chooseTemplate(uris.size());
        if (template == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // No more photos are decoded than the template has cells, so 5 photos in a 3-cell template
        // decode only the first 3.
        Bitmap[] images = new Bitmap[Math.min(uris.size(), template.getCellCount())];
        for (int i = 0; i < images.length; i++) {
            images[i] = BitmapUtil.decodeUri(this, uris.get(i), MAX_SIDE);
        }
        mCollageView.setCollage(template);
        mCollageView.setImage(images);
    }

    private TemplateCollage chooseTemplate(int count) {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TemplateCollage chosen = title == null ? null : TemplateCollageCategory.getTemplate(this, title);
        if (chosen != null) return chosen;
        // The nearest cell count wins, and on a tie the earlier template stays because the test is
        // strict. For 3 photos and templates of 2 then 4 cells, the 2-cell one is kept. An empty
        // list gives null.
        for (TemplateCollage t : TemplateCollageCategory.getTemplates(this)) {
            if (chosen == null || Math.abs(t.getCellCount() - count) < Math.abs(chosen.getCellCount() - count)) {
                chosen = t;
            }
        }
        return chosen;
    }


    private void save() {
        // A view that has not been laid out yet (width 0) is not rendered and ends in the failure
        // toast.
        Bitmap collage = mCollageView.getWidth() == 0 ? null : mCollageView.save();
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to the internal files folder when there is no external Pictures folder. The
        // timestamp keeps file names apart.
        File file = new File(dir != null ? dir : getFilesDir(), "collage_" + System.currentTimeMillis() + ".jpg");
        if (collage != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                collage.compress(Bitmap.CompressFormat.JPEG, 95, out);
                // The share page is started for a result under REQUEST_SHARE, so its answer comes
                // back to onActivityResult.
                startActivityForResult(new Intent(this, ShareActivity.class).setData(Uri.fromFile(file))
                        .putExtra(ShareActivity.KEY_SHARE_IMAGE_PATH, file.getPath())
                        .putExtra(ShareActivity.KEY_COLLAGE_ACTIVITY, ShareActivity.FROM_COLLAGE_ACTIVITY), REQUEST_SHARE);
                return;
            } catch (IOException e) {
                Log.w(TAG, "collage not saved", e);
            }
        }
        ToastUtil.showShortToast(this, R.string.collage_save_failed);
    }

    @Override
    protected void onDestroy() {
        // Releases the collage view before the base class clears its handler messages.
        mCollageView.onDestroy();
        super.onDestroy();
    }
}
